/*
 * Robolectric tests of choosing a language and of looking up UI text, each with a fresh Host that
 * tearDown closes. Two tests pick a row through pick, once on first start and once from the
 * dashboard menu, then check the stored SelectedLang code and the screen that follows. The third
 * checks LangReader's lookup order and that every literal key in the app's Kotlin sources
 * resolves.
 */
package com.renlano.main

import android.widget.Button
import android.widget.ListView
import com.renlano.main.model.LangModel
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Jobs 3 (choose a language) and 4 (UI strings through LangReader). */
@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    private lateinit var host: Host

    @Before
    fun setUp() {
        Host.backend()
        host = Host()
    }

    @After
    fun tearDown() = host.close()

    /** Waits for the language list and picks the row showing [name]. */
    private fun pick(name: String) {
        val list = host.current!!.findViewById<ListView>(R.id.langList)
        assertTrue(host.waitFor { list.adapter?.count == 2 })
        // Rows are chosen by self_name, not position, so the order in which the two languages
        // arrive does not matter.
        val row = (0 until 2).first { (list.adapter.getItem(it) as LangModel).self_name == name }
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
    }

    @Test
    fun pickingLanguageStoresItsStringsAndOpensSignIn() {
        host.storeBasepath()
        host.launch(SelectLangActivity::class.java)
        pick("Deutsch")
        assertTrue(host.waitFor { host.current is SignInActivity })
        // The sign-in button already reads Anmelden, so the German strings were in place before
        // SignInActivity drew.
        assertEquals("de", Util.readStringbyKey(host.app, "SelectedLang"))
        assertEquals("Anmelden", host.current!!.findViewById<Button>(R.id.btn_login).text.toString())
    }

    @Test
    fun languageChosenFromDashboardReturnsToDashboard() {
        host.register("lang@example.com")
        val dashboard = host.signIn("lang@example.com")
        host.menu(R.id.nav_changelang)
        assertTrue(host.current is SelectLangActivity)
        pick("English")
        assertTrue(host.waitFor { host.current is DashboardActivity && host.current !== dashboard })
        assertEquals("en", Util.readStringbyKey(host.app, "SelectedLang"))
    }

    @Test
    fun stringsComeFromStoreFirstElseBundledLocale() {
        val writer = LangReader(host.app)
        assertEquals("Sign in", writer.readStringbyKey("button.signin"))
        writer.saveStringbyKey("Anmelden", "button.signin")
        assertEquals("Anmelden", writer.readStringbyKey("button.signin"))
        // A key found nowhere gives an empty string, which the scan below uses as its mark of a
        // missing key.
        assertEquals("", writer.readStringbyKey("no.such.key"))
        // every key the program reads is bundled
        val read = Regex("readStringbyKey\\(\"([^\"]+)\"\\)")
        val keys = File("src/main/java").walk().filter { it.extension == "kt" }
                .flatMap { f -> read.findAll(f.readText()).map { it.groupValues[1] } }.toSet()
        // More than 50 keys shows the relative path src/main/java was found from the working
        // directory; an empty scan would pass the last check with nothing checked.
        assertTrue(keys.size > 50)
        assertEquals(emptyList<String>(), keys.filter { writer.readStringbyKey(it) == "" })
    }
}
