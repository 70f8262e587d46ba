/*
 * Lets the user set a new password and switch notifications on or off, sending each change to a
 * server through background tasks. onCreate builds the helpers, fills the localized texts, then
 * wires the listeners. Saving checks the fields and runs EditProfileTask, which posts a form,
 * parses the reply and shows a dialog. If that request fails, EndPointSelectService is started,
 * and its broadcasts drive a search dialog until a new base path is saved and the task runs again.
 * The receiver is registered in onResume and removed in onPause.
 */
package com.renlano.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.MenuItem

import com.renlano.main.dialog.BaselinkSearcherDialog
import com.renlano.main.dialog.ConnectFail
import com.renlano.main.dialog.OkDialog
import com.renlano.main.utils.ApiUtils
import com.renlano.main.utils.Apis
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

import kotlinx.android.synthetic.main.activity_editprofile.*

import okhttp3.FormBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EditProfileActivity: AppCompatActivity() {

    lateinit var writer: LangReader
    lateinit var util: Util
    lateinit var objapi: Apis
    /**
     * Assigned anew by registrerBrodcast on every onResume; onPause unregisters whichever instance
     * is current.
     */
    lateinit var myBroadcastReceiver: MyBroadcastReceiver
    /**
     * Created in initControl, then replaced on each START broadcast; the START, UPDATE, STOP and
     * NuN branches all act on this one field.
     */
    lateinit var dialog: BaselinkSearcherDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editprofile)

        // initControl must run first, because initViews and the listeners read strings through
        // writer and call util.
        initControl()
        initViews()
        initEvents()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Every menu item, including the home arrow, is handled as a back press.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun initControl() {
        writer = LangReader(this)
        util = Util(this)
        objapi = Apis(this)
        dialog = BaselinkSearcherDialog(this)
    }

    private fun initViews() {
        setSupportActionBar(toolbar_editprofile)
        supportActionBar!!.setTitle(writer.readStringbyKey("editprofile.title"))

        var title = supportActionBar!!.title
        val spannable = SpannableString(title)
        // Spans the whole title text so it is drawn in black.
        spannable.setSpan(ForegroundColorSpan(Color.BLACK), 0, spannable.length,  Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        supportActionBar!!.title =spannable

        txtback.text = writer.readStringbyKey("generic.back")

        btn_save.text = writer.readStringbyKey("button.change")

        ti_password.hint = writer.readStringbyKey("generic.newpass")
        ti_cpassword.hint = writer.readStringbyKey("generic.newpassconfirm")

        // A stored "Y" in any letter case turns the switch on; any other value, including none,
        // shows it off.
        var notification = Util.readStringbyKey(applicationContext,"notificationstate")
        if(notification.equals("Y",true))
        {
            switch_not.isChecked = true
            txtnot.text = writer.readStringbyKey("notification.status.on")
        }
        else
        {
            switch_not.isChecked = false
            txtnot.text = writer.readStringbyKey("notification.status.off")
        }

    }

    private fun initEvents() {

        txtback.setOnClickListener({
            finish()
        })

        btn_save.setOnClickListener({

            var password = et_password.text.toString().trim()

            // Kept untrimmed so it can be compared with the trimmed text: " abc123" differs from
            // "abc123", so leading or trailing spaces are reported.
            var passlen = et_password.text.toString()


            // Errors from the previous attempt are cleared before checking again.
            ti_password.error = ""
            ti_cpassword.error = ""

            if(util.isNetworkAvailable())
            {
                // Checks run in order (whitespace, match, length below 6), and only the first one
                // that fails is shown; "abc" typed twice passes the match check and gets the
                // too-short error.
                if (passlen != password)
                {
                    ti_password.error = writer.readStringbyKey("RegisterPasswordWhiteSpaceError")
                }
                else if (checkpasswordWordAndConfirmpassword() == false)
                {
                    ti_cpassword.error = writer.readStringbyKey("warning.errorpasswordnotmatch")
                }
                else if (password.length < 6)
                {
                    ti_password.error = writer.readStringbyKey("RegisterPasswordToShort")
                }
                else
                {
                    // The empty argument is ignored; doInBackground reads the password field
                    // itself.
                    EditProfileTask().execute("")
                }
            }
            else
            {
                val dialog = OkDialog(this,writer.readStringbyKey("nointernet.title"),1)
                dialog.show()
            }

        })

        switch_not.setOnClickListener({

            // The click listener runs after the switch has toggled, so isChecked is the new state.
            // The label changes before the server answers, while the stored state changes only in
            // parseNotificationTaskJson.
            if(switch_not.isChecked)
            {

                if(util.isNetworkAvailable())
                {
                    txtnot.text = writer.readStringbyKey("notification.status.on")
                    var taskCall = NotificationTask()
                    taskCall.setText("Y")
                    taskCall.execute()
                }
                else
                {
                    val dialog = OkDialog(this,writer.readStringbyKey("nointernet.title"),1)
                    dialog.show()
                }
            }
            else
            {
                if(util.isNetworkAvailable())
                {
                    txtnot.text = writer.readStringbyKey("notification.status.off")
                    var taskCall = NotificationTask()
                    taskCall.setText("N")
                    taskCall.execute()
                }
                else
                {
                    val dialog = OkDialog(this,writer.readStringbyKey("nointernet.title"),1)
                    dialog.show()
                }
            }

        })
    }


    inner class EditProfileTask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()

            Util.showProgress(this@EditProfileActivity)
        }

        /**
         * Hashes the trimmed new password with SHA-512 and posts it with the stored email, stored
         * "password", app version, base path, uid and selected language.
         */
        override fun doInBackground(vararg params: String): String {

            var result = ""
            var password = et_password.text.toString().trim()
            var hpassword = Util.get_SHA_512_SecurePassword(password)

            val apiUtils = ApiUtils()
            val formBuilder = FormBody.Builder()
                    .add("email", Util.readStringbyKey(applicationContext, "email"))
                    .add("hpassword", Util.readStringbyKey(applicationContext, "password"))
                    .add("newhpassword",hpassword)
                    .add("cv", Util.getVersion(this@EditProfileActivity))
                    .add("platform", "android")
                    .add("base", objapi.basepath)
                    .add("os", "android")
                    .add("uid", Util.readStringbyKey(this@EditProfileActivity,"uid"))
                    .add("lang", Util.readStringbyKey(this@EditProfileActivity,"SelectedLang"))

            try {
                // parseEditJson runs on this background thread, which is why it shows dialogs
                // through runOnUiThread. A network or JSON error ends in the catch, so a malformed
                // reply also starts an endpoint search.
                result = apiUtils.getLocate(objapi.editprofileApiUrl, formBuilder)

                parseEditJson(result)

            } catch (e: Exception) {
                // An empty result makes onPostExecute search for another endpoint
                result = ""
            }

            return result
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            Util.hideProgress()
            // An empty result starts EndPointSelectService, whose broadcasts reach
            // MyBroadcastReceiver.
            if(result == "") {
                var intentMyIntentService = Intent(this@EditProfileActivity,EndPointSelectService::class.java)
                startService(intentMyIntentService)
            }

        }

    }

    /**
     * Returns true only when both texts are equal; two empty fields also match, so the length
     * check after it rejects them.
     */
    fun checkpasswordWordAndConfirmpassword(): Boolean {
        var status = false

        var password = et_password.text.toString()
        var cpassword = et_cpassword.text.toString()

        if (cpassword != null && password != null) {
            if (password == cpassword)
            {
                status = true
            }
        }

        return status
    }


    private fun parseEditJson(result: String) {

        val jsonResponse = JSONObject(result)

        var message = ""
        // A Message that is a JSON array has its brackets stripped from the array's text. For
        // example ["Too short"] becomes "Too short" with its quotes kept, and ["a","b"] becomes
        // "a","b". The array form uses dialog mode 1, a plain string uses mode 4.
        if (jsonResponse.getString("Message").startsWith("["))
        {
            val jsonResponseMessage = JSONArray(jsonResponse.getString("Message"))

            message = jsonResponseMessage.toString().replace("[", "")
            message = message.replace("]", "")

            runOnUiThread({

                val dialog = OkDialog(this,""+message,1)
                dialog.show()

            })
        }
        else
        {
            message = jsonResponse.getString("Message")

            runOnUiThread({

                val dialog = OkDialog(this,""+message,4)
                dialog.show()

            })

        }

    }

    private fun parseNotificationTaskJson(result: String, state: String) {

        val jsonResponse = JSONObject(result)

        // Only an exact "Updated" saves the new state; any other message leaves the stored value
        // unchanged.
        if (jsonResponse.getString("Message").equals("Updated")) {
            Util.saveStringbyKey(applicationContext,state,"notificationstate")
        }


    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the receiver listens only while the screen is
        // in the foreground.
        registrerBrodcast()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(myBroadcastReceiver)
    }

    fun registrerBrodcast() {
        myBroadcastReceiver = MyBroadcastReceiver()
        // Matches the service's action together with the default category.
        val intentFilter = IntentFilter(EndPointSelectService.ACTION_MyIntentService)
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        Util.registerOwnReceiver(this, myBroadcastReceiver, intentFilter)
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // The extra names the phase of the endpoint search (START, UPDATE, STOP or NuN),
            // compared without regard to case.
            var response = intent.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT)

            if (response.equals("START", ignoreCase = true)) {
                var count = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                // Each START makes a fresh dialog showing the total from EXTRA_BASE_Total.
                dialog = BaselinkSearcherDialog(this@EditProfileActivity)
                dialog.updatemessage(count)
                dialog.show()
            }
            else if(response.equals("STOP", ignoreCase = true)) {
                var resulturl = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_URL)

                var intentMyIntentService = Intent(this@EditProfileActivity,EndPointSelectService::class.java)
                stopService(intentMyIntentService)
                // Stores the URL the service found under "Basepath" before the save is tried
                // again.
                Util.saveStringbyKey(applicationContext,resulturl,"Basepath")

                if (dialog != null && dialog.isShowing)
                {
                    dialog.dismiss()
                }

                // Runs the save again; if it fails once more, onPostExecute starts another
                // endpoint search.
                EditProfileTask().execute()

            }
            else if(response.equals("UPDATE", ignoreCase = true)) {

                // Only the message text of the open dialog changes, from the running total.
                var count = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)

                if(dialog != null)
                {
                    dialog.updatemessage(""+ count)
                }


            }
            else if(response.equals("NuN", ignoreCase = true)) {

                // No endpoint was found: the search dialog is closed, the service is stopped and
                // ConnectFail is shown, with no retry.
                if (dialog != null && dialog.isShowing)
                {
                    dialog.dismiss()
                }

                var intentMyIntentService = Intent(this@EditProfileActivity,EndPointSelectService::class.java)
                stopService(intentMyIntentService)

                val fail = ConnectFail(this@EditProfileActivity)
                fail.show()
            }

        }

    }

    inner class NotificationTask : AsyncTask<String, String, String>() {

        /**
         * Must be set through setText before execute, because doInBackground and onPostExecute
         * read it.
         */
        lateinit var state: String

        fun setText(st: String) {
            state = st
        }

        override fun onPreExecute() {

            super.onPreExecute()

            Util.showProgress(this@EditProfileActivity)

        }


        override fun doInBackground(vararg params: String): String {

            val apiUtils = ApiUtils()
            Log.i("TAG", "" + state)
            val formBuilder = FormBody.Builder()
                    .add("email", Util.readStringbyKey(this@EditProfileActivity, "email"))
                    .add("hpassword", Util.readStringbyKey(this@EditProfileActivity, "password"))
                    .add("state", state)
                    .add("base", objapi.basepath)


            var result: String = ""
            try {
                // Errors are swallowed, so result stays empty and onPostExecute does nothing;
                // unlike EditProfileTask, no endpoint search follows.
                result = apiUtils.getLocate(objapi.notificationUrl, formBuilder)

            } catch (e: Exception) {

            }

            return result
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            Util.hideProgress()

            // Parsing runs on the main thread here, and a JSON error shows the "generic.nodata"
            // dialog instead of a server message.
            if(result != "")
            {
                try {
                    parseNotificationTaskJson(result,state)
                } catch (e: JSONException) {
                    OkDialog(this@EditProfileActivity, writer.readStringbyKey("generic.nodata"), 1).show()
                }
            }

        }
    }

}
