/*
 * Drives the sign-in, sign-up, forgot-password, support and edit-profile screens under Robolectric
 * against the Host test backend. It checks field errors, server dialogs and stored results. Each
 * test calls Host.backend, builds a fresh Host, stores its base path, and closes the Host
 * afterwards. Helpers read views of host.current and the latest showing dialog. Server answers are
 * awaited with host.waitFor rather than assumed to have arrived right after a click.
 */
package com.renlano.main

import android.support.design.widget.TextInputLayout
import android.text.Spanned
import android.text.style.URLSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Jobs 5 (sign in), 6 (sign up), 7 (forgot password), 8 (contact support), 18 (edit profile). */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    private lateinit var host: Host

    @Before
    fun setUp() {
        Host.backend()
        host = Host()
        host.storeBasepath()
    }

    @After
    fun tearDown() = host.close()

    /**
     * Expected texts are looked up by key through LangReader, as DashboardActivity does, rather
     * than written out.
     */
    private fun w(key: String) = LangReader(host.app).readStringbyKey(key)
    private fun stored(key: String) = Util.readStringbyKey(host.app, key)
    private fun type(id: Int, text: String) = host.current!!.findViewById<EditText>(id).setText(text)
    /**
     * Null when the field shows no error.
     */
    private fun error(id: Int) = host.current!!.findViewById<TextInputLayout>(id).error?.toString()
    private fun text(id: Int) = host.current!!.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) {
        host.current!!.findViewById<View>(id).performClick()
        // host.idle lets the click's work run before the next check.
        host.idle()
    }

    /**
     * Only a dialog that is still showing counts. Its text is read from confirmBody, and the
     * result is null otherwise.
     */
    private fun dialogText(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            ?.findViewById<TextView>(R.id.confirmBody)?.text?.toString()

    private fun waitForDialog(text: String) = assertTrue(host.waitFor { dialogText() == text })

    @Test
    fun signInChecksFieldsRefusesWrongPasswordThenOpensDashboard() {
        host.register("signin@example.com")
        host.launch(SignInActivity::class.java)
        // With both fields empty, the email error is the one checked.
        click(R.id.btn_login)
        assertEquals(w("warning.erroremail"), error(R.id.ti_email))
        // An address without a domain gets the same error as an empty one.
        type(R.id.et_email, "signin@")
        click(R.id.btn_login)
        assertEquals(w("warning.erroremail"), error(R.id.ti_email))
        type(R.id.et_email, "signin@example.com")
        click(R.id.btn_login)
        // A valid email clears its error, and the empty password is reported next.
        assertNull(error(R.id.ti_email))
        assertEquals(w("warning.errorpassword"), error(R.id.ti_password))
        type(R.id.et_password, "wrong1")
        click(R.id.btn_login)
        // This message is checked word for word rather than through LangReader. The dialog is
        // closed with its OK button before the retry.
        waitForDialog("Wrong email address or password.")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ok_button).performClick()
        type(R.id.et_password, "secret1")
        click(R.id.btn_login)
        assertTrue(host.waitFor { host.current is DashboardActivity })
        // A successful sign-in stores remember-me as "Yes", keeps the password only in Util's
        // SHA-512 form, and writes server.json under the device context containing the backend's
        // token.
        assertEquals("Yes", stored("remeberme"))
        assertEquals(Util.get_SHA_512_SecurePassword("secret1"), stored("password"))
        assertTrue(File(App.app.deviceContext.filesDir, "server.json").readText().contains("token2"))
    }

    @Test
    fun signUpChecksFieldsOpensLegalPagesAndRegisters() {
        host.launch(SignInActivity::class.java)
        click(R.id.txtsignup)
        assertTrue(host.current is SignUpActivity)

        val agreement = host.current!!.findViewById<TextView>(R.id.tvagrement)
        // Clicks every link in the agreement text. The opened pages must be the base plus terms,
        // privacy and license, in that order.
        for (span in (agreement.text as Spanned).getSpans(0, agreement.text.length, URLSpan::class.java)) {
            span.onClick(agreement)
            host.idle()
        }
        assertEquals(listOf(Host.BASE + "terms", Host.BASE + "privacy", Host.BASE + "license"),
                host.opened.map { it.dataString })

        type(R.id.et_email, "signup@example")
        click(R.id.btn_reg)
        assertEquals(w("warning.erroremail"), error(R.id.ti_email))
        type(R.id.et_email, "signup@example.com")
        // A trailing space gives the whitespace error.
        type(R.id.et_password, "secret1 ")
        click(R.id.btn_reg)
        assertEquals(w("RegisterPasswordWhiteSpaceError"), error(R.id.ti_password))
        type(R.id.et_password, "secret1")
        type(R.id.et_cpassword, "secret2")
        click(R.id.btn_reg)
        assertEquals(w("warning.errorpasswordnotmatch"), error(R.id.ti_cpassword))
        // Three matching characters still get the too-short error.
        type(R.id.et_password, "abc")
        type(R.id.et_cpassword, "abc")
        click(R.id.btn_reg)
        assertEquals(w("RegisterPasswordToShort"), error(R.id.ti_password))
        type(R.id.et_password, "secret1")
        type(R.id.et_cpassword, "secret1")
        click(R.id.btn_reg)
        waitForDialog("Your account has been created. You can sign in now.")
        // Signing in with the new account shows that registration reached the backend.
        host.signIn("signup@example.com") // fails unless the dashboard opens
    }

    @Test
    fun forgotPasswordChecksEmailAndShowsServerMessage() {
        host.register("forgot@example.com")
        host.launch(SignInActivity::class.java)
        click(R.id.tvUnableToLogin)
        assertTrue(host.current is ForgetPasswordActivity)
        type(R.id.et_email, "forgot@example")
        click(R.id.btn_submit)
        assertEquals(w("warning.erroremail"), error(R.id.ti_email))
        type(R.id.et_email, "forgot@example.com")
        click(R.id.btn_submit)
        // The server's answer repeats the submitted address.
        waitForDialog("Instructions to reset your password have been sent to forgot@example.com.")
    }

    @Test
    fun unreadableAnswersToNotificationAndForgotPasswordShowNoData() {
        host.register("unreadable@example.com")
        host.signIn("unreadable@example.com")
        host.menu(R.id.nav_editprofile)
        // Its base replaces the stored Basepath, so the screens' next requests go to it.
        val garbage = Host.answering("<html>error</html>")
        try {
            Util.saveStringbyKey(host.app, Host.baseOf(garbage), "Basepath")
            click(R.id.switch_not)
            waitForDialog(w("generic.nodata"))
            host.launch(ForgetPasswordActivity::class.java)
            type(R.id.et_email, "unreadable@example.com")
            click(R.id.btn_submit)
            // Two no-data dialogs must be showing at once: the one from the profile screen and the
            // one from forgot password.
            assertTrue(host.waitFor { ShadowDialog.getShownDialogs().count { dialog -> dialog.isShowing &&
                    dialog.findViewById<TextView>(R.id.confirmBody)?.text?.toString() == w("generic.nodata") } == 2 })
        } finally {
            // Stopped in finally, so a failed check does not leave this server running.
            garbage.stop(0)
        }
    }

    @Test
    fun needHelpOpensSupportPageOfPersistedRequest() {
        host.launch(SignInActivity::class.java)
        click(R.id.tvneedhelp)
        assertTrue(host.waitFor { host.opened.isNotEmpty() })
        val page = host.opened.single().dataString!!
        // The page is passed as the failure message so a wrong URL shows in the report.
        assertTrue(page, page.startsWith(Host.BASE + "support/") && page.length > (Host.BASE + "support/").length)
    }

    @Test
    fun editProfileSetsNotificationAndChangesPassword() {
        host.register("profile@example.com")
        host.signIn("profile@example.com")
        host.menu(R.id.nav_editprofile)
        assertTrue(host.current is EditProfileActivity)

        // One click turns notifications off. The stored value becomes "N" once the server answers,
        // and the label shows the off text.
        click(R.id.switch_not)
        assertTrue(host.waitFor { stored("notificationstate") == "N" })
        assertEquals(w("notification.status.off"), text(R.id.txtnot))

        // A leading space is refused as well.
        type(R.id.et_password, " newpass1")
        click(R.id.btn_save)
        assertEquals(w("RegisterPasswordWhiteSpaceError"), error(R.id.ti_password))
        type(R.id.et_password, "abc")
        type(R.id.et_cpassword, "abd")
        click(R.id.btn_save)
        assertEquals(w("warning.errorpasswordnotmatch"), error(R.id.ti_cpassword))
        type(R.id.et_cpassword, "abc")
        click(R.id.btn_save)
        assertEquals(w("RegisterPasswordToShort"), error(R.id.ti_password))
        type(R.id.et_password, "newpass1")
        type(R.id.et_cpassword, "newpass1")
        click(R.id.btn_save)
        waitForDialog("Your password has been changed.")
        // Signing in with the new password must open the dashboard.
        host.signIn("profile@example.com", "newpass1") // fails unless the dashboard opens
    }
}
