/*
 * Robolectric tests of where the splash screen routes, of the endpoint search that it and failed
 * requests start, and of dialogs that sign in again. Each test builds a fresh Host and closes it
 * in tearDown. stored and store read and write the app's key-value store, and storeSession writes
 * what a remembered login leaves behind. Tests steer the outcome through that store, the shadow
 * network state, or by stopping the backend.
 */
package com.renlano.main

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renlano.main.dialog.BaselinkSearcherDialog
import com.renlano.main.dialog.ConnectFail
import com.renlano.main.dialog.OkDialog
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Jobs 1 (start-up routing), 2 (endpoint search) and 25 (session refresh). */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private lateinit var host: Host

    @Before
    fun setUp() {
        Host.backend()
        host = Host()
    }

    @After
    fun tearDown() = host.close()

    private fun stored(key: String) = Util.readStringbyKey(host.app, key)
    private fun store(key: String, value: String) = Util.saveStringbyKey(host.app, value, key)
    private fun bodyOf(dialog: android.app.Dialog) = dialog.findViewById<TextView>(R.id.confirmBody).text.toString()

    private fun storeSession(email: String, password: String = "secret1") {
        host.storeBasepath()
        store("email", email)
        store("password", Util.get_SHA_512_SecurePassword(password))
        store("remeberme", "Yes")
        // token2 starts as old, so a relogin shows up as a changed value.
        store("token2", "old")
        Util.savepasswordConvert(host.app, true) // as an earlier start of this version did
    }

    @Test
    fun firstStartSearchesEndpointThenOpensLanguages() {
        host.launch(SplashScreenActivity::class.java)
        assertTrue(host.waitFor { host.current is SelectLangActivity })
        // the dead tier0 URL comes first; the live one is stored
        assertEquals(Host.BASE, stored("Basepath"))
        val progress = ShadowDialog.getShownDialogs().filterIsInstance<BaselinkSearcherDialog>().single()
        // The single search dialog ends on Testing 2/4, the second endpoint tried.
        assertEquals("Testing 2/4", progress.findViewById<TextView>(R.id.txttotalserver).text.toString())
    }

    @Test
    fun searchEndingWhileSplashIsInBackgroundStillOpensLanguages() {
        // The splash is paused and stopped right after setup, so the search finishes while it is
        // in the background.
        val splash = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().pause().stop()
        assertTrue(host.waitFor { host.current is SelectLangActivity })
        assertEquals(Host.BASE, stored("Basepath"))
        splash.destroy()
    }

    @Test
    fun storedLanguageOpensSignInAndHashesPlainPasswordOnce() {
        host.storeBasepath()
        store("SelectedLang", "en")
        store("password", "secret1")
        host.launch(SplashScreenActivity::class.java)
        host.idle()
        assertTrue(host.current is SignInActivity)
        val hash = Util.get_SHA_512_SecurePassword("secret1")
        assertEquals(hash, stored("password"))
        // A second start leaves the stored hash as it is, so the password is hashed only once.
        host.launch(SplashScreenActivity::class.java)
        assertEquals(hash, stored("password"))
    }

    @Test
    fun rememberedSessionLogsInAgainThenOpensDashboard() {
        host.register("splash-session@example.com")
        storeSession("splash-session@example.com")
        host.launch(SplashScreenActivity::class.java)
        assertTrue(host.waitFor { host.current is DashboardActivity })
        // Besides the new token2, server.json in the device context's files directory now holds a
        // SERVERS list.
        assertNotEquals("old", stored("token2"))
        assertTrue(File(App.app.deviceContext.filesDir, "server.json").readText().contains("SERVERS"))
    }

    @Test
    fun noNetworkShowsNoInternetDialog() {
        val cm = host.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With the default network marked inactive, the splash shows OkDialog with the no-internet
        // title, and its OK finishes the splash.
        shadowOf(cm).setDefaultNetworkActive(false)
        val splash = host.launch(SplashScreenActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as OkDialog
        assertEquals(LangReader(host.app).readStringbyKey("nointernet.title"), bodyOf(dialog))
        dialog.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(splash.isFinishing)
    }

    @Test
    fun failedRequestFindsLiveEndpointAndRetries() {
        host.register("retry@example.com")
        // Basepath points at a port other than Host.BASE's, so the login fails, a search stores
        // Host.BASE and the login still ends on the dashboard.
        store("Basepath", "http://localhost:8586/")
        val signIn = host.launch(SignInActivity::class.java)
        signIn.findViewById<EditText>(R.id.et_email).setText("retry@example.com")
        signIn.findViewById<EditText>(R.id.et_password).setText("secret1")
        signIn.findViewById<View>(R.id.btn_login).performClick()
        assertTrue(host.waitFor { host.current is DashboardActivity })
        assertEquals(Host.BASE, stored("Basepath"))
    }

    @Test
    fun noEndpointAnswersShowsConnectFail() {
        // With the backend stopped no endpoint answers; restartBackend runs in finally so later
        // tests have it again.
        Host.stopBackend()
        try {
            host.storeBasepath()
            val forgot = host.launch(ForgetPasswordActivity::class.java)
            forgot.findViewById<EditText>(R.id.et_email).setText("nobody@example.com")
            forgot.findViewById<View>(R.id.btn_submit).performClick()
            assertTrue(host.waitFor { (ShadowDialog.getLatestDialog() as? ConnectFail)?.isShowing == true })
            val fail = ShadowDialog.getLatestDialog()
            assertEquals(LangReader(host.app).readStringbyKey("searchingproxy.failed.text"), bodyOf(fail))
            fail.findViewById<View>(R.id.btn_try).performClick()
            // peekNextStartedService reads the started service without removing it from the
            // record.
            assertEquals(EndPointSelectService::class.java.name,
                    shadowOf(host.app).peekNextStartedService().component!!.className)
        } finally {
            Host.restartBackend()
        }
    }

    @Test
    fun okDialogLogsInAgainWithStoredHash() {
        host.register("refresh@example.com")
        val dashboard = host.signIn("refresh@example.com")
        val token = stored("token2")
        // OkDialog with 3 as its last argument: its OK logs in again with the stored hash, giving
        // a new token2 and a new DashboardActivity.
        OkDialog(dashboard, "", 3).apply { show() }.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(host.waitFor { stored("token2") != token && host.current !== dashboard })
        assertTrue(host.current is DashboardActivity)
    }

    @Test
    fun refusedLoginClearsSessionAndOpensSignIn() {
        host.register("refused@example.com")
        val dashboard = host.signIn("refused@example.com")
        // Banning the account makes the next login refused; OkDialog with 2 then clears remeberme
        // and token2, closes the dashboard and opens sign-in.
        Host.backend()!!.setStatus("refused@example.com", "BANNED", 0)
        OkDialog(dashboard, "", 2).apply { show() }.findViewById<View>(R.id.ok_button).performClick()
        assertTrue(host.waitFor { host.current is SignInActivity })
        assertTrue(dashboard.isFinishing)
        assertEquals("", stored("remeberme"))
        assertEquals("", stored("token2"))
    }
}
