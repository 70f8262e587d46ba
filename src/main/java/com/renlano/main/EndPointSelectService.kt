package com.renlano.main

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.renlano.main.model.EndPointsModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

class EndPointSelectService : Service() {

    internal var isServiceRunning = false

    internal var isfasterfound = false

    /**
     * One Intent is reused for every broadcast. Extras put earlier stay on it, so later broadcasts
     * also carry the earlier total and base values.
     */
    internal var intentResponse = Intent()

    internal var lstEndpointTier0: MutableList<EndPointsModel> = ArrayList()

    internal var lstEndpointTierAll: MutableList<EndPointsModel> = ArrayList()

    internal var loopsize = 5
    internal var endsize = 6

    internal var endpoint = ""

    companion object {
        /**
         * These live in the companion object, so they are shared by every instance of the service.
         */
        internal var totalserver = 0
        internal var current = 0
        /**
         * Receivers must register for this action. EXTRA_KEY_OUT carries START, UPDATE, STOP or
         * NuN.
         */
        val ACTION_MyIntentService = "com.hoxxvpn.main.RESPONSEEndpoint"
        val EXTRA_KEY_OUT = "EXTRA_OUT"
        val EXTRA_BASE_URL = "base"
        val EXTRA_BASE_Total = "total"
    }

