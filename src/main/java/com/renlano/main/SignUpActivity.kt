/*
 * Registers a new account: the register button checks the email and password fields, then a
 * background AsyncTask posts the trimmed email and a SHA-512 hash of the password, and the
 * activity shows the server's message in a dialog. When the request or its parsing fails, it
 * starts EndPointSelectService and follows that service through a broadcast receiver, which is
 * registered in onResume and removed in onPause. When the service reports STOP, the chosen base
 * URL is saved and registration runs again. The legal-agreement text links three localized phrases
 * to custom schemes, and onNewIntent opens the matching page relative to the base path.
 */
package com.renlano.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.util.Linkify
import android.util.Log
import com.renlano.main.dialog.BaselinkSearcherDialog
import com.renlano.main.dialog.ConnectFail
import com.renlano.main.dialog.OkDialog
import com.renlano.main.utils.ApiUtils
import com.renlano.main.utils.Apis
import com.renlano.main.utils.Key
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import kotlinx.android.synthetic.main.activity_signup.*
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.regex.Pattern

class SignUpActivity : AppCompatActivity() {
    /**
     * A new instance is created on each onResume and unregistered in onPause, so updates from the
     * service arrive only while the screen is in the foreground.
     */
    lateinit var myBroadcastReceiver: MyBroadcastReceiver
    /**
     * Shows progress while EndPointSelectService searches for an endpoint; the receiver updates
     * its message, shows it and dismisses it.
     */
    lateinit var dialog: BaselinkSearcherDialog
    lateinit var objapi: Apis
    lateinit var writer: LangReader
    lateinit var util: Util

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signup)
        // Must run before displayViews, because displayViews reads text through writer, and using
        // a lateinit property before it is set throws.
        initControl()
        displayViews()
        events()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    private fun initControl() {
        writer = LangReader(this)
        util = Util(this)
        objapi = Apis(this)
        dialog = BaselinkSearcherDialog(this)
    }

    private fun displayViews() {
        setSupportActionBar(toolbar_singup)
        this.supportActionBar!!.title = writer.readStringbyKey("register.title")
        // إبراز العنوان
        val title = this.supportActionBar!!.title
        val spannable = SpannableString(title)
        spannable.setSpan(ForegroundColorSpan(Color.BLACK), 0, spannable.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        this.supportActionBar!!.title = spannable
        txtback.text = writer.readStringbyKey("generic.back")

        btn_reg.text = writer.readStringbyKey("button.register")
        ti_email.hint = writer.readStringbyKey("generic.email")
        ti_password.hint = writer.readStringbyKey("generic.newpass")
        ti_cpassword.hint = writer.readStringbyKey("generic.newpassconfirm")

        // Each localized phrase is used twice: first to fill its placeholder in the agreement
        // sentence, then as the pattern that makes it a link.
        var TermsAndConditions = writer.readStringbyKey("TermsAndConditions");
        var PrivacyPolicy = writer.readStringbyKey("PrivacyPolicy");
        var LicenseAgreement = writer.readStringbyKey("LicenseAgreement");

        var liskmessage = writer.readStringbyKey("RegisterLegalAgreement");
        // For example, a template "Accept {T} and {P}" with phrases "Terms" and "Privacy" becomes
        // "Accept Terms and Privacy".
        liskmessage = liskmessage.replace("{T}", TermsAndConditions)
        liskmessage = liskmessage.replace("{P}", PrivacyPolicy)
        liskmessage = liskmessage.replace("{L}", LicenseAgreement)

        tvagrement.setText(liskmessage)

        // The phrase is compiled as a regular expression, and each match becomes a link whose URL
        // is the scheme followed by the matched text, such as "svterms:Terms".
        val matchFilterTerms =  Pattern.compile(TermsAndConditions)
        Linkify.addLinks(tvagrement, matchFilterTerms, "svterms:")

        val matchFilterPrivacy =  Pattern.compile(PrivacyPolicy)
        Linkify.addLinks(tvagrement, matchFilterPrivacy, "svprivacy:")

        val matchFilterLicense =  Pattern.compile(LicenseAgreement)
        Linkify.addLinks(tvagrement, matchFilterLicense, "svlicense:")



    }

    private fun events() {
        txtback.setOnClickListener { finish() }
        btn_reg.setOnClickListener {
            var util = Util(this)
            ti_email.error = null
            ti_password.error = null
            ti_cpassword.error = null
            var email = et_email.text.toString().trim()
            var password = et_password.text.toString().trim()
            val passlen = et_password.text.toString()

            // Checks run in order and stop at the first failure, so each tap marks at most one
            // field. The whitespace check compares the raw password with its trimmed copy, so a
            // leading or trailing space fails it.
            when {
                email.isEmpty() -> ti_email.error = writer.readStringbyKey("warning.erroremail")
                !Util.isValidEmailAddress(et_email.text.toString().trim()) -> ti_email.error = writer.readStringbyKey("warning.erroremail")
                (passlen != password) -> ti_password.error = writer.readStringbyKey("RegisterPasswordWhiteSpaceError")
                // The match check runs before the length check, so "abc" typed in both fields gets
                // the too-short error and not a mismatch error.
                !checkpasswordWordAndConfirmpassword() -> ti_cpassword.error = writer.readStringbyKey("warning.errorpasswordnotmatch")
                (password.length < 6) -> ti_password.error = writer.readStringbyKey("RegisterPasswordToShort")
                else -> {
                    // The request starts only when a network is reported; otherwise only the
                    // no-internet dialog appears and the fields stay as typed.
                    if (util.isNetworkAvailable()) {
                        RegTask().execute()
                    } else {
                        var dialog = OkDialog(this, writer.readStringbyKey("nointernet.title"), 1)
                        dialog.show()
                    }

                }

            }
        }

    }

    inner class RegTask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            // Paired with hideProgress in onPostExecute, and also in the receiver when an endpoint
            // search starts.
            Util.showProgress(this@SignUpActivity)
        }

        override fun doInBackground(vararg params: String): String {
            // The password is trimmed here in the same way as during validation, and only its hash
            // goes into the form.
            val hpassword = Util.get_SHA_512_SecurePassword(et_password.text.toString().trim())
            var Result: String = ""
            var apiUtils = ApiUtils()
            var formBuilder = FormBody.Builder()
                    .add("email", et_email.text.toString().trim())
                    .add("hpassword", hpassword)
                    .add("cv", Util.getVersion(this@SignUpActivity))
                    .add("platform", "android")
                    .add("base", objapi.basepath)
                    .add("os", "android")
                    .add("iid", Util.readrandomUUID(this@SignUpActivity))
                    .add("lang", Util.readStringbyKey(this@SignUpActivity, "SelectedLang"))
            // parseRegJson runs on this background thread and posts its dialogs through
            // runOnUiThread. Any exception from the request or the parse, such as invalid JSON or
            // a missing "Message" key, leaves Result empty, and onPostExecute treats that as a
            // failed request.
            try {

                Result = apiUtils.getLocate(objapi.registerApiUrl, formBuilder)
                parseRegJson(Result)
            } catch (e: java.lang.Exception) {
                Result = ""
            }
            return Result
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The progress indicator is hidden whether the request succeeded or not.
            Util.hideProgress()
            // an empty result means the request failed: look for another endpoint
            if (result.equals("")) {
                val myIntentService = Intent(this@SignUpActivity, EndPointSelectService::class.java)
                startService(myIntentService);
            }

        }
    }

    private fun parseRegJson(result: String) {
        val jsonResponse = JSONObject(result)
        // A Message that starts with "[" is read as an array of errors. For example, a Message of
        // ["a","b"] is rendered and stripped of its brackets, leaving "a","b" with the quotes
        // kept. The fields are left as typed.
        if (jsonResponse.getString("Message").startsWith("[")) {
            var jsonResponseMessage = JSONArray(jsonResponse.getString("Message"))
            var message = jsonResponseMessage.toString().replace("[", "").replace("]", "")
            runOnUiThread({
                val dialog = OkDialog(this@SignUpActivity, "" + message, 1)
                dialog.show()
            })
        } else {
            // Any other Message is treated as success: the three fields are cleared and the dialog
            // is shown with type 6 in place of 1.
            val message = jsonResponse.getString("Message")
            runOnUiThread({
                et_email.setText("")
                et_password.setText("")
                et_cpassword.setText("")
                val dialog = OkDialog(this@SignUpActivity, "" + message, 6)
                dialog.show()
            })


        }
    }

    override fun onResume() {
        super.onResume()
        registrerBrodcast()

    }

    override fun onPause() {
        super.onPause()
        // Unregisters the instance that the latest onResume created, which keeps registration and
        // removal paired.
        this@SignUpActivity.unregisterReceiver(this@SignUpActivity.myBroadcastReceiver)

    }

    fun registrerBrodcast() {
        myBroadcastReceiver = MyBroadcastReceiver()
        // Matches only broadcasts that carry the service's action with the default category.
        val intentFilter = IntentFilter(EndPointSelectService.ACTION_MyIntentService)
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        Util.registerOwnReceiver(this@SignUpActivity, myBroadcastReceiver, intentFilter)

    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT)
            // The service reports its state in EXTRA_KEY_OUT: START opens the search dialog with a
            // total, UPDATE refreshes its text, STOP delivers a base URL, and NuN means no
            // endpoint was found.
            if (result.equals("START", ignoreCase = true)) {
                Util.hideProgress()
                val base_total = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                dialog.updatemessage(base_total)
                dialog.show()
            } else if (result.equals("STOP", ignoreCase = true)) {
                val base_url = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_URL)
                val myIntentService = Intent(this@SignUpActivity, EndPointSelectService::class.java)
                stopService(myIntentService)
                // The base URL is saved under "Basepath" before the retry below, and the dialog is
                // dismissed so the retry's own progress indicator is visible.
                Util.saveStringbyKey(applicationContext, base_url, "Basepath")

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss()
                }
                // A new task instance is needed because an AsyncTask can be executed only once.
                RegTask().execute()
            } else if (result.equals("UPDATE", ignoreCase = true)) {
                val update = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                if (dialog != null) {
                    dialog.updatemessage("" + update)
                }
            } else if (result.equals("NuN", ignoreCase = true)) {

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss()
                }
                val myIntentService = Intent(this@SignUpActivity, EndPointSelectService::class.java)
                stopService(myIntentService)
                // After the service stops without an endpoint, the user sees a connection-failure
                // dialog and registration is not retried.
                val connectFail = ConnectFail(this@SignUpActivity)
                connectFail.show()
            }

        }
    }

    /**
     * Returns true only when the trimmed values are equal, so "abc " and "abc" count as matching
     * here.
     */
    fun checkpasswordWordAndConfirmpassword(): Boolean {
        var pstatus = false
        val password = et_password.text.toString().trim()
        val confirmPassword = et_cpassword.text.toString().trim()
        if (confirmPassword != null && password != null) {
            if (password == confirmPassword) {
                pstatus = true
            }
        }
        return pstatus
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A fresh Apis is built for each incoming intent, so the URL uses the base path as Apis
        // reports it at that moment.
        var objapi = Apis(this@SignUpActivity)
        try {

            if (intent != null && intent.scheme != null) {
                // Schemes are matched by substring and case-sensitively, and the order decides the
                // winner. For example, "svprivacy" opens basepath plus Key.pp.
                if (intent.scheme.contains("svterms", false)) {
                    Log.i("TAG", "here")
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(objapi.basepath+Key.tos))
                    startActivity(browserIntent)
                } else if (intent.scheme.contains("svprivacy", false)) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(objapi.basepath+Key.pp))
                    startActivity(browserIntent)


                } else if (intent.scheme.contains("svlicense", false)) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(objapi.basepath+Key.la))
                    startActivity(browserIntent)


                }
            }
        } catch (e: Exception) {
        }
    }
}
