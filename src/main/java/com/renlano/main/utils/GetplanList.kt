/*
 * Fetches the available payment methods and subscription products from the server and opens
 * Selectplanctivity with them. startCall creates objapi and then runs GetPaymentTask, whose
 * doInBackground posts a form, parses the reply into the three shared lists and returns the raw
 * text. onPostExecute, on the UI thread, either starts EndPointSelectService when the result is
 * empty or calls proceed to pass the lists on.
 */
package com.renlano.main.utils

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import com.renlano.main.EndPointSelectService
import com.renlano.main.Selectplanctivity
import com.renlano.main.model.payment
import com.renlano.main.model.products
import okhttp3.FormBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * islimitact decides whether the hosting activity is finished after it navigates away or after the
 * request fails.
 */
class GetplanList(internal var activity: Activity, internal var islimitact: Boolean) {

    lateinit var objapi: Apis
    lateinit var productsList: java.util.ArrayList<products>
    lateinit var paymentsList: java.util.ArrayList<payment>
    lateinit var paykey: ArrayList<String>

    init {
        productsList = ArrayList()
        paymentsList = ArrayList()
        paykey = ArrayList()
    }

    /**
     * objapi must be assigned before execute, because doInBackground reads its basepath and
     * productUrl.
     */
    fun startCall(){
        objapi = Apis(activity)
        GetPaymentTask().execute()
    }

    /**
     * Expects an object whose "payment-methods" entry holds one object per method name, and a
     * "products" array; any parse error is swallowed and the lists keep whatever was added before
     * it.
     */
    private fun parseLocateJson(result: String) {

        try {
            val jsonResponselang = JSONObject(result)
            val jsonResponseData = JSONObject(jsonResponselang.getString("payment-methods"))

            // All three lists are cleared so that a repeated call does not add entries twice.
            paymentsList.clear()
            productsList.clear()
            paykey.clear()

            val keyspub = jsonResponseData.keys()

            while (keyspub.hasNext()) {
                val keypub = keyspub.next()
                paykey.add(keypub)
            }


            val size = paykey.size
            for (i in 0 until size) {

                val strkey = paykey[i]
                val jsonResponpayitem = JSONObject(jsonResponseData.getString(strkey))


                val desc = jsonResponpayitem.getString("desc")
                val url = jsonResponpayitem.getString("url")
                val logo = jsonResponpayitem.getString("logofile")
                val enabled = jsonResponpayitem.getString("enabled")
                 // The comparison ignores case, so "TRUE" counts as enabled; methods with any
                 // other value are left out.
                 if(enabled.equals("true", true)){
                     val objPayment  = payment(desc,logo,url,enabled)
                     paymentsList.add(objPayment)

                 }
                }

            val productArray: JSONArray = jsonResponselang.getJSONArray("products")
            for (i in 0 until productArray.length()) {

                val objproduct = productArray.getJSONObject(i)
                val ID = objproduct.getString("ID")
                val Description = objproduct.getString("Description")
                val TimePeriod = objproduct.getString("TimePeriod")
                val Price = objproduct.getString("Price")

                val objProducts  =products(ID,Description,TimePeriod,Price)
                productsList.add(objProducts)
            }


        } catch (e: Exception) {


        }

    }

    inner class GetPaymentTask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()
            Util.showProgress(activity)

        }

    override fun doInBackground(vararg prm: String): String {
        val util = ApiUtils()


        var result: String
        val formBuilder = FormBody.Builder()
            .add("cv", Util.getVersion(activity))
            .add("uid", Util.readStringbyKey(activity,"uid"))
            .add("base", objapi.basepath)
            .add("platform", "android")
            .add("os", "android")
            .add("lang", Util.readStringbyKey(activity,"SelectedLang"))

        try {
            result = util.getLocate(objapi.productUrl, formBuilder)
            parseLocateJson(result)

            return result
        } catch (exception: Exception) {
            // parseLocateJson catches its own errors, so only a failing request gives the empty
            // string here.
            return ""
        }
    }

    override fun onPostExecute(result: String) {
        super.onPostExecute(result)
        Util.hideProgress()
        // An empty result is taken as failure.
        if (result == "") {
            val intentMyIntentService = Intent(activity, EndPointSelectService::class.java)
            activity.startService(intentMyIntentService)
            if(islimitact){
                activity.finish()
            }
        } else {
            // Navigation happens only when more than one enabled method was parsed; with zero or
            // one method nothing follows after the progress indicator is hidden.
            if(paymentsList.size>1){
                proceed()
            }

        }
    }
}
    private fun proceed(){
       try{

           val intent = Intent(activity, Selectplanctivity::class.java)
           val args = Bundle()
           args.putSerializable("payments",paymentsList)
           args.putSerializable("products",productsList)
           intent.putExtra("BUNDLE", args)
           activity.startActivity(intent)
           if(islimitact){activity.finish()}


       }catch (e:Exception){
           e.printStackTrace()
       }

    }

}
