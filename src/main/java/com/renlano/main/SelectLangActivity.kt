/*
 * Lets the user pick an interface language from a list fetched from the server, then downloads and
 * stores that language's strings. GetLangList fills langlist on a background thread, and loadlist
 * turns it into the adapter on the main thread. A tap stores the chosen code in strcode, which
 * GetLangLocales sends; on success it opens DashboardActivity when the "Dashboard" extra is true,
 * otherwise SignInActivity. If the list request fails, EndPointSelectService is started to search
 * for a base path. MyBroadcastReceiver, registered only between onResume and onPause, tracks its
 * progress and retries the list fetch once a path is reported.
 */
package com.renlano.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AdapterView

import com.renlano.main.adapter.LangListAdapter
import com.renlano.main.dialog.BaselinkSearcherDialog
import com.renlano.main.dialog.ConnectFail
import com.renlano.main.dialog.OkDialog
import com.renlano.main.model.LangModel
import com.renlano.main.utils.ApiUtils
import com.renlano.main.utils.Apis
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

import kotlinx.android.synthetic.main.activity_selectlang.*

import okhttp3.FormBody

import org.json.JSONException
import org.json.JSONObject

class SelectLangActivity : AppCompatActivity() {

    /**
     * Rebuilt by loadlist after each successful list fetch.
     */
    var adapter: LangListAdapter? = null
    var langlist: ArrayList<LangModel> = ArrayList()
    /**
     * Set on each tap, along with strcode. GetLangLocales reads strcode, so it must be assigned
     * before that task runs.
     */
    lateinit var strLangselected: String
    lateinit var strcode: String
    lateinit var writer: LangReader
    lateinit var util: Util
    lateinit var objapi: Apis
    lateinit var myBroadcastReceiver: MyBroadcastReceiver
    /**
     * Taken from the "Dashboard" intent extra, defaulting to false. It decides where a successful
     * locale download leads.
     */
    var isDashboard: Boolean = false
    lateinit var dialog: BaselinkSearcherDialog


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selectlang)

        isDashboard = intent.getBooleanExtra("Dashboard", false)
        initControl()
        initViews()
        initEvents()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    private fun initControl() {

        writer = LangReader(this)
        // Built on the application context rather than the activity.
        util = Util(this@SelectLangActivity.getApplicationContext())
        objapi = Apis(this)
        dialog = BaselinkSearcherDialog(this)
    }

    private fun initViews() {
        setSupportActionBar(toolbar_selectlang)
        // The title is set, read back, and wrapped in a span covering its full length, so the
        // whole text is drawn black.
        this.getSupportActionBar()!!.title = "Select Language"
        val title = getSupportActionBar()!!.getTitle()
        val spannablertxt = SpannableString(title)
        spannablertxt.setSpan(ForegroundColorSpan(Color.BLACK), 0, spannablertxt.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        getSupportActionBar()!!.setTitle(spannablertxt)

        txtback_sl.text = writer.readStringbyKey("generic.back")
    }

    private fun initEvents() {
        txtback_sl.setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                finish()
            }
        })

        // The list is only requested when a network is available; otherwise the list view is left
        // without an adapter.
        if (util.isNetworkAvailable()) {
            GetLangList().execute()
        }

        langList.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                if (langlist != null) {
                    // The position indexes langlist directly, so the adapter must be built from
                    // this same list.
                    strLangselected = langlist.get(position).name
                    strcode = langlist.get(position).iso_code
                    // The language's own name is saved as "Langtitle" before its strings are
                    // fetched. It stays saved even if that fetch later fails.
                    Util.saveStringbyKey(
                        this@SelectLangActivity,
                        langlist.get(position).self_name,
                        "Langtitle"
                    )
                    if (util.isNetworkAvailable()) {
                        if (strcode != null) {
                            GetLangLocales().execute()
                        }
                    } else {
                        // Without a network no request is made, and a dialog titled with the
                        // stored no-internet text is shown instead.
                        val okDialog = OkDialog(
                            this@SelectLangActivity,
                            writer.readStringbyKey("nointernet.title"), 1
                        )
                        okDialog.show()
                    }
                }
            }
        })
    }


    /**
     * Expects an object like {"languages":[{"self_name":…,"is_rtl":…,"iso_code":…,"name":…}]}. A
     * missing key or wrong type throws JSONException, which GetLangList turns into an empty
     * result.
     */
    @Throws(JSONException::class)
    private fun parseLangJson(result: String) {

        val jsonResponselang = JSONObject(result)
        val jsonResponseData = jsonResponselang.getJSONArray("languages")
        val count = jsonResponseData.length()

        langlist.clear()
        for (i in 0 until count) {
            val langItem = jsonResponseData.getJSONObject(i)
            val selfName = langItem.getString("self_name")
            val isRtl = langItem.getString("is_rtl")
            val isoCode = langItem.getString("iso_code")
            val name = langItem.getString("name")

            val langdata = LangModel(selfName, isRtl, isoCode, name)
            // The list was cleared first, so a second fetch does not add its entries twice.
            // This runs on the background thread, and loadlist reads the list later on the main
            // thread.
            langlist.add(langdata)

        }


    }


    /**
     * Creates a new adapter on every call, replacing any earlier one on the list view.
     */
    private fun loadlist() {
        if (langlist != null) {

            adapter = LangListAdapter(this, langlist)
            langList.setAdapter(adapter)
        }
    }

    /**
     * The "locale" field holds a JSON string that is parsed again into an object. The checksum is
     * saved first, then the strings are stored, and "SelectedLang" is written last. If
     * Storelanguage throws, the checksum is kept but the code is not saved.
     */
    @Throws(JSONException::class)
    private fun parseLocateJson(result: String) {

        val jsonResponselang = JSONObject(result)
        val jsonResponselocat = JSONObject(jsonResponselang.getString("locale"))
        Util.saveStringbyKey(
            this,
            jsonResponselang.getString("checksum"),
            "checksum"
        )
        writer.Storelanguage(jsonResponselocat)
        Util.saveStringbyKey(this, strcode, "SelectedLang")
    }

    private fun proceed() {
        try {
            // Finishing after the start removes this screen from the back stack.
            val intent = Intent(baseContext, SignInActivity::class.java)
            startActivity(intent)

            finish()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

    }

    private fun openMainctivity() {
        try {
            // The isFinishing check keeps a second dashboard from being started if the activity is
            // already closing.
            if (!isFinishing) {
                val intent = Intent(baseContext, DashboardActivity::class.java)
                // NEW_TASK together with CLEAR_TASK drops the whole existing task, so the
                // dashboard becomes its root.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)

                finish()
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

    }

    override fun onResume() {
        super.onResume()
        // A new receiver is created on each resume, and onPause unregisters it, so the pair must
        // stay matched.
        registrerBrodcast()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(myBroadcastReceiver)
    }

    /**
     * Registers the receiver for the end point search service.
     */
    fun registrerBrodcast() {
        myBroadcastReceiver = MyBroadcastReceiver()
        val intentFilter = IntentFilter(EndPointSelectService.ACTION_MyIntentService)
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        // From Android 13 a dynamically registered receiver needs an export flag. Older versions
        // instead limit senders to holders of the named permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(
                myBroadcastReceiver,
                intentFilter,
                packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION",
                null
            )
        }
    }

    /**
     * Requests the language list. onPreExecute shows progress on the main thread, and
     * doInBackground posts the version, platform, base path and os fields.
     */
    inner class GetLangList : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Util.showProgress(this@SelectLangActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val apiUtils = ApiUtils()
            val formBuilder = FormBody.Builder()
                .add("cv", Util.getVersion(this@SelectLangActivity))
                .add("platform", "android")
                .add("base", objapi.basepath)
                .add("os", "android")

            var result: String
            try {
                // Parsing also runs here on the background thread. Any exception from the request
                // or the parse yields "".
                result = apiUtils.getLocate(objapi.langApiUrl, formBuilder)
                parseLangJson(result)
            } catch (ex: java.lang.Exception) {
                result = ""
            }

            return result

        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            Util.hideProgress()
            // an empty result means the current base path failed, so search for another one
            if (result == "") {
                val intentMyIntentService =
                    Intent(this@SelectLangActivity, EndPointSelectService::class.java)
                this@SelectLangActivity.startService(intentMyIntentService)
            } else {
                loadlist()
            }
        }
    }

    /**
     * Downloads the strings for strcode, which the click handler set before executing this task.
     */
    inner class GetLangLocales : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Util.showProgress(this@SelectLangActivity)
        }

        override fun doInBackground(vararg params: String): String {
            val apiUtils = ApiUtils()
            val formBuilder = FormBody.Builder()
                .add("cv", Util.getVersion(this@SelectLangActivity))
                .add("platform", "android")
                .add("os", "android")
                .add("base", objapi.basepath)
                .add("lang", strcode)

            var result: String
            try {
                result = apiUtils.getLocate(objapi.getLocateApiUrl, formBuilder)
                parseLocateJson(result)
            } catch (ex: java.lang.Exception) {
                result = ""
            }

            return result

        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            Util.hideProgress()
            // An empty result means the request or storage failed. The progress is hidden and the
            // user stays on the list to try again.
            if (result != "") {
                if (isDashboard) {
                    openMainctivity()
                } else
                    proceed()

            }
        }
    }

    /**
     * Acts on the status string in EXTRA_KEY_OUT. A null status compares unequal to every value,
     * so it is ignored.
     */
    inner class MyBroadcastReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            var resulturl = intent.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT)

            // The search has begun, so the list progress is replaced by the search dialog showing
            // the total it reports.
            if (resulturl.equals("START", ignoreCase = true)) {
                Util.hideProgress()
                val total = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)

                dialog.updatemessage(total)
                dialog.show()

            } else if (resulturl.equals("STOP", ignoreCase = true)) {

                resulturl = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_URL)
                val intentMyIntentService =
                    Intent(this@SelectLangActivity, EndPointSelectService::class.java)
                this@SelectLangActivity.stopService(intentMyIntentService)
                // The found URL is stored as "Basepath" and the service is stopped, then the
                // language list is requested again.
                Util.saveStringbyKey(applicationContext, resulturl, "Basepath")

                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                GetLangList().execute()

            } else if (resulturl.equals("UPDATE", ignoreCase = true)) {
                val total = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                if (dialog != null) {
                    dialog.updatemessage("" + total)
                }
            } else if (resulturl.equals("NuN", ignoreCase = true)) {
                if (dialog != null && dialog.isShowing) {
                    dialog.dismiss()
                }
                val intentMyIntentService =
                    Intent(this@SelectLangActivity, EndPointSelectService::class.java)
                this@SelectLangActivity.stopService(intentMyIntentService)
                val dialog = ConnectFail(this@SelectLangActivity)
                dialog.show()

            }
        }
    }

}
