/*
 * Runs the sign-in screen. It labels the views with localized strings, checks the email and
 * password, and then runs LoginTask on a background thread to post a form to the login API. On
 * success, parseLoginJson stores the response fields and opens the dashboard. When the request or
 * parsing throws, the task starts EndPointSelectService. Its broadcasts reach MyBroadcastReceiver,
 * which is registered in onResume and removed in onPause. They drive the searcher dialog, and a
 * STOP broadcast saves the found base URL and runs LoginTask again.
 */
package com.renlano.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.style.UnderlineSpan

import com.renlano.main.dialog.BaselinkSearcherDialog
import com.renlano.main.dialog.ConnectFail
import com.renlano.main.dialog.OkDialog
import com.renlano.main.utils.ApiUtils
import com.renlano.main.utils.Apis
import com.renlano.main.utils.BrowserCall
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

import kotlinx.android.synthetic.main.activity_signin.*

import okhttp3.FormBody

import org.json.JSONException
import org.json.JSONObject

/**
 * The helper fields are lateinit and are set in initControl, which onCreate calls before
 * displayViews and events, because both of those read them.
 */
class SignInActivity : AppCompatActivity()
{
    lateinit var writer : LangReader
    lateinit var util: Util
    lateinit var objapi: Apis
    lateinit var browsercall: BrowserCall
    /**
     * A single searcher dialog is reused by every broadcast, so START, UPDATE, STOP and NuN all
     * change the same window.
     */
    lateinit var dialog : BaselinkSearcherDialog
    lateinit var myBroadcastReceiver: MyBroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)
        initControl()
        displayViews()
        events()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun initControl() {
        writer  = LangReader(this)
        util    = Util(this)
        objapi  = Apis(this)
        browsercall  = BrowserCall(this)
        dialog = BaselinkSearcherDialog(this)
    }

    /**
     * Each link-like label is wrapped in a SpannableString with an UnderlineSpan covering the
     * whole text, from 0 to its length.
     */
    private fun displayViews() {
        txtVer.text = Util.getVersion(this)

        btn_login.text = writer.readStringbyKey("button.signin")
        ti_email.hint = writer.readStringbyKey("generic.email")
        ti_password.hint = writer.readStringbyKey("generic.password")

        val contentunable = SpannableString(writer.readStringbyKey("forgotpassword.title"))
        contentunable.setSpan(UnderlineSpan(), 0, contentunable.length, 0)
        tvUnableToLogin.text = contentunable

        val contenthelp = SpannableString(writer.readStringbyKey("button.contactsupport"))
        contenthelp.setSpan(UnderlineSpan(), 0, contenthelp.length, 0)
        tvneedhelp.text = contenthelp

        val contentsiognup = SpannableString(writer.readStringbyKey("register.title"))
        contentsiognup.setSpan(UnderlineSpan(), 0, contentsiognup.length, 0)
        txtsignup.text = contentsiognup
    }

    /**
     * The sign-up, forgot-password and support links each check for a network first and show the
     * no-internet OkDialog when there is none; the logo opens language selection with no check.
     */
    private fun events() {
        yourlogo.setOnClickListener {
            val intent = Intent(baseContext, SelectLangActivity::class.java)
            startActivity(intent)
        }

        txtsignup.setOnClickListener {
            if (util.isNetworkAvailable()) {
                val intent = Intent(this, SignUpActivity::class.java)
                startActivity(intent)
            } else {
                val dialog = OkDialog(this, writer.readStringbyKey("nointernet.title"), 1)
                dialog.show()
            }
        }

        tvUnableToLogin.setOnClickListener {
            if (util.isNetworkAvailable()) {
                val intent = Intent(this, ForgetPasswordActivity::class.java)
                startActivity(intent)
            } else {
                val dialog = OkDialog(this, writer.readStringbyKey("nointernet.title"), 1)
                dialog.show()
            }
        }

        tvneedhelp.setOnClickListener {

            if (util.isNetworkAvailable()) {
                browsercall.callApi()
            } else {
                val dialog = OkDialog(this, writer.readStringbyKey("nointernet.title"), 1)
                dialog.show()
            }
        }

        // The checks run in order and stop at the first failure: empty email, then email format,
        // then empty password, then network. Both errors are cleared first so an earlier message
        // does not linger.
        btn_login.setOnClickListener {
            val useremail: String = et_email.text.toString()
            val password: String = et_password.text.toString()

            ti_email.error = null
            ti_password.error = null

            // The empty check uses the raw text, but the format check trims it, so an email made
            // only of spaces passes the first check and fails the second.
            if (useremail.length == 0) {
                ti_email.error = writer.readStringbyKey("warning.erroremail")

            } else {
                if (!Util.isValidEmailAddress(et_email.text.toString().trim())) {
                    ti_email.error = writer.readStringbyKey("warning.erroremail")

                } else {
                    if (password.length == 0) {
                        ti_password.error = writer.readStringbyKey("warning.errorpassword")
                    } else {
                        if (util.isNetworkAvailable()) {

                            // The login time is saved before the request starts, so it is recorded
                            // even if the login later fails.
                            Util.savetime(this,Util.getCurrentTime())
                            LoginTask().execute()
                        } else {
                            val dialog = OkDialog(this, writer.readStringbyKey("nointernet.title"), 1)
                            dialog.show()
                        }

                    }
                }
            }
        }
    }

    /**
     * This runs on the background thread from doInBackground, which is why every UI change is
     * wrapped in runOnUiThread. Any JSONException thrown here is caught by doInBackground, which
     * then returns an empty result.
     */
    @Throws(JSONException::class)
    private fun parseLoginJson(result: String) {
        val mainObj = JSONObject(result)
        // The error code is stored before it is checked, so it is kept for failed logins as well.
        Util.saveStringbyKey(this, mainObj.getString("errorcode"), "errorcode")
        if (mainObj.getString("errorcode") == "0") {

            val username = et_email.text.toString().trim()
            val password = et_password.text.toString().trim()
            // Only the SHA-512 hash of the trimmed password is stored, matching the value sent in
            // the login form.
            val hpassword = Util.get_SHA_512_SecurePassword(password)

            Util.saveStringbyKey(this, username, "email")
            Util.saveStringbyKey(this, hpassword, "password")
            var valueText:String
            // store every top-level value except the bulky/unneeded ones
            val iter = mainObj.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                try {
                    val value = mainObj.get(key)
                    valueText = value.toString()
                    if(key !="data" && key !="locale" && key !="uninstallurl") {
                        Util.saveStringbyKey(this, valueText, key)
                    }
                } catch (e: JSONException) {
                    // Something went wrong!
                }
            }
            // The whole response, including the skipped keys, is still kept through writejson
            // after the old copy is deleted.
            Util.deletejson()
            Util.writejson(mainObj.toString())
            // This flag is set only on the success path.
            Util.saveStringbyKey(this, "Yes", "remeberme")
            runOnUiThread {
                Util.hideProgress()
                openMainctivity()
            }

        } else {
            // A non-zero error code shows the server's error_msg; a missing error_msg throws and
            // leads to the endpoint search instead.
            val error = mainObj.getString("error_msg")
            runOnUiThread {
                Util.hideProgress()
                val dialog = OkDialog(this@SignInActivity, error+"", 1)
                dialog.show()
            }

        }
    }

    /**
     * finish removes the sign-in screen so Back from the dashboard does not return to it.
     */
    private fun openMainctivity() {
        Util.hideProgress()
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * A new receiver is created and registered on every resume, and onPause unregisters it, so the
     * two calls stay paired.
     */
    override fun onResume() {
        super.onResume()
        registrerBrodcast()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(this.myBroadcastReceiver)
    }

    fun registrerBrodcast() {
        this.myBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter(EndPointSelectService.ACTION_MyIntentService)
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        Util.registerOwnReceiver(this, myBroadcastReceiver, intentFilter)
    }

    /**
     * onPreExecute shows the progress indicator, doInBackground makes the request and parses it,
     * and onPostExecute hides the indicator and starts the endpoint search when the result is
     * empty.
     */
    inner class LoginTask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Util.showProgress(this@SignInActivity)
        }

        /**
         * The email and password are read straight from the views on the worker thread. The
         * password is hashed so the plain text never goes into the form.
         */
        override fun doInBackground(vararg datas: String): String {
            var result = ""
            //encode Password
            val password = et_password.text.toString().trim()
            val hpassword = Util.get_SHA_512_SecurePassword(password)
            val post = ApiUtils()
            val builder = FormBody.Builder()
                    .add("u", et_email.text.toString().trim())
                    .add("hpassword", hpassword)
                    .add("cv", Util.getVersion(this@SignInActivity))
                    .add("platform", "android")
                    .add("base", objapi.basepath)
                    .add("os", "android")
                    .add("lang2", Util.readStringbyKey(this@SignInActivity, "SelectedLang"))

            try {
                result = post.getLocate(objapi.loginApiUrl, builder)
                parseLoginJson(result)
            } catch (e: Exception)
            {
                // Any exception, whether from the network call or from parsing, sets the result to
                // empty, and that empty result is the signal used by onPostExecute.
                result = ""
            }
            return result
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            Util.hideProgress()
            // An empty result starts the endpoint search service, and the receiver takes over from
            // there.
            if (result == "") {

                val intentMyIntentService = Intent(this@SignInActivity, EndPointSelectService::class.java)
                startService(intentMyIntentService)
            }
        }
    }

    /**
     * Handles the service's status strings. START hides the progress and shows the dialog with the
     * total. UPDATE changes the dialog text, and any other value is ignored.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT)
            if (result.equals("START", ignoreCase = true)) {
                Util.hideProgress()
                val total = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                dialog.updatemessage(total)
                dialog.show()
            } else if (result.equals("STOP", ignoreCase = true)) {
                // STOP stops the service, saves the URL under Basepath, closes the dialog and
                // starts a new LoginTask.
                val resulturl = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_URL)
                val intentMyIntentService = Intent(this@SignInActivity, EndPointSelectService::class.java)
                stopService(intentMyIntentService)
                Util.saveStringbyKey(applicationContext, resulturl, "Basepath")
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                LoginTask().execute()
            } else if (result.equals("UPDATE", ignoreCase = true)) {
                val total = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                dialog.updatemessage("$total")
            } else if (result.equals("NuN", ignoreCase = true)) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                val intentMyIntentService = Intent(this@SignInActivity, EndPointSelectService::class.java)
                stopService(intentMyIntentService)
                val fail = ConnectFail(this@SignInActivity)
                fail.show()
            }
        }
    }
}
