/*
 * Runs the dashboard screen. It swaps MainFragment and AdvanceFragment in one container, binds
 * BackgroudConfigService to search a country's servers, and follows that search through "RELOAD"
 * broadcasts that drive a progress dialog. A connect request made before the binding completes is
 * kept in pending and replayed once the service connects. Connection state is stored through Util
 * and pushed to the single listener set by setFragmentRefreshListenerfree. onDestroy releases the
 * static listener, receiver and binding that onCreate set up.
 */
package com.renlano.main

import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.AsyncTask
import android.os.Bundle
import android.os.IBinder
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.ListView
import com.renlano.main.dialog.CustomDcDialog
import com.renlano.main.dialog.OkDialog
import com.renlano.main.dialog.ServerConnectDialog
import com.renlano.main.dialog.ServerDCDialog
import com.renlano.main.model.ServerSort
import com.renlano.main.preference.DataStore
import com.renlano.main.utils.BrowserCall
import com.renlano.main.utils.GetplanList
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

/**
 * Hosts MainFragment and AdvanceFragment, and joins them to BackgroudConfigService, which runs the
 * connect flow, and to the VPN service started through App.
 */
class DashboardActivity : AppCompatActivity() {

    /**
     * Receives each connected or disconnected change this activity decides on. Only one listener
     * is held at a time, and a new one replaces the old.
     */
    interface FragmentRefreshListener {
        fun onupdate(Isconnected: Boolean)
    }

    lateinit var writer: LangReader
    private var refreshListener: FragmentRefreshListener? = null
    /**
     * Created with the activity and added in onCreate. AdvanceFragment is made only on the first
     * displayAdvance.
     */
    private val mainFragment = MainFragment()
    private var advanceFragment: AdvanceFragment? = null
    private var bgService: BackgroudConfigService? = null
    /**
     * A server list waiting for the binding. It is set only while bgService is still null.
     */
    private var pending: ArrayList<ServerSort.ServerModel>? = null
    private var connectDialog: ServerConnectDialog? = null
    /**
     * Counts the "update" broadcasts since the last getServerdata and is shown as progress in the
     * dialog.
     */
    private var tried = 0