    override fun onCreate() {

        try {
            /**
             * reset the state of the previous run
             * */
            isfasterfound = false
            endpoint = ""
            totalserver = 0
            current = 0
            isServiceRunning = true

            /**
             * get All endpoint in list
             * */
            getEndpointData()

            /**
             * set totalserver
             * */
            totalserver = lstEndpointTier0.size + lstEndpointTierAll.size

            /**
             * set running total
             * */
            current = lstEndpointTier0.size


            // All testing starts from onCreate, which Android calls once per service instance.
            // Starting the service again while it runs does not restart the search.
            intentResponse.action = ACTION_MyIntentService
            intentResponse.addCategory(Intent.CATEGORY_DEFAULT)
            intentResponse.putExtra(EXTRA_KEY_OUT, "START")
            // For example, 3 tier0 endpoints and 10 in the other tiers give "Testing 3/13".
            intentResponse.putExtra(EXTRA_BASE_Total, "Testing " + current + "/" + totalserver)
            /**
             * Broadcast the progress
             * */
            sendBroadcast(intentResponse)
            /**
             * Start testing the tier0 endpoints
             * */
            starttestRequest(lstEndpointTier0)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // This stops new pings and new batches from starting. Threads already pinging still run to
        // the end and may broadcast.
        isServiceRunning = false
    }

    /**
     * @desc : get All endpoint in list
     * */
    private fun getEndpointData() {
        // Clearing first keeps a rerun from adding the endpoints twice.
        lstEndpointTier0.clear();
        lstEndpointTierAll.clear();
        val endpointJson: JSONObject
        // Any read or parse failure ends parsing silently. The lists keep whatever was added
        // before the failure.
        try {
            /**
             * load endpoint.json from assets folder
             * */
            endpointJson = JSONObject(loadEndpointFromAsset())

            /**
             * get allkeys in endpointJson Object
             * */
            var iter = endpointJson.keys()
            while (iter.hasNext()) {
                var key = iter.next()
                // Each key's value must be a JSON array of URL strings.
                val jsonResponDetailsServer = JSONArray(endpointJson.getString(key))
                parseEndpoins(key, jsonResponDetailsServer);
            }
        } catch (e: Exception) {
        }

    }

    /**
     * @desc : load endpoint.json from asset
     * @return : content of endpoint.json, or null if it can't be read
     * */
    fun loadEndpointFromAsset(): String? {
        var json: String? = null
        try {
            val inputStream = applicationContext.assets.open("endpoint.json")
            val size = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, charset = charset("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }

        return json
    }

    /**
     * @desc : Parse Endpoints from json and set in global list
     * @param strkey : tier name of the endpoints
     * @param jsonResponDetailsServer : list of endpoint
     * */
    private fun parseEndpoins(strkey: String, jsonResponDetailsServer: JSONArray) {
        try {
            val itemArray = JSONArray(jsonResponDetailsServer.toString())
            val llLength = itemArray.length()
            var endpointModel: EndPointsModel;
            for (i in 0 until llLength) {

                // Keys are matched ignoring case. tier0 is tested first, the listed other tiers
                // are pooled in file order, and any other key is skipped.
                if (strkey.equals("tier0", ignoreCase = true)) {
                    val value = itemArray.getString(i)
                    endpointModel = EndPointsModel(strkey, value)
                    lstEndpointTier0.add(endpointModel)
                } else if (strkey.equals("tier1", ignoreCase = true)) {
                    val value = itemArray.getString(i)
                    endpointModel = EndPointsModel(strkey, value)
                    lstEndpointTierAll.add(endpointModel)
                } else if (strkey.equals("tier2", ignoreCase = true)) {
                    val value = itemArray.getString(i)
                    endpointModel = EndPointsModel(strkey, value)
                    lstEndpointTierAll.add(endpointModel)
                } else if (strkey.equals("tier3", ignoreCase = true)) {
                    val value = itemArray.getString(i)
                    endpointModel = EndPointsModel(strkey, value)
                    lstEndpointTierAll.add(endpointModel)
                } else if (strkey.equals("tier4", ignoreCase = true)) {
                    val value = itemArray.getString(i)
                    endpointModel = EndPointsModel(strkey, value)
                    lstEndpointTierAll.add(endpointModel)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * @desc : Start testing request
     * @warn : must need atleast one endpoint url
     * @param lstEndpointTier : list of endpoints that have atleast one url otherwise we not able to start testing
     * */
    private fun starttestRequest(lstEndpointTier: MutableList<EndPointsModel>?) {
        try {
            if (lstEndpointTier != null) {
                if (isServiceRunning) {
                    for (i in 0 until lstEndpointTier.size) {
                        val strURL = lstEndpointTier.get(i).endpoints
                        langlistRequest(strURL, lstEndpointTier, i)
                    }
                }
            }
        } catch (e: Exception) {
        }

    }

    /**
     * @desc : ping the endpoint and take the first one that answers
     * @param strurl : urls that added in endpoint.json file from assets
     * @param Endpoint : list of endpoints that testing request
     * @param index : index to current endpoint that we are testing
     * */
    fun langlistRequest(strurl: String, Endpoint: List<EndPointsModel>, index: Int) {
        // This is written from inside the thread's lambda, so each call's thread has its own copy.
        var responsecodeLang = 0;
        if (isServiceRunning && !isfasterfound) {

            // Each endpoint is pinged on its own thread, so a whole batch is tested in parallel.
            Thread(Runnable {
                try {

                    // The ping path is appended with no separator, so the stored URL's own ending
                    // decides the final path.
                    val langURL = URL(strurl + "rest/ping")
                    val conn = langURL.openConnection() as HttpURLConnection
                    // The connect and the read are each limited to 2000 ms. A failed connect or
                    // any exception counts as response code 0, i.e. not found.
                    conn.connectTimeout = 2000
                    conn.readTimeout = 2000
                    conn.requestMethod = "GET"

                    responsecodeLang = conn.responseCode
                    conn.disconnect()
                } catch (e: Exception) {
                    responsecodeLang = 0
                }

                if (responsecodeLang == HttpURLConnection.HTTP_OK) {
                    // Several threads may get 200. Only the first to find endpoint still empty
                    // claims it under the lock and broadcasts STOP; onCreate resets endpoint for
                    // each run.
                    if (synchronized(this) { endpoint.equals("").also { if (it) endpoint = strurl } }) {
                        isfasterfound = true
                        endpoint = strurl
                        /**
                         * if server url is found then we are set base url here
                         * */
                        intentResponse.action = ACTION_MyIntentService
                        intentResponse.addCategory(Intent.CATEGORY_DEFAULT)
                        intentResponse.putExtra(EXTRA_KEY_OUT, "STOP")
                        intentResponse.putExtra(EXTRA_BASE_URL, strurl)
                        /**
                         * Broadcast the found endpoint
                         * */
                        sendBroadcast(intentResponse)
                    }
                } else {
                    // Only the thread for the last endpoint in the batch moves on to the next
                    // batch, and only if its own ping failed. It waits 1000 ms first so that
                    // slower pings in the same batch can still succeed.
                    if (Endpoint.size - 1 == index) {
                        try {
                            Thread.sleep(1000)
                        } catch (e: InterruptedException) {
                            e.printStackTrace()
                        }

                        if (!isfasterfound) {
                            // The list is emptied before testnewlist refills it from index 0, so
                            // the next batch holds only new endpoints.
                            lstEndpointTier0.clear()
                            try {
                                if (isServiceRunning) {
                                    testnewlist()
                                }
                            } catch (e: Exception) {
                                /**
                                 * if server url not found then we are pass null responce here
                                 * */

                                intentResponse.action = ACTION_MyIntentService
                                intentResponse.addCategory(Intent.CATEGORY_DEFAULT)
                                intentResponse.putExtra(EXTRA_KEY_OUT, "NuN")
                                /**
                                 * Broadcast that no endpoint was found
                                 * */
                                sendBroadcast(intentResponse)
                            }

                        }
                    }
                }
            }).start()
        }
    }

    /**
     * @desc : move the next endpoints from lstEndpointTierAll into the test list and test them
     * @return : broadcasts UPDATE with the progress, or NuN when too few endpoints are left
     * */
    private fun testnewlist() {

        // With exactly endsize (6) endpoints left, all are moved into the test list. With at least
        // loopsize (5), part of the pool is moved. With fewer than 5, the search ends with NuN.
        if (lstEndpointTierAll.size == endsize) {
            for (i in 0 until lstEndpointTierAll.size) {

                if (lstEndpointTierAll.size > 0) {
                    lstEndpointTier0.add(i, lstEndpointTierAll[0])
                    lstEndpointTierAll.removeAt(0)
                }
            }
            // tier0 was cleared first, so this adds only the new batch's size to the progress
            // count.
            current += lstEndpointTier0.size;
            intentResponse.action = ACTION_MyIntentService
            intentResponse.addCategory(Intent.CATEGORY_DEFAULT)
            intentResponse.putExtra(EXTRA_KEY_OUT, "UPDATE")
            intentResponse.putExtra(EXTRA_BASE_Total, "Testing " + current + "/" + totalserver)
            /**
             * Broadcast the progress
             * */
            sendBroadcast(intentResponse)

            starttestRequest(lstEndpointTier0)
        } else if (lstEndpointTierAll.size >= loopsize) {
            for (i in 0 until 4) {
                if (lstEndpointTierAll.size > 0) {
                    lstEndpointTier0.add(i, lstEndpointTierAll[0])
                    lstEndpointTierAll.removeAt(0)
                }
            }
            current += lstEndpointTier0.size;
            intentResponse.action = ACTION_MyIntentService
            intentResponse.addCategory(Intent.CATEGORY_DEFAULT)
            intentResponse.putExtra(EXTRA_KEY_OUT, "UPDATE")
            intentResponse.putExtra(EXTRA_BASE_Total, "Testing " + current + "/" + totalserver)
            /**
             * Broadcast the progress
             * */
            sendBroadcast(intentResponse)
            starttestRequest(lstEndpointTier0)
        } else {
            intentResponse.action = ACTION_MyIntentService
            intentResponse.addCategory(Intent.CATEGORY_DEFAULT)
            intentResponse.putExtra(EXTRA_KEY_OUT, "NuN")
            /**
             * Broadcast that no endpoint was found
             * */
            sendBroadcast(intentResponse)
        }

    }
}
