/*
 * Robolectric tests for the dashboard's advanced mode, driven through Host. Each test registers a
 * fresh account on the local backend and can change that account's premium expiry or status there
 * before signing in. It then taps "advanced mode" and works the tabs or the rows of the free and
 * premium server lists. Outcomes are read from the connect button's text, the stored profile's
 * country, Util.readType and the activity Host reports as current. The backend must be running
 * before Host is built, and tearDown closes every screen and service the test left.
 */
package com.renlano.main

import android.content.Context
import android.net.ConnectivityManager
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.renlano.main.database.ProfileManager
import com.renlano.main.preference.DataStore
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Jobs 12-14: the advanced mode's tabs and its free and premium server lists. */
@RunWith(RobolectricTestRunner::class)
class AdvanceModeTest {
    private lateinit var host: Host

    @Before
    fun setUp() {
        // Host.backend() starts the backend only on its first call in the JVM and returns null if
        // another process holds the port, so the result is ignored here.
        Host.backend()
        host = Host()
    }

    @After
    fun tearDown() = host.close()

    /**
     * Expiry in epoch seconds, 30 days ahead: 30 * 86400 = 2,592,000 seconds past now.
     */
    private fun future() = System.currentTimeMillis() / 1000 + 30 * 86400

    /** Signs in and taps "advanced mode" on the main view. */
    private fun openAdvance(email: String, account: (String) -> Unit = {}): DashboardActivity {
        // The account hook runs after registering and before signing in, so the login already sees
        // the changed premium or status.
        host.register(email)
        account(email)
        val dashboard = host.signIn(email)
        dashboard.findViewById<View>(R.id.lladvancemode).performClick()
        host.idle()
        return dashboard
    }

    private fun tapRow(list: ListView, position: Int) {
        // getChildAt counts laid-out rows, not adapter positions; the two match only while the
        // list is unscrolled, which holds for the first rows tapped here.
        list.performItemClick(list.getChildAt(position), position, position.toLong())
        host.idle()
    }