    private val bgConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            bgService = (binder as BackgroudConfigService.LocalBinder).service
            // Replays a connect request made before binding finished, then clears it so it runs
            // only once.
            pending?.let { startConnect(it) }
            pending = null
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // With bgService null, a later getServerdata waits in pending again.
            bgService = null
        }
    }

    private val reloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The "RELOAD" extra names the step of the server search: one more server tried, a
            // final failure, or success.
            when (intent.getStringExtra("RELOAD")) {
                "update" -> {
                    tried++
                    connectDialog?.setCountry(intent.getStringExtra("country") ?: "")
                    // The total is never shown below the tries so far. With size 3 and a fourth
                    // update, the dialog shows 4 of 4.
                    connectDialog?.setTotlal(Math.max(intent.getIntExtra("size", 0), tried))
                    connectDialog?.update(tried)
                }
                "stop" -> {
                    connectDialog?.dismiss()
                    // Clears the search flag before showing the failure message. The message comes
                    // from the broadcast, or is empty if the broadcast has none.
                    Util.saveSerchingDC(this@DashboardActivity, false)
                    CustomDcDialog(this@DashboardActivity, intent.getStringExtra("msg") ?: "",
                            writer.readStringbyKey("generic.ok")).show()
                }
                "done" -> {
                    connectDialog?.dismiss()
                    Util.saveSerchingDC(this@DashboardActivity, false)
                    // Stores the country the service chose. It is empty if the service is not
                    // bound.
                    Util.saveconnected(this@DashboardActivity, bgService?.selectedCountry ?: "")
                    Util.savestate(this@DashboardActivity, true)
                    refreshListener?.onupdate(true)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        writer = LangReader(this)
        supportFragmentManager.beginTransaction().add(R.id.container, mainFragment).commit()
        Util.registerOwnReceiver(this, reloadReceiver, IntentFilter("RELOAD"))
        // State 2 counts as connected and any other value as not. Changes are ignored while
        // Util.readSerchingBG is true.
        BackgroudConfigService.stateListener = { state ->
            if (!Util.readSerchingBG(this)) {
                Util.savestate(this, state == 2)
                refreshListener?.onupdate(state == 2)
            }
        }
        // BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while this
        // binding lasts.
        bindService(Intent(this, BackgroudConfigService::class.java), bgConnection, Context.BIND_AUTO_CREATE)
        askRating()
    }

    override fun onDestroy() {
        // Cleared first so the static listener stops pointing at this destroyed activity.
        BackgroudConfigService.stateListener = null
        refreshListener = null
        unregisterReceiver(reloadReceiver)
        unbindService(bgConnection)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back first returns from the advance view to the main one. Only from the main view does
        // it leave the activity.
        if (advanceFragment?.isVisible == true) displayMain() else super.onBackPressed()
    }

    /**
     * Asks for a rating once a day until the user rated or chose "never" (Donotask "true").
     */
    private fun askRating() {
        // Dates are compared as text from Util.todaydate. The first run only stores PrevDate and
        // does not ask; PrevDate is written here only on that first run.
        val today = Util.todaydate()
        if (Util.readStringbyKey(this, "PrevDate").isEmpty()) {
            Util.saveStringbyKey(this, today, "PrevDate")
        } else if (Util.readStringbyKey(this, "Donotask") != "true" && Util.readStringbyKey(this, "PrevDate") != today) {
            startActivity(Intent(this, RateUsActivity::class.java))
        }
    }

    fun setFragmentRefreshListenerfree(listener: FragmentRefreshListener) {
        refreshListener = listener
    }

    /**
     * Connects to one of the chosen country's servers; BackgroudConfigService picks, pings and
     * authenticates them, and reports on the "RELOAD" broadcasts.
     */
    fun getServerdata(serverList: ArrayList<ServerSort.ServerModel>) {
        // Resets progress and replaces any dialog still open from an earlier search, so only one
        // is shown.
        tried = 0
        connectDialog?.dismiss()
        connectDialog = ServerConnectDialog(this)
        connectDialog!!.setTotlal(serverList.size)
        connectDialog!!.show()
        // Marks a search in progress until a "stop" or "done" broadcast clears the flag.
        Util.saveSerchingDC(this, true)
        if (bgService == null) pending = serverList else startConnect(serverList)
    }

    private fun startConnect(serverList: ArrayList<ServerSort.ServerModel>) {
        // Called only once bgService is set, either directly or from onServiceConnected.
        val service = bgService!!
        service.istestPing = true
        // Passes a new list, so later changes to the caller's list do not reach the service.
        service.getServerdata(ArrayList(serverList))
        // Starts the VPN service only when the bound service is not already connected (state 2).
        if (service.state != 2) App.app.startService()
    }

    /**
     * Disconnects without waiting for the service to report it, so the stored and shown state turn
     * off at once.
     */
    fun stopSS() {
        Util.saveSerchingBG(this, false)
        App.app.stopService()
        Util.savestate(this, false)
        refreshListener?.onupdate(false)
    }

    /**
     * Stops the service, then waits off the UI thread for it to leave state 2 before showing
     * disconnected.
     */
    inner class DisconnectTask : AsyncTask<Void, Void, Void?>() {
        private val dialog = ServerDCDialog(this@DashboardActivity)

        override fun onPreExecute() {
            dialog.show()
            Util.saveSerchingBG(this@DashboardActivity, false)
            App.app.stopService()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            // At most 50 checks 100 ms apart, so the wait ends after about 5 seconds even if the
            // state never changes. A null bgService ends it at once.
            var wait = 50
            while (bgService?.state == 2 && wait-- > 0) Thread.sleep(100)
            return null
        }

        override fun onPostExecute(result: Void?) {
            dialog.dismiss()
            Util.savestate(this@DashboardActivity, false)
            refreshListener?.onupdate(false)
        }
    }

    /**
     * Hides one fragment and shows the other, adding it on first use, so each fragment keeps its
     * view and state between switches.
     */
    private fun show(fragment: Fragment, hide: Fragment) {
        val transaction = supportFragmentManager.beginTransaction().hide(hide)
        if (fragment.isAdded) transaction.show(fragment) else transaction.add(R.id.container, fragment)
        transaction.commit()
    }

    fun displayAdvance() {
        // Made once and reused afterwards.
        val fragment = advanceFragment ?: AdvanceFragment().also { advanceFragment = it }
        show(fragment, mainFragment)
    }

    fun displayMain() {
        // Does nothing if the advance view was never opened, because then the main fragment was
        // never hidden.
        advanceFragment?.let { show(mainFragment, it) }
    }

    fun updateAccount() {
        GetplanList(this, false).startCall()
    }

    fun openLangactivity() {
        startActivity(Intent(this, SelectLangActivity::class.java).putExtra("Dashboard", true))
    }

    fun callContactsupport() {
        BrowserCall(this).callApi()
    }

    fun openEditProfile() {
        startActivity(Intent(this, EditProfileActivity::class.java))
    }

    fun logout() {
        OkDialog(this, writer.readStringbyKey("logout.text"), 4).show()
    }

    /**
     * Chooses the apps the VPN routes (or, with bypass, leaves out); the choice is copied into the
     * profiles on the next connect.
     */
    fun openAppmanager() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_appmanager, null)
        val swProxyApps = view.findViewById<SwitchCompat>(R.id.swProxyApps)
        val swBypass = view.findViewById<SwitchCompat>(R.id.swBypass)
        val lvApps = view.findViewById<ListView>(R.id.lvApps)
        swProxyApps.text = writer.readStringbyKey("vpn.switch")
        swBypass.text = writer.readStringbyKey("bypass.switch")
        swProxyApps.isChecked = DataStore.proxyApps
        swBypass.isChecked = DataStore.bypass
        // This app is left out of the list, and the apps are ordered by their shown label.
        val apps = packageManager.getInstalledApplications(0).filter { it.packageName != packageName }
                .sortedBy { it.loadLabel(packageManager).toString() }
        lvApps.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        lvApps.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                apps.map { it.loadLabel(packageManager).toString() })
        // Package names are stored one per line. Each installed app found among them starts
        // checked.
        val chosen = DataStore.individual.split('\n').toSet()
        for (i in apps.indices) lvApps.setItemChecked(i, apps[i].packageName in chosen)
        AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(writer.readStringbyKey("generic.ok")) { _, _ ->
                    DataStore.individual = apps.indices.filter { lvApps.isItemChecked(it) }
                            .joinToString("\n") { apps[it].packageName }
                    DataStore.proxyApps = swProxyApps.isChecked
                    DataStore.bypass = swBypass.isChecked
                    // Redraws as connected only if both the stored state and the bound service say
                    // so.
                    refreshListener?.onupdate(Util.readstate(this) && bgService?.state == 2)
                }
                .setNegativeButton(writer.readStringbyKey("generic.cancel"), null)
                .show()
    }
}
