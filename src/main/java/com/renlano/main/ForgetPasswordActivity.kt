/*
 * Shows a password-reset screen: the entered email is checked, then posted with app and language
 * details by a background task, and the server's "Message" is shown in a dialog. An empty response
 * starts EndPointSelectService to search for a working endpoint. MyBroadcastReceiver follows that
 * search through status broadcasts, drives a progress dialog, saves the chosen URL under
 * "Basepath" and runs the request again. The receiver is registered in onResume and unregistered
 * in onPause, so only broadcasts arriving while the screen is in the foreground are handled.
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

import kotlinx.android.synthetic.main.activity_forgetpassword.*

import okhttp3.FormBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ForgetPasswordActivity : AppCompatActivity() {

    lateinit var objapi: Apis
    lateinit var util: Util
    lateinit var writer: LangReader
    lateinit var dialog: BaselinkSearcherDialog
    lateinit var myBroadcastReceiver: MyBroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgetpassword)

        // This order is required: initViews and initEvents read the lateinit writer, util and
        // objapi, which initControl assigns, and reading them earlier throws
        // UninitializedPropertyAccessException.
        initControl()
        initViews()
        initEvents()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every menu item, including the toolbar's up arrow, is handled as a back press.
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
        setSupportActionBar(toolbar_forgetpass)
        // The localized title is read back and wrapped in a SpannableString with a black span over
        // its whole length, so the action bar title is drawn black whatever the theme's text
        // colour.
        supportActionBar!!.title = writer.readStringbyKey("forgotpassword.title")
        val title = supportActionBar!!.title
        val mNewTitle = SpannableString(title)
        mNewTitle.setSpan(ForegroundColorSpan(Color.BLACK), 0, mNewTitle.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        supportActionBar!!.title = mNewTitle
        txtback.text = writer.readStringbyKey("generic.back")
        ti_email.hint = writer.readStringbyKey("generic.email")
        txtdesc.text = writer.readStringbyKey("forgotpassword.informative")
        btn_submit.text = writer.readStringbyKey("forgotpassword.sendpassword")
    }

    private fun initEvents() {
        txtback.setOnClickListener {
            finish()

        }
        btn_submit.setOnClickListener {
            val emailtxt = et_email.text.toString()
            // The old error is cleared first so a corrected entry does not keep showing the
            // previous warning.
            ti_email.error = ""
            if (emailtxt.isEmpty()) {
                ti_email.error = writer.readStringbyKey("warning.erroremail")
            } else if (!Util.isValidEmailAddress(et_email.text.toString().trim())) {
                ti_email.error = writer.readStringbyKey("warning.erroremail")
            } else if (util.isNetworkAvailable()) {
                // A new task instance is created per click because an AsyncTask can be executed
                // only once.
                ForgetpassTask().execute()

            } else {
                val noInternetDialog = OkDialog(this@ForgetPasswordActivity,
                    writer.readStringbyKey("nointernet.title"),
                    1)
                noInternetDialog.show()

            }
        }
    }

    inner class ForgetpassTask:AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Util.showProgress(this@ForgetPasswordActivity)

        }

        /**
         * Builds a form with the email, app version, platform, base path and selected language,
         * and posts it through getLocate; any exception is swallowed and leaves respond as "",
         * which onPostExecute treats as no answer.
         */
        override fun doInBackground(vararg params: String): String {
            val apiUtils = ApiUtils()
            var respond: String
            val formBuilder = FormBody.Builder()
                .add("email",et_email.text.toString().trim())
                .add("cv", Util.getVersion(this@ForgetPasswordActivity))
                .add("platform", "android")
                .add("os", "android")
                .add("base", objapi.basepath)
                .add("lang2", Util.readStringbyKey(this@ForgetPasswordActivity, "SelectedLang"))
            respond = ""
            try {
                respond = apiUtils.getLocate(objapi.forgetPasswordApiUrl, formBuilder)
            } catch (e: Exception) {
            }

            return respond

        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            Util.hideProgress()
            if (result == ""){
                // No answer: look for a working endpoint first
                val intentMyIntentService = Intent(this@ForgetPasswordActivity, EndPointSelectService::class.java)
                // The service reports progress through broadcasts handled by MyBroadcastReceiver,
                // which runs the request again when it gets STOP.
                this@ForgetPasswordActivity.startService(intentMyIntentService)
            }else{
                try {
                    // A body that is not JSON, or lacks a "Message" key, raises JSONException and
                    // shows the generic no-data dialog instead.
                    parseforgetApiJson(result)
                } catch (e: JSONException) {
                    OkDialog(this@ForgetPasswordActivity, writer.readStringbyKey("generic.nodata"), 1).show()
                }
            }

        }

    }

    private fun parseforgetApiJson(result: String){
        Log.i("tag",""+result)
        val jsonResponse = JSONObject(result)
        val message: String
        // "Message" may hold a JSON array as text: for "[\"Email not found\",\"Try again\"]" the
        // brackets and quotes are stripped to Email not found,Try again and shown with dialog type
        // 1, while a plain string is shown unchanged with type 5.
        if (jsonResponse.getString("Message").startsWith("[")) {
            val jsonResponseMessage = JSONArray(jsonResponse.getString("Message"))

            message = jsonResponseMessage.toString()
                .replace("[", "")
                .replace("]", "")
                .replace("\"", "")
            val messageDialog = OkDialog(this@ForgetPasswordActivity,
                "" + message,1)
            messageDialog.show()

        } else {

            message = jsonResponse.getString("Message")
            val messageDialog = OkDialog(this@ForgetPasswordActivity,
                "" + message,5)
            messageDialog.show()

        }
    }


    /**
     * Reads the status word from EXTRA_KEY_OUT and compares it case-insensitively; any other value
     * is ignored.
     */
    inner class MyBroadcastReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT)
            when {
                result.equals("START", true) -> {
                    val totalendpoint = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                    // START shows the search dialog carrying the total endpoint count sent by the
                    // service.
                    dialog.updatemessage(totalendpoint)
                    dialog.show()
                }
                result.equals("STOP", true) -> {
                    val resulturl = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_URL)
                    val intentMyIntentService = Intent(this@ForgetPasswordActivity,EndPointSelectService::class.java)
                    // The service is stopped and the found URL saved before the dialog closes and
                    // the request is sent again.
                    stopService(intentMyIntentService)
                    Util.saveStringbyKey(applicationContext,resulturl,"Basepath")
                    if (dialog != null && dialog.isShowing){
                        dialog.dismiss()
                    }
                    ForgetpassTask().execute()

                }
                result.equals("UPDATE",true) -> {
                    val totalendpoint = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                    if (dialog != null){
                        dialog.updatemessage("" + totalendpoint)
                    }
                }
                // NuN ends the search without a URL: the dialog is closed, the service stopped and
                // a connection-failure dialog shown.
                result.equals("NuN",true) -> {
                    if (dialog != null && dialog.isShowing){
                        dialog.dismiss()
                    }
                    val intentMyIntentService = Intent(this@ForgetPasswordActivity,EndPointSelectService::class.java)
                    stopService(intentMyIntentService)
                    val confailDialog = ConnectFail(this@ForgetPasswordActivity)
                    confailDialog.show()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        registrerBrodcast()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(myBroadcastReceiver)
    }


    fun registrerBrodcast(){
        // A new receiver is created on every resume, and onPause unregisters the one from the
        // latest onResume.
        myBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter(EndPointSelectService.ACTION_MyIntentService)
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        Util.registerOwnReceiver(this, myBroadcastReceiver, intentFilter)
    }
}
