/*
 * Keeps a proxy connection alive in the background by pinging it, switching servers when it stops
 * answering, and re-checking the account every hour. When created, the service binds to the
 * Shadowsocks service through `connection`, starts a 10-second ping loop on a `Handler` and starts
 * an hourly login `Timer`. When a ping fails, `startProcess` loads the server list for the
 * connected country, `startsearching` and `startcall` pick a server and write a profile, and each
 * later move to state 2 runs `GetPing`. A pong leads to `GetAuth`, whose reply sets the real port
 * and password and ends the search. The flags `isfailed`, `istestPing` and `oneRequest` and the
 * stored searching flag `Util.readSerchingBG` control which of these paths may run.
 */
package com.renlano.main

import android.app.Service
import android.app.backup.BackupManager
import android.content.Intent
import android.os.AsyncTask
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.support.v7.preference.PreferenceDataStore
import android.text.format.DateUtils
import com.renlano.main.aidl.IShadowsocksService
import com.renlano.main.aidl.IShadowsocksServiceCallback
import com.renlano.main.bg.Executable
import com.renlano.main.database.Profile
import com.renlano.main.database.ProfileManager
import com.renlano.main.model.ServerSort
import com.renlano.main.preference.DataStore
import com.renlano.main.preference.OnPreferenceDataStoreChangeListener
import com.renlano.main.utils.ApiUtils
import com.renlano.main.utils.Apis
import com.renlano.main.utils.Key
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import java.io.IOException
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.zip.CRC32
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class BackgroudConfigService : Service(), ShadowsocksConnection.Interface, OnPreferenceDataStoreChangeListener {

    /**
     * Supplies the localized failure texts shown when no server is left to try.
     */
    lateinit var writer: LangReader
    lateinit var ip: String
    private var Port: Int = 0
    lateinit var pass: String
    var selectedCountry = ""
    var selectedFlag = ""
    var handler: Handler? = null
    var runnable: Runnable? = null
    lateinit var serverSortObj: ServerSort
    /**
     * Set when a background ping fails and cleared only after a successful auth; while set,
     * further ping failures do not restart the search and the hourly login is skipped.
     */
    var isfailed = false
    /**
     * Index in `data` of the server most recently tried, so a failure removes or expands the right
     * entry.
     */
    var lastindex: Int = 0
    /**
     * Last state reported by the Shadowsocks service; the ping, search and login steps act only
     * while it is 2.
     */
    var state = 0
    private val mBinder = LocalBinder()
    lateinit var util: Util
    /**
     * Interval in milliseconds between ping checks, used both for the first post and for each
     * repost.
     */
    var delay: Long = 10000L
    var myTimer = Timer()
    /**
     * Candidate servers for the current search; entries are removed or replaced as they fail.
     */
    var data = ArrayList<ServerSort.ServerModel>()
    lateinit var objapi: Apis
    /**
     * `min` and `max` bound the random draw in `startsearching` to 1..99 inclusive.
     */
    var min = 1
    var max = 99
    var randomnumber = Random()
    /**
     * Set while a server search is running, so a move to state 2 triggers `GetPing` for the newly
     * chosen server.
     */
    var istestPing = false
    /**
     * Keeps `checkPing` from sending a second request while one is still pending.
     */
    var oneRequest = false


    /**
     * Hands local clients the service object itself, not an IPC proxy.
     */
    inner class LocalBinder : Binder() {
        internal val service: BackgroudConfigService
            get() = this@BackgroudConfigService
    }

    override fun onBind(intent: Intent): IBinder? {
        return mBinder
    }

    /**
     * The server data is loaded before anything else, because `startProcess` can run from the
     * first ping and reads `serverSortObj`.
     */
    override fun onCreate() {
        serverSortObj = ServerSort()
        loaddata()
        writer = LangReader(this)
        util = Util(this@BackgroudConfigService)
        objapi = Apis(this)
        try {


            // The connect call is posted to the application's main handler, not run inline.
            App.app.handler.post { connection.connect() }
            DataStore.publicStore.registerChangeListener(this)
            connection.setListeningForBandwidth(true)

            configstuff()

            // The runnable reschedules itself after each run; once `calDCall` sets `handler` to
            // null, the null check inside the runnable stops the loop.
            if(handler==null) {
                handler = Handler()
                handler!!.postDelayed(object : Runnable {
                    override fun run() {

                        if (util != null) {
                            if (util.isNetworkAvailable()) {
                                if (state == 2) {
                                    checkPing()
                                }
                            }
                        }
                        // The runnable keeps a reference to itself, so each run can post itself
                        // again through `handler`.
                        runnable = this
                        if (handler != null) {

                            handler!!.postDelayed(runnable, delay)//checking Ping of current connection every delay milliseconds

                        }
                    }

                }, delay)
            }



        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        calDCall()
    }

    /**
     * Releases everything `onCreate` set up: the hourly timer, the ping loop, the bandwidth
     * listener, the preference listener and the service connection. It also clears every pending
     * callback on the application's shared handler. Each step runs inside one try block, so an
     * exception skips the steps after it.
     */
    fun calDCall() {
        try {
            myTimer.cancel()
            if (handler != null) {
                handler!!.removeCallbacksAndMessages(null)
                handler = null
            }
            connection.setListeningForBandwidth(false)
            DataStore.publicStore.unregisterChangeListener(this)
            connection.disconnect()
            BackupManager(this).dataChanged()
            App.app.handler.removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Created lazily; only state changes are acted on, and they are moved onto the main handler
     * before `changeState` runs.
     */
    override val serviceCallback: IShadowsocksServiceCallback.Stub by lazy {
        object : IShadowsocksServiceCallback.Stub() {
            override fun stateChanged(state: Int, profileName: String?, msg: String?) {
                App.app.handler.post { changeState(state, msg, false) }
            }

            override fun trafficUpdated(profileId: Int, txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long) {

            }

            override fun trafficPersisted(profileId: Int) {

            }
        }
    }

    override fun getListenForDeath(): Boolean {
        return true
    }

    override fun onServiceConnected(service: IShadowsocksService) {
        changeState(service.state)

    }

    override fun onServiceDisconnected() {
        changeState(0)
    }

    /**
     * If the remote service dies, the connection is rebuilt on the main handler: disconnect, kill
     * the native executables, then connect again.
     */
    override fun binderDied() {
        try {
            App.app.handler.post {
                connection.disconnect()
                Executable.killAll()
                connection.connect()
            }

        } catch (e: Exception) {

        }

    }

    /**
     * Records the new state and, while a search is running and the stored searching flag is still
     * set, pings the server just connected to. Every state change is also passed to
     * `stateListener`.
     */
    fun changeState(state: Int, msg: String? = null, animate: Boolean = false) {

        this.state = state
        if (state == 2) {
            if (istestPing) {
                if(Util.readSerchingBG(this)) {
                    GetPing()
                }
            }
        }

        // `stateListener` is a static hook, so any object that sets it gets every state change
        // from this service.
        stateListener?.invoke(state)
    }

    override fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String?) {


        // A change of service mode needs a fresh binding, so the connection is dropped and
        // rebuilt.
        if (key == "serviceMode") {
            App.app.handler.post {
                connection.disconnect()
                connection.connect()
            }
        }
    }

    companion object {
        private val TAG = "BackgroudConfigService"
        var stateListener: ((Int) -> Unit)? = null
    }



    /**
     * Runs on each ping tick. A failed request with the network up starts a server search, unless
     * a search has already failed and is still going. `oneRequest` is cleared when a response
     * arrives, so the next tick can ping again.
     */
    fun checkPing() {
        if(!oneRequest) {
            oneRequest = true
            if (state == 2) {
                val client = OkHttpClient()
                val request = Request.Builder()
                        .url(Key.URLping + Util.readStringbyKey(this, "token2"))
                        .build()



                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call?, e: IOException?) {
                        if (util.isNetworkAvailable()) {
                            if (!isfailed)
                                startProcess()
                        }
                    }

                    override fun onResponse(call: Call?, response: Response) {
                        if (response.isSuccessful) {
                            try {
                                val body = response.body()!!.string()
                                val jsonResponse = JSONObject(body)
                                if (jsonResponse.getString("Message").equals("pong",true)) {
                                    oneRequest = false
                                }
                            } catch (e: Exception) {

                            }

                        }
                        // an answer that is not pong ends this check too, so the next tick pings again
                        oneRequest = false

                    }
                })
            }
        }


    }

    /**
     * The free or premium server list is chosen by the stored account type. The country group
     * chosen is the last one whose name matches the stored connected country, ignoring case; if
     * none matches, `pos` stays 0 and the first group is used.
     */
    fun startProcess(){
        istestPing = true
        isfailed = true
        if (!Util.readType(applicationContext).equals("PREM", ignoreCase = true)) {
            val serverdata = this@BackgroudConfigService.readContrybyServerFree()
            var pos = 0
            for (i in serverdata.indices) {
                val country = serverdata.get(i).country
                if (country.equals(Util.readconnected(applicationContext), ignoreCase = true)) {
                    pos = i

                }
            }

            val itemValue = this@BackgroudConfigService.readConvertedData(serverdata[pos])

            this@BackgroudConfigService.getServerdata(itemValue)


        } else {
            val serverdata = this@BackgroudConfigService.readContrybyServerPrem()
            var pos = 0
            for (i in serverdata.indices) {
                val country = serverdata.get(i).country
                if (country.equals(Util.readconnected(applicationContext), ignoreCase = true)) {
                    pos = i

                }
            }

            val itemValue = this@BackgroudConfigService.readConvertedData(serverdata[pos])

            this@BackgroudConfigService.getServerdata(itemValue)

        }
    }

    /**
     * Every saved profile is deleted first, so the profile created by `startcall` is the only one
     * left. The chosen group's servers are then copied into `data`.
     */
    fun getServerdata(serverArrayList: ArrayList<ServerSort.ServerModel>) {
        Util.saveSerchingBG(this,true)
        val removeallprofilesbeforstart = ProfileManager.getAllProfiles()!!
        var profileCount = removeallprofilesbeforstart.size

        for (i1 in 0 until profileCount) {
            ProfileManager.delProfile(removeallprofilesbeforstart.get(i1).id)
        }

        data.clear()

        var serverCount = serverArrayList.size


        for (i in 0 until serverCount) {
            val serverItem = serverArrayList.get(i)
            data.add(serverItem)

        }
        startsearching()
    }

    /**
     * A number from 1 to 99 is drawn, and the first server whose range (rangeMin, rangeMax] holds
     * it is used. Example: with ranges 0–50 and 50–99, a draw of 50 picks index 0 and a draw of 51
     * picks index 1. If no range holds the number, no server is started.
     */
    private fun startsearching() {
        try {
            val number = randomnumber.nextInt(max - min + 1) + min
            var isfound = false
            for (i in data.indices) {
                if(!isfound) {
                    val rangemin = data.get(i).rangeMin
                    val rangemax = data.get(i).rangeMax

                    if(rangemin<number && number<=rangemax){
                        isfound = true
                        startcall(i)
                    }
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getPort(): Int {
        return Port
    }

    fun setPort(Port: Int) {
        this.Port = Port
    }

    /**
     * Builds and saves a profile for `data[index]`, announces it with a `RELOAD` broadcast
     * carrying the list size and country, and then reloads the service. The state change that
     * follows leads back to `changeState` and `GetPing`.
     */
    private fun startcall(index: Int) {
        lastindex = index
        if(data!=null) {
            ip = data.get(index).ip
            Port = data.get(index).port.toInt()
            // Initial password is the hex CRC32 of "ip:port"
            val crc = CRC32()
            crc.update("$ip:$Port".toByteArray(charset("UTF-8")))
            // `%x` gives lowercase hex with no leading zeros, so a CRC value of 255 becomes "ff".
            pass = String.format("%x", crc.value)
            selectedCountry = data.get(index).country
            selectedFlag = data.get(index).flag


            val profile = Profile()
            profile.host = ip
            profile.password = pass
            profile.remotePort = Port
            profile.country= selectedCountry
            profile.flag= selectedFlag

            DataStore.profileId= ProfileManager.createProfile(profile).id

            val intent = Intent("RELOAD")
            intent.putExtra("RELOAD", "update")
            intent.putExtra("size", data.size)
            intent.putExtra("country", selectedCountry)
            sendBroadcast(intent)
            startSS()
        }
    }

    /**
     * Reloads only while state is 2; in any other state the new profile waits for the next start.
     */
    fun startSS() {


        if (state == 2){
            App.app.reloadService()
        }
    }

    /**
     * Tests the server chosen by `startcall`. On failure, a single server with no fallbacks (a
     * `Fallbacks` value of five characters or fewer) ends the search with a stored message, a
     * notification and a `stop` broadcast. Otherwise the failed entry is replaced by its fallbacks
     * or removed, and index 0 of the new list is tried, as long as the search is still flagged.
     */
    fun GetPing() {
        val client = OkHttpClient()
        val request = Request.Builder()
                .url(Key.URLping + Util.readStringbyKey(this, "token2")).build()

        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {

                if (data.size == 1 && data.get(lastindex).Fallbacks.length <= 5) {
                    var message = ""
                    if (selectedCountry.equals("", ignoreCase = true)) {

                        // With no country chosen, the generic failure text is used; otherwise the
                        // country name is put in place of `{0}`.
                        message = writer.readStringbyKey("searchingproxy.failed.text")

                    } else {
                        message =  writer.readStringbyKey("searchingproxy.result.text")
                        message = message.replace("{0}",selectedCountry)
                    }
                    Util.savefailedmsg(this@BackgroudConfigService,message)
                    App.app.showUpperNotification()
                    val intent = Intent("RELOAD")
                    intent.putExtra("RELOAD", "stop")
                    intent.putExtra("msg", ""+message)
                    sendBroadcast(intent)
                    // We only have one element, no fallbacks

                    //show failed message
                } else if (data.size <= 1 && data.get(lastindex).Fallbacks.length <= 5){
                    var message = ""
                    if (selectedCountry.equals("", ignoreCase = true)) {

                        message = writer.readStringbyKey("searchingproxy.failed.text")

                    } else {
                        message =  writer.readStringbyKey("searchingproxy.result.text")
                        message = message.replace("{0}",selectedCountry)
                    }
                    Util.savefailedmsg(this@BackgroudConfigService,message)
                    App.app.showUpperNotification()
                } else {
                    // We have multiple elements, try loading fallbacks
                    if (data.get(lastindex).Fallbacks.length > 5) { //if Fallbacks server found
                        // `addFallbacks` returns the list that replaces `data`, so later indexes
                        // refer to the new list.
                        data = serverSortObj.addFallbacks(data, lastindex)
                    } else {
                        data.removeAt(lastindex)
                    }

                    try {
                        // The callback runs on OkHttp's thread, so this short pause does not block
                        // the main thread.
                        Thread.sleep(100)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    if(Util.readSerchingBG(this@BackgroudConfigService)) {
                        startcall(0)

                    }
                }

            }

            // Only a successful response whose JSON `Message` equals "pong", ignoring case, moves
            // on to `GetAuth`. A bad body or a parse error counts as no pong.
            override fun onResponse(call: Call?, response: Response) {
                var pong = false
                if (response.isSuccessful) {
                    try {


                        val body = response.body()!!.string()
                        val jsonResponse = JSONObject(body)
                        if (jsonResponse.getString("Message").equals("pong",true)) {
                            pong = true
                            GetAuth().execute()
                        }

                    } catch (e: Exception) {

                    }

                }
                // any other answer fails this server as no answer does
                if (!pong) onFailure(call, null)

            }
        })
    }

    /**
     * The whole reply is stored under "auth" before it is checked. Only Retcode "10" with Message
     * "success" is accepted. Then the port and password from the reply replace the CRC-based ones,
     * the search flags are cleared, and a new profile is saved. The current per-app proxy and
     * bypass settings are copied into every profile, a `done` broadcast is sent, and the service
     * is reloaded.
     */
    private fun parseLocateJson(result: String) {
        val jsonResponse = JSONObject(result)
        // Any missing key throws `JSONException`, which `GetAuth.onPostExecute` catches, so the
        // search stays flagged as running.
        Util.saveStringbyKey(this@BackgroudConfigService, jsonResponse.toString(), "auth")
        val Retcode = jsonResponse.getString("Retcode")
        if (Retcode.equals("10")) {
            jsonResponse.getString("Data")
            val port = jsonResponse.getString("Port")
            val Message = jsonResponse.getString("Message")
            val Password = jsonResponse.getString("Password")
            if (Message.equals("success", ignoreCase = true)) {

                Port = port.toInt()
                pass = Password
                istestPing = false
                Util.saveSerchingBG(this, false)
                isfailed = false
                oneRequest = false

                val profile = Profile()
                profile.host = ip
                profile.password = pass
                profile.remotePort = Port
                profile.country= selectedCountry
                profile.flag= selectedFlag
                DataStore.profileId = ProfileManager.createProfile(profile).id

                val updateprofiles = ProfileManager.getAllProfiles()

                if (updateprofiles != null) {
                    val profileCount = updateprofiles.size
                    val proxiedAppString = DataStore.individual
                    for (i in 0..profileCount - 1) {
                        val profileservicetobe = updateprofiles.get(i)

                        profileservicetobe.individual = proxiedAppString
                        profileservicetobe.proxyApps = DataStore.proxyApps
                        profileservicetobe.bypass = DataStore.bypass

                        ProfileManager.updateProfile(profileservicetobe)

                    }
                }


                val intent = Intent("RELOAD")
                intent.putExtra("RELOAD", "done")
                sendBroadcast(intent)
                App.app.reloadService()

            }
        }
    }

    /**
     * Returns the country groups built from the free server list.
     */
    fun readContrybyServerFree(): ArrayList<ServerSort.ServerListModel> {
        return serverSortObj.readContrybySERVERS()
    }

    fun readConvertedData(servers: ServerSort.ServerListModel): ArrayList<ServerSort.ServerModel> {
        return servers.serverList
    }

    fun readContrybyServerPrem(): ArrayList<ServerSort.ServerListModel> {
        // Returns the country groups built from the premium server list.
        return serverSortObj.readContrybyPREMIUMSERVERS()
    }



    /**
     * Loads the server JSON into `serverSortObj`; a parse error is only printed, leaving it
     * without loaded servers.
     */
    private fun loaddata() {
        try {
            val obj = Util.readJson()
            serverSortObj.ServerSortStart(obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }






    /**
     * The first run is immediate (delay 0), and later runs come every hour on the timer's own
     * thread. A login check runs only when no search failure is pending, the network is up and
     * state is 2.
     */
    fun configstuff() {
        myTimer.schedule(object : TimerTask() {
            override fun run() {
                if (!isfailed) {
                    try {
                        if (util == null) {
                            util = Util(applicationContext)
                        }
                        if (util.isNetworkAvailable()) {
                            if (state == 2) {

                                GetLogin().execute()

                            }
                        }
                    } catch (e: Exception) {

                    }

                }
            }
        }, 0, DateUtils.HOUR_IN_MILLIS)
    }




    inner class GetLogin : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Posts the stored credentials, app version, platform and chosen language to the login
         * URL. Any exception leaves the result empty, which `onPostExecute` skips.
         */
        override fun doInBackground(vararg param: String): String {

            val util = ApiUtils()
            val formBuilder = FormBody.Builder()
                    .add("email", Util.readStringbyKey(this@BackgroudConfigService, "email"))
                    .add("pass", Util.readStringbyKey(this@BackgroudConfigService, "password"))
                    .add("cv", Util.getVersion(this@BackgroudConfigService))
                    .add("platform", "android")
                    .add("lang2", Util.readStringbyKey(this@BackgroudConfigService, "SelectedLang"))

            var Result = ""
            try {

                Result = util.getLocate(objapi.loginApiUrl, formBuilder)
            } catch (e: Exception) {

            }

            return Result

        }


        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (result != "") {
                try {
                    parseLoginJson(result)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }


        }

    }




    /**
     * The error code is always saved. A nonzero code, or code "0" with status BANNED, CLOSED or
     * BLOCKED, shuts the service down; any other status leaves things as they are.
     */
    private fun parseLoginJson(result: String) {
        val mainObj = JSONObject(result)

        Util.saveStringbyKey(this, mainObj.getString("errorcode"), "errorcode")
        if (mainObj.getString("errorcode").equals("0")) {


            if (mainObj.getString("status").equals("BANNED")) {
                shutdown()
            } else if (mainObj.getString("status").equals("CLOSED")) {
                shutdown()
            } else if (mainObj.getString("status").equals("BLOCKED")) {
                shutdown()
            }

        } else {
            shutdown()
        }
    }

    /**
     * Stops the proxy, blanks every stored account value by saving an empty string, and stops this
     * service, which leads to `onDestroy` and `calDCall`.
     */
    private fun shutdown() {
        App.app.stopService()
        Util.saveStringbyKey(this, "", "email")
        Util.saveStringbyKey(this, "", "password")
        Util.saveStringbyKey(this, "", "premium")
        Util.saveStringbyKey(this, "", "name")
        Util.saveStringbyKey(this, "", "remeberme")
        Util.saveStringbyKey(this, "", "token")
        Util.saveStringbyKey(this, "", "token2")
        Util.saveStringbyKey(this, "", "status")
        Util.saveStringbyKey(this, "", "utctime")
        Util.saveStringbyKey(this, "", "statusdata")

        stopSelf();

    }



    inner class GetAuth : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * Sends the stored token and email to the auth URL; an exception gives an empty result,
         * which `onPostExecute` skips.
         */
        override fun doInBackground(vararg params: String?): String {
            val util = ApiUtils()
            val formBuilder = FormBody.Builder()
                    .add("token", Util.readStringbyKey(this@BackgroudConfigService, "token2"))
                    .add("login", Util.readStringbyKey(this@BackgroudConfigService, "email"))

            var Result = ""
            try {
                Result = util.getLocate(Key.URLAuth, formBuilder)
            } catch (e: Exception) {


            }
            return Result
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            if (result != "") {
                try {
                    parseLocateJson(result)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }


}
