package com.renlano.main

import android.view.View
import android.widget.TextView
import com.renlano.main.database.ProfileManager
import com.renlano.main.preference.DataStore
import com.renlano.main.utils.LangReader
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    private lateinit var host: Host

    @Before
    fun setUp() {
        Host.backend()
        host = Host()
    }

    @After
    fun tearDown() = host.close()

    private fun text(id: Int) = host.current!!.findViewById<TextView>(id).text.toString()

    @Test
    fun connectFromMainViewReachesConnectedView() {
        host.register("connect@example.com")
        val dashboard = host.signIn("connect@example.com")
        val writer = LangReader(dashboard)
        assertEquals("Germany", text(R.id.txtCountry))
        dashboard.findViewById<View>(R.id.txtsecure).performClick()
        assertTrue(host.waitFor(20000) { text(R.id.txtsecure) == writer.readStringbyKey("button.connect.another") })
        val profile = ProfileManager.getProfile(DataStore.profileId)!!
        println("profile ${profile.host}:${profile.remotePort} ${profile.password} ${profile.country}")
        assertEquals("Germany", profile.country)
    }
}
