/*
 * Lets the user pick a product and a payment method from two lists passed in through the launching
 * intent, then sends the choice, together with stored credentials and device details, to a payment
 * endpoint from a background task. If the JSON reply's Message is Success, the returned PayAt
 * address opens in a browser and the screen closes; any other Message is shown in a dialog. An
 * empty reply starts EndPointSelectService instead. Its broadcasts drive a progress dialog and, on
 * STOP, save a new base path and repeat the payment request. The receiver is registered in
 * onResume and unregistered in onPause.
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
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.renlano.main.adapter.PayListAdapter
import com.renlano.main.adapter.PayMethodListAdapter
import com.renlano.main.dialog.BaselinkSearcherDialog
import com.renlano.main.dialog.ConnectFail
import com.renlano.main.dialog.OkDialog
import com.renlano.main.model.payment
import com.renlano.main.model.products
import com.renlano.main.utils.ApiUtils
import com.renlano.main.utils.Apis
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import kotlinx.android.synthetic.main.activity_selectplan.*
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject

/**
 * Every lateinit field is assigned only when the BUNDLE extra is present in onCreate.
 */
class Selectplanctivity : AppCompatActivity() {
    lateinit var util: Util
    lateinit var objapi: Apis
    lateinit var writer : LangReader
    lateinit var adapter: PayListAdapter
    lateinit var methodAdapter : PayMethodListAdapter
    /**
     * Path fragment appended to objapi.payurlUrl; it stays empty until a payment row is tapped,
     * and while it is empty btn_next does nothing.
     */
    lateinit var payurl: String
    /**
     * Starts as "5" in onCreate, so only the payment method has to be chosen before the button
     * acts.
     */
    lateinit var productid : String
    lateinit var dialog: BaselinkSearcherDialog
    lateinit var productsList : ArrayList<products>
    lateinit var paymentsList : ArrayList<payment>
    lateinit var myBroadcastReceiver: MyBroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_selectplan)
        var bundle = intent.getBundleExtra("BUNDLE")
        // Without the BUNDLE extra none of the fields, views or listeners below are set up.
        if (bundle != null)
        {
            payurl = ""
            productid = "5"
            // Unchecked casts: the caller must put ArrayLists of these model types under the keys
            // "products" and "payments".
            productsList = bundle.getSerializable("products") as ArrayList<products>
            paymentsList = bundle.getSerializable("payments") as ArrayList<payment>
            initControl()
            initViews()
            initEvents()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun initControl()
    {
        writer = LangReader(this)
        util = Util(this)
        objapi = Apis(this)
        dialog = BaselinkSearcherDialog(this)
    }

    private fun initViews() {
        setSupportActionBar(toolbar_selectplan)
        supportActionBar!!.title = writer.readStringbyKey("payment.title")
        val title = supportActionBar!!.title
        val spannableString = SpannableString(title)
        // Wraps the whole title in one span from 0 to its length so every character is drawn
        // black.
        spannableString.setSpan(ForegroundColorSpan(Color.BLACK), 0, spannableString.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        supportActionBar!!.title = spannableString
        txtback.text = writer.readStringbyKey("generic.back")
        // Init Footer
        val footer = layoutInflater.inflate(R.layout.listfooter, list, false) as ViewGroup
        list.addFooterView(footer)
        // Init Adapter PayListAdapter
        adapter = PayListAdapter(this,productsList)
        list.adapter = adapter
        //Init Adapter PayMethodListAdapter
        methodAdapter = PayMethodListAdapter(this,paymentsList)
        list2.adapter = methodAdapter
        // Gives list2 the full height of its rows so it shows every payment method without
        // scrolling on its own.
        setDynamicHeight(list2)
        list.setItemChecked(4,true)
    }

    private fun initEvents() {
        txtback.setOnClickListener {
            finish()
        }
        // The footer sits at the position after the last product, so tapping it indexes past
        // productsList, throws, and resets the choice to the default product.
        list.setOnItemClickListener({ adapterView, view, position, id ->
            try {
                productid = productsList[position].id
                Log.i("id",productid)
            }catch (e : Exception)
            {
                productid = "5"
                list.setItemChecked(5,true)
            }
        })
        list2.setOnItemClickListener({ adapterView, view, position, id ->
            try {
                payurl = paymentsList[position].url
                Log.i("pay",payurl)
            }catch (e : Exception)
            {
                // Any failure while reading the tapped row falls back to the first payment
                // method's url and marks row 0 as checked.
                payurl = paymentsList[0].url
                list2.setItemChecked(0,true)
            }
        })
        btn_next.text = writer.readStringbyKey("payment.button")
        btn_next.setOnClickListener(View.OnClickListener {

            // Both values must be non-empty; because productid has a default, in practice this
            // waits for a payment method.
            if (productid != "" && payurl != "")
            {
                if (util.isNetworkAvailable())
                {
                    PaymentTask().execute()
                }
                else
                {
                    OkDialog(this,writer.readStringbyKey("nointernet.title"), 1).show()
                }
            }
        })
    }

    inner class PaymentTask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Util.showProgress(this@Selectplanctivity)
        }

        /**
         * Runs off the main thread and builds a form from the saved email, password and language
         * plus the current product, base path and app version.
         */
        override fun doInBackground(vararg params: String?): String {
            val util = ApiUtils()
            var resbody = ""
            var requstbody = FormBody.Builder()
                .add("email",Util.readStringbyKey(this@Selectplanctivity.applicationContext,"email"))
                .add("hpassword",Util.readStringbyKey(this@Selectplanctivity.applicationContext,"password"))
                .add("productid",productid)
                    .add("base",objapi.basepath)
                    .add("cv",Util.getVersion(this@Selectplanctivity))
                    .add("platform","android")
                    .add("os","android")
                    .add("lang",Util.readStringbyKey(this@Selectplanctivity,"SelectedLang"))
            // A network exception leaves resbody empty, so onPostExecute treats it the same as an
            // empty reply.
            try {
                    resbody = util.getLocate(objapi.payurlUrl+payurl,requstbody)
            }
            catch (e: Exception)
            {

            }
            return resbody
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            Util.hideProgress()
            // An empty result starts the endpoint search service instead of showing an error; the
            // receiver below retries the request when the search finishes.
            if (result == "")
            {
                val intentMyIntentService = Intent(this@Selectplanctivity, EndPointSelectService::class.java)
                startService(intentMyIntentService)
            }
            else {
                try {
                    parsePaymentJson(result)
                } catch (e: JSONException) {
                    OkDialog(this@Selectplanctivity, writer.readStringbyKey("generic.nodata"), 1).show()
                }
            }
        }

    }

    private fun parsePaymentJson(result: String) {
        Log.i("here","$result")
        var data = JSONObject(result);
        // For example, {"Message":"Success","PayAt":"x"} calls proceed("x"), while
        // {"Message":"Expired"} shows "Expired" in an OkDialog.
        if (data.getString("Message") == "Success")
        {
            proceed(data.getString("PayAt").toString())
        }
        else
        {
            OkDialog(this, data.getString("Message"), 1).show()
        }
    }

    private fun proceed(url: String) {
        try {
            // The browser flag is saved before the browser is launched, and finish removes this
            // screen so returning from the browser does not land back here.
            runOnUiThread({
                Util.savefrombrowser(this@Selectplanctivity,true)
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(browserIntent)
                finish()
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setDynamicHeight(listView: ListView) {

        // With no adapter set, the method returns without touching the layout params.
        val mListAdapter = listView.adapter ?: return
        var height = 0
        val desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.UNSPECIFIED)
        val mView = listView
        for (i in 0 until mListAdapter.count) {
            val listItem = mListAdapter.getView(i, null, mView)
            listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
            height += listItem.measuredHeight
        }
        val params = mView.layoutParams
        // Adds one divider between each pair of rows; for example, three rows of 120 px with a 2
        // px divider give 360 + 2*2 = 364.
        params.height = height + mView.dividerHeight * (mListAdapter.count - 1)
        mView.layoutParams = params
        mView.requestLayout()
    }

    override fun onResume() {
        super.onResume()
        registrerBrodcast()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(myBroadcastReceiver);
    }

    fun  registrerBrodcast()
    {
        // A new receiver is created on every resume, so the instance unregistered in onPause is
        // always the one most recently registered.
        myBroadcastReceiver = MyBroadcastReceiver()
        var filter = IntentFilter(EndPointSelectService.ACTION_MyIntentService)
        filter.addCategory(Intent.CATEGORY_DEFAULT)
        Util.registerOwnReceiver(this, myBroadcastReceiver, filter)
    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val result = intent.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT);
            // Status strings are compared ignoring case, so "start" and "START" are handled alike.
            if ("START".equals(result,true))
            {
                var total = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                dialog.updatemessage(total)
                dialog.show()
            }else if ("STOP".equals(result,true)){
                // STOP carries the chosen base URL, which is saved under "Basepath" before the
                // service is stopped and the payment request is sent again.
                var resulturl = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_URL)
                val intentMyIntentService = Intent(this@Selectplanctivity, EndPointSelectService::class.java)
                stopService(intentMyIntentService)
                Util.saveStringbyKey(this@Selectplanctivity.applicationContext,resulturl,"Basepath")
                if (dialog.isShowing())
                    dialog.dismiss()
                // The request is sent again without checking the network, unlike the button
                // handler.
                PaymentTask().execute()
            }else if ("UPDATE".equals(result,true))
            {
                var total = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                // UPDATE only refreshes the dialog text with the latest total and does not show or
                // hide the dialog.
                dialog.updatemessage("${total}")
            }else if ("NuN".equals(result,true))
            {
                if (dialog.isShowing())
                    dialog.dismiss()
                val intentMyIntentService = Intent(this@Selectplanctivity, EndPointSelectService::class.java)
                stopService(intentMyIntentService)
                val fail = ConnectFail(this@Selectplanctivity)
                fail.show()
            }
        }

    }
}