    /**
     * Covers only the rows currently laid out; an empty list yields an empty list, and all() on
     * that passes.
     */
    private fun locks(list: ListView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.imglock).visibility }

    private fun connectedText(dashboard: DashboardActivity) = LangReader(dashboard).readStringbyKey("button.connect.another")

    /**
     * Connecting runs on background threads, so this polls for up to 20 s and returns false on
     * timeout rather than throwing; callers wrap it in assertTrue.
     */
    private fun awaitConnected(dashboard: DashboardActivity) = host.waitFor(20000) {
        dashboard.findViewById<TextView>(R.id.txtsecure).text.toString() == connectedText(dashboard)
    }

    @Test
    fun advanceModeTabsSwitchPagesAndBackReturnsToMainView() {
        val dashboard = openAdvance("adv-tabs@example.com")
        // first throws if no AdvanceFragment was added, which fails the test before the visibility
        // check.
        val advance = dashboard.supportFragmentManager.fragments.first { it is AdvanceFragment }
        assertTrue(advance.isVisible)
        val pager = dashboard.findViewById<ViewPager>(R.id.pager)
        val tabs = dashboard.findViewById<ViewGroup>(R.id.tabHost).getChildAt(0) as ViewGroup
        val writer = LangReader(dashboard)
        // Tab order must be free then premium, because the clicks below expect tab 0 to select
        // page 0 and tab 1 to select page 1.
        assertEquals(listOf(writer.readStringbyKey("generic.servers.free"), writer.readStringbyKey("generic.servers.premium")),
                (0 until tabs.childCount).map { (tabs.getChildAt(it) as TextView).text.toString() })
        tabs.getChildAt(1).performClick()
        host.idle()
        assertEquals(1, pager.currentItem)
        tabs.getChildAt(0).performClick()
        host.idle()
        assertEquals(0, pager.currentItem)
        dashboard.findViewById<View>(R.id.txtback).performClick()
        host.idle()
        assertTrue(!advance.isVisible && dashboard.findViewById<View>(R.id.lladvancemode).isShown)
    }

    @Test
    fun freeRowConnectsAsFree() {
        val dashboard = openAdvance("adv-free@example.com")
        tapRow(dashboard.findViewById(R.id.freeserverlist), 1)
        assertTrue(awaitConnected(dashboard))
        // Row 1 of the free list is expected to be the Netherlands server.
        assertEquals("Netherlands", ProfileManager.getProfile(DataStore.profileId)!!.country)
        assertEquals("FREE", Util.readType(dashboard))
    }

    @Test
    fun premiumRowUnlockedAndConnectsForValidPremium() {
        val dashboard = openAdvance("adv-prem@example.com") { Host.backend()!!.setPremium(it, future()) }
        val list = dashboard.findViewById<ListView>(R.id.premserverlist)
        // A valid premium account sees no lock on any premium row.
        assertTrue(locks(list).all { it == View.INVISIBLE })
        tapRow(list, 1)
        assertTrue(awaitConnected(dashboard))
        assertEquals("United Kingdom", ProfileManager.getProfile(DataStore.profileId)!!.country)
        assertEquals("PREM", Util.readType(dashboard))
    }

    @Test
    fun blockedFreeRowOpensLimitScreenWithHoursLeft() {
        // Block ends 5 h 50 min ahead: 5 * 3600 + 50 * 60 = 21,000 s. The screen is expected to
        // show "5 " hours, so 5.83 hours must appear as whole hours rounded down.
        val until = System.currentTimeMillis() / 1000 + 5 * 3600 + 50 * 60
        val dashboard = openAdvance("adv-blocked@example.com") { Host.backend()!!.setStatus(it, "BLOCKED", until) }
        val list = dashboard.findViewById<ListView>(R.id.freeserverlist)
        tapRow(list, 0)
        // The cast throws if the tap did not open LimitActivity, which fails the test.
        var limit = host.current as LimitActivity
        val remaining = LangReader(limit).readStringbyKey("tempblock.textremaining").replace("{0}", "5 ")
        assertTrue(limit.findViewById<TextView>(R.id.txtdesc).text.startsWith(remaining))
        limit.findViewById<View>(R.id.btnclose).performClick()
        assertTrue(limit.isFinishing)
        // The first LimitActivity finished, so this second tap must launch a new one for the
        // update link.
        tapRow(list, 0)
        limit = host.current as LimitActivity
        limit.findViewById<View>(R.id.txtupdate).performClick()
        assertTrue(host.waitFor { host.current is Selectplanctivity } && limit.isFinishing)
    }

    @Test
    fun premiumRowOfflineShowsNoticeAndOkKeepsDashboard() {
        val dashboard = openAdvance("adv-offline@example.com")
        // Marks the default network inactive, which the premium row must check before doing
        // anything else.
        shadowOf(dashboard.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)
        tapRow(dashboard.findViewById(R.id.premserverlist), 0)
        val notice = ShadowDialog.getLatestDialog()
        assertEquals(LangReader(dashboard).readStringbyKey("nointernet.title"),
                notice.findViewById<TextView>(R.id.confirmBody).text.toString())
        notice.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(!notice.isShowing && !dashboard.isFinishing)
    }

    /** PremServerFragment: free and expired accounts see locks and get the plans; a blocked one the limit screen. */
    @Test
    fun premiumRowBranchesByMemberStatus() {
        val now = System.currentTimeMillis() / 1000
        // Case 0 leaves the free account untouched. Case 1 sets premium that expired a day ago
        // (now - 86400). Case 2 sets valid premium blocked for an hour and expects the limit
        // screen instead of the plans.
        val cases = listOf<Pair<(String) -> Unit, Class<*>>>(
                Pair({ _ -> }, Selectplanctivity::class.java),
                Pair({ e -> Host.backend()!!.setPremium(e, now - 86400) }, Selectplanctivity::class.java),
                Pair({ e -> Host.backend()!!.setPremium(e, future()); Host.backend()!!.setStatus(e, "BLOCKED", now + 3600) },
                        LimitActivity::class.java))
        cases.forEachIndexed { i, (account, screen) ->
            val dashboard = openAdvance("adv-branch$i@example.com", account)
            val list = dashboard.findViewById<ListView>(R.id.premserverlist)
            // Locks are checked only for cases 0 and 1, since case 2 holds valid premium.
            if (i < 2) assertTrue(locks(list).all { it == View.VISIBLE })
            tapRow(list, 0)
            // The "case i" message names which account setup failed.
            assertTrue("case $i", host.waitFor { screen.isInstance(host.current) })
        }
    }
}
