/*
 * Robolectric tests for the main dashboard, driven through Host against the local backend. They
 * cover the initial view, connecting and disconnecting, a failed server search, logout, the
 * drawer, per-app VPN choice, the background service's ping watch, and unreadable or banning
 * server answers. Each test registers its own account, signs in through the sign-in screen and
 * works the dashboard's views. The dashboard's background service is reached by reflection and
 * polled with Host.waitFor. Tests that stop the backend restart it in finally, so later tests
 * still find it.
 */
package com.renlano.main

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.renlano.main.database.ProfileManager
import com.renlano.main.model.ServerSort
import com.renlano.main.preference.DataStore
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var host: Host
    private lateinit var writer: LangReader

    @Before
    fun setUp() {
        Host.backend()
        host = Host()
        // Strings are compared against the localized texts LangReader returns, not literals, so
        // the tests follow the language files.
        writer = LangReader(host.app)
    }

    @After
    fun tearDown() = host.close()

    /**
     * Reads from whichever activity Host reports as current, so it throws once the dashboard has
     * been replaced.
     */
    private fun text(id: Int) = host.current!!.findViewById<TextView>(id).text.toString()

    private fun connected() = text(R.id.txtsecure) == writer.readStringbyKey("button.connect.another")

    /**
     * Connects with the default server by tapping the main button and waits up to 20 s; a timeout
     * fails the test at the assertion.
     */
    private fun connect(email: String): DashboardActivity {
        host.register(email)
        val dashboard = host.signIn(email)
        dashboard.findViewById<View>(R.id.txtsecure).performClick()
        assertTrue(host.waitFor(20000) { connected() })
        return dashboard
    }

    /**
     * Reads the private bgService field of the current activity by reflection; it must be called
     * while the dashboard is current, and the !! throws if the field is still null.
     */
    private fun bgService() = BackgroudConfigService::class.java.let { cls ->
        val field = DashboardActivity::class.java.getDeclaredField("bgService").also { it.isAccessible = true }
        cls.cast(field.get(host.current))!!
    }

    @Test
    fun dashboardShowsCountryFlagMemberStatusAndVersion() {
        host.register("dash@example.com")
        val dashboard = host.signIn("dash@example.com")
        // A fresh free account starts on Germany.
        assertEquals("Germany", text(R.id.txtCountry))
        assertNotNull(dashboard.findViewById<android.widget.ImageView>(R.id.imgflag).drawable)
        assertEquals(writer.readStringbyKey("memberstatus.free"), text(R.id.name))
        assertEquals(Util.getVersion(dashboard), text(R.id.txtVer))
        assertEquals(writer.readStringbyKey("button.connect"), text(R.id.txtsecure))
    }

    @Test
    fun connectReachesConnectedViewWithAuthenticatedProfileAndLooksUpIp() {
        connect("connect@example.com")
        val profile = ProfileManager.getProfile(DataStore.profileId)!!
        assertEquals("Germany", profile.country)
        assertEquals(16, profile.password.length)
        // The tests expect state 2 after a connect and any other value after a disconnect or
        // failure.
        assertEquals(2, bgService().state)
        assertEquals("Germany", Util.readconnected(host.app))
        host.current!!.findViewById<View>(R.id.btn_IP).performClick()
        host.idle()
        // The IP page belongs to another app, so Host records its intent in opened instead of
        // launching it.
        assertEquals(Util.readStringbyKey(host.app, "ipcheck_url"), host.opened.last().data.toString())
    }

    @Test
    fun countryWhoseServersAreAllDeadEndsInFailureDialogAndNotification() {
        host.register("dead@example.com")
        val dashboard = host.signIn("dead@example.com")
        val sort = ServerSort()
        // Builds the server catalogue from Util.readJson and picks Singapore from the premium
        // countries. Its servers go straight to getServerdata, bypassing the lists, and the test
        // expects every one of them to fail.
        sort.ServerSortStart(Util.readJson())
        val singapore = sort.readContrybyPREMIUMSERVERS().first { it.country == "Singapore" }
        dashboard.getServerdata(singapore.serverList)
        val message = writer.readStringbyKey("searchingproxy.result.text").replace("{0}", "Singapore")
        assertTrue(host.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true &&
                host.screen().contains(message) })
        val notifications = shadowOf(host.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        // "android.text" is the key Notification stores its body text under.
        assertEquals(message, notifications.last().extras.getString("android.text"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        // After the failure dialog is confirmed, the service must leave state 2 and the button
        // must offer to connect again.
        assertTrue(host.waitFor { bgService().state != 2 })
        assertEquals(writer.readStringbyKey("button.connect"), text(R.id.txtsecure))
    }

    private fun disconnect(dashboard: DashboardActivity) {
        dashboard.findViewById<View>(R.id.btn_DIS).performClick()
        // The dialog text is checked right after the click without idling, so the disconnect
        // dialog must be shown synchronously.
        assertTrue(host.screen().contains(writer.readStringbyKey("server.disconnect")))
        assertTrue(host.waitFor { text(R.id.txtsecure) == writer.readStringbyKey("button.connect") })
        assertTrue(bgService().state != 2)
    }

    @Test
    fun disconnectShowsDialogThenDisconnectedViewAndConnectsAgain() {
        val dashboard = connect("disconnect@example.com")
        disconnect(dashboard)
        dashboard.findViewById<View>(R.id.txtsecure).performClick()
        assertTrue(host.waitFor(20000) { connected() })
        disconnect(dashboard)
        dashboard.findViewById<View>(R.id.lladvancemode).performClick()
        host.idle()
        val list = dashboard.findViewById<ListView>(R.id.freeserverlist)
        // Row 1 of the free list is expected to be the Netherlands server.
        list.performItemClick(list.getChildAt(1), 1, 1)
        assertTrue(host.waitFor(20000) { connected() })
        assertEquals("Netherlands", ProfileManager.getProfile(DataStore.profileId)!!.country)
    }

    @Test
    fun fiveConnectsInARowToGermanyEachReachTheConnectedView() {
        val dashboard = connect("again@example.com")
        // Four loops after the first connect make five connects, labelled "connect 2" to "connect
        // 5" on failure.
        repeat(4) {
            disconnect(dashboard)
            dashboard.findViewById<View>(R.id.txtsecure).performClick()
            assertTrue("connect ${it + 2}", host.waitFor(20000) { connected() })
            assertEquals("Germany", ProfileManager.getProfile(DataStore.profileId)!!.country)
        }
        disconnect(dashboard)
    }

    @Test
    fun logoutStopsVpnClearsSessionAndOpensSignIn() {
        connect("logout@example.com")
        host.menu(R.id.nav_logout)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        host.idle()
        assertTrue(host.current is SignInActivity)
        // Logout must clear the stored email to an empty value.
        assertEquals("", Util.readStringbyKey(host.app, "email"))
    }

    @Test
    fun memberStatusLineOpensPlans() {
        host.register("upgrade@example.com")
        val dashboard = host.signIn("upgrade@example.com")
        dashboard.findViewById<View>(R.id.name).performClick()
        assertTrue(host.waitFor { host.current is Selectplanctivity })
    }

    @Test
    fun drawerContactSupportOpensSupportPage() {
        host.register("drawer@example.com")
        host.signIn("drawer@example.com")
        host.menu(R.id.nav_contactsupport)
        assertTrue(host.waitFor { host.opened.isNotEmpty() })
        assertTrue(host.opened.last().data.toString().startsWith(Host.BASE + "support/"))
    }

    @Test
    fun vpnByAppChoiceIsStoredCopiedIntoProfilesAndShown() {
        // Installs a package in the shadow package manager so it appears in the per-app list.
        // first() below throws if it is missing.
        val info = PackageInfo()
        info.packageName = "org.example.browser"
        info.applicationInfo = ApplicationInfo()
        info.applicationInfo.packageName = info.packageName
        shadowOf(host.app.packageManager).installPackage(info)
        host.register("apps@example.com")
        val dashboard = host.signIn("apps@example.com")
        dashboard.findViewById<View>(R.id.txtVpnby).performClick()
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        dialog.findViewById<SwitchCompat>(R.id.swProxyApps).isChecked = true
        val apps = dialog.findViewById<ListView>(R.id.lvApps)
        apps.setItemChecked((0 until apps.count).first { apps.getItemAtPosition(it) == "org.example.browser" }, true)
        // The positive button must store both the chosen package and the switch in DataStore.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        host.idle()
        assertEquals("org.example.browser", DataStore.individual)
        assertTrue(DataStore.proxyApps)
        dashboard.findViewById<View>(R.id.txtsecure).performClick()
        assertTrue(host.waitFor(20000) { connected() })
        val profile = ProfileManager.getProfile(DataStore.profileId)!!
        // Each setting is copied into the profile when connecting, not only kept in DataStore.
        assertEquals("org.example.browser", profile.individual)
        assertTrue(profile.proxyApps)
        assertEquals(writer.readStringbyKey("dashboard.vpn"), text(R.id.txtmode))
    }

    @Test
    fun backgroundWatchSearchesAgainWhenPingFailsAndReconnectsOnModeChange() {
        connect("watch@example.com")
        val service = bgService()
        // Switching the service mode while connected must leave the service in state 2 once the
        // looper idles.
        DataStore.serviceMode = "proxy"
        host.idle()
        assertEquals(2, service.state)
        var reloads = 0
        // Counts every RELOAD broadcast the service sends after the backend goes down.
        host.app.registerReceiver(object : android.content.BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                reloads++
            }
        }, android.content.IntentFilter("RELOAD"))
        // With the backend stopped every request fails; idleFor moves the main looper clock 10 s
        // so scheduled pings run.
        Host.stopBackend()
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
            assertTrue(host.waitFor { Util.readfailedmsg(host.app).isNotEmpty() })
            assertEquals(writer.readStringbyKey("searchingproxy.result.text").replace("{0}", "Germany"), Util.readfailedmsg(host.app))
            assertTrue(reloads > 0)
        } finally {
            // Restarts the backend even when an assertion fails, since later tests share it.
            Host.restartBackend()
        }
    }

    @Test
    fun pingAnswersOtherThanPongAreCheckedAgainAndFailTheSearchedServers() {
        connect("pong@example.com")
        val service = bgService()
        Util.saveStringbyKey(host.app, "unknown", "token2") // the stand-in answers 403 "invalid"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // After 10 s a request must be in flight, and it must clear once the answer is handled.
        assertTrue(service.oneRequest)
        assertTrue(host.waitFor { !service.oneRequest })
        // Starts the search directly; it must end with the failure message for Germany.
        service.startProcess()
        val message = writer.readStringbyKey("searchingproxy.result.text").replace("{0}", "Germany")
        assertTrue(host.waitFor(20000) { Util.readfailedmsg(host.app) == message })
    }

    @Test
    fun unreadableLoginAndAuthAnswersLeaveTheSession() {
        host.register("garbage@example.com")
        host.signIn("garbage@example.com")
        val service = bgService()
        // A local server that answers every path with an HTML body; Basepath is pointed at it.
        val garbage = Host.answering("<html>error</html>")
        try {
            Util.saveStringbyKey(host.app, Host.baseOf(garbage), "Basepath")
            // get() blocks until each task finishes, so the session check runs after both answers
            // were handled.
            service.GetLogin().execute().get()
            service.GetAuth().execute().get()
            host.idle()
            assertEquals("garbage@example.com", Util.readStringbyKey(host.app, "email"))
        } finally {
            // stop(0) closes the server without waiting for open exchanges.
            garbage.stop(0)
        }
    }

    @Test
    fun hourlyLoginShutsDownBlockedAccount() {
        connect("banned@example.com")
        val service = bgService()
        Host.backend()!!.setStatus("banned@example.com", "BANNED", 0)
        // Runs without get(); waitFor polls until the email is cleared and the service leaves
        // state 2.
        service.GetLogin().execute()
        assertTrue(host.waitFor { Util.readStringbyKey(host.app, "email").isEmpty() })
        assertTrue(host.waitFor { service.state != 2 })
    }
}
