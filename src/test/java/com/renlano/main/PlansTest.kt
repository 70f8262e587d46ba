/*
 * Robolectric tests of the plan list, ordering and payment screens and of the rating prompt.
 * openPlans registers, signs in and taps the dashboard's upgrade row to reach Selectplanctivity.
 * Tests then change the stored Basepath, sometimes to a local HttpServer from oneMethodBackend or
 * Host.answering, to steer where the app's next request goes. viewed reads the last ACTION_VIEW
 * intent the app sent out, and settle or host.waitFor poll until a condition holds; tearDown stops
 * any extra server before closing the host.
 */
package com.renlano.main

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.renlano.main.model.products
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import com.sun.net.httpserver.HttpServer
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetSocketAddress

/** Jobs 15-17: plans and payment, and the rating prompt. */
@RunWith(RobolectricTestRunner::class)
class PlansTest {
    private lateinit var host: Host
    private var server: HttpServer? = null

    @Before
    fun setUp() {
        Host.backend()
        host = Host()
    }

    @After
    fun tearDown() {
        server?.stop(0)
        host.close()
    }

    /** A backend answering rest/info/products with one enabled method of two, and 404 to all else. */
    private fun oneMethodBackend(): String {
        val body = ("{\"payment-methods\":{\"card\":{\"desc\":\"Card\",\"url\":\"payment/card\",\"logofile\":\"\",\"enabled\":\"true\"}," +
                "\"voucher\":{\"desc\":\"Voucher\",\"url\":\"payment/voucher\",\"logofile\":\"\",\"enabled\":\"false\"}}," +
                "\"products\":[{\"ID\":\"p1m\",\"Description\":\"1 month\",\"TimePeriod\":\"30\",\"Price\":\"4.99\"}]}").toByteArray()
        // Port 0 lets the system pick a free port, which the returned base address carries.
        val s = HttpServer.create(InetSocketAddress(0), 0)
        s.createContext("/") { ex ->
            val found = ex.requestURI.path == "/rest/info/products"
            // A length of -1 sends the 404 with no body, so only the products path has content.
            ex.sendResponseHeaders(if (found) 200 else 404, if (found) body.size.toLong() else -1)
            if (found) ex.responseBody.write(body)
            ex.close()
        }
        s.start()
        server = s
        return "http://localhost:${s.address.port}/"
    }

    /** Runs the main looper only, so services the app starts stay recorded. */
    private fun settle(done: () -> Boolean): Boolean {
        // Gives up after ten seconds and returns whatever done() says then, so the caller's
        // assertTrue reports the timeout.
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done()
    }

    private fun click(list: ListView, position: Int) = list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())

    private fun openPlans(email: String): Selectplanctivity {
        host.register(email)
        val dashboard = host.signIn(email)
        dashboard.findViewById<View>(R.id.llupgrate).performClick()
        assertTrue(host.waitFor { host.current is Selectplanctivity })
        return host.current as Selectplanctivity
    }

    /** The address of the last outside page the app opened. */
    private fun viewed() = host.opened.lastOrNull { it.action == Intent.ACTION_VIEW }?.data.toString()

    @Test
    fun upgradeOpensPaymentPageAndSplashLogsInAgainOnReturn() {
        val plans = openPlans("plans-pay@example.com")
        val plansList = plans.findViewById<ListView>(R.id.list).adapter
        assertEquals(listOf("Premium 1 month", "Premium 6 months", "Premium 12 months"),
                (0 until 3).map { (plansList.getItem(it) as products).description })
        assertEquals(2, plans.findViewById<ListView>(R.id.list2).adapter.count)
        // Row 1 of list is the six-month plan and row 0 of list2 the first method; the page text
        // checked below names exactly that pair.
        click(plans.findViewById(R.id.list), 1)
        click(plans.findViewById(R.id.list2), 0)
        plans.findViewById<View>(R.id.btn_next).performClick()
        // viewed() yields the text null while no such intent exists, so startsWith simply fails
        // until the page opens; the plan screen must also be finishing.
        assertTrue(host.waitFor { viewed().startsWith(Host.BASE + "pay/") } && plans.isFinishing)
        // Fetches the page the intent pointed to, so the order the app posted can be read back
        // from the server's text.
        val page = OkHttpClient().newCall(Request.Builder().url(viewed()).build()).execute().body()!!.string()
        assertTrue(page, page.contains("Premium 6 months (24.99) by Credit card"))

        val token = Util.readStringbyKey(plans, "token2")
        Util.savepasswordConvert(host.app, true) // as the first start's splash screen did
        host.launch(SplashScreenActivity::class.java)
        assertTrue(host.waitFor { host.current is DashboardActivity })
        // After the relogin the from-browser flag is false and token2 differs from the one held
        // before payment.
        assertFalse(Util.readfrombrowser(plans))
        assertTrue(token != Util.readStringbyKey(plans, "token2"))
    }

    /** GetplanList: one enabled method opens no plan screen; a failed request searches the endpoint and closes the limit screen. */
    @Test
    fun planListNeedsTwoMethodsAndSearchesEndpointOnFailure() {
        host.register("plans-list@example.com")
        val dashboard = host.signIn("plans-list@example.com")
        val base = oneMethodBackend()
        Util.saveStringbyKey(dashboard, base, "Basepath")
        dashboard.findViewById<View>(R.id.llupgrate).performClick()
        // Waits until the progress dialog has closed; still being on DashboardActivity then shows
        // that one enabled method opened no plan screen.
        assertTrue(host.waitFor { Util.pDialog?.isShowing == false })
        assertTrue(host.current is DashboardActivity)

        // Appending none/ makes every request 404 on the one-method server, so the limit screen's
        // request fails.
        Util.saveStringbyKey(dashboard, base + "none/", "Basepath")
        val limit = host.launch(LimitActivity::class.java)
        limit.findViewById<View>(R.id.txtupdate).performClick()
        assertTrue(settle { limit.isFinishing })
        assertEquals(EndPointSelectService::class.java.name, shadowOf(host.app).nextStartedService.component!!.className)
    }

    /** Selectplanctivity's Next: nothing without a method; a failed order searches the endpoint and is sent again there. */
    @Test
    fun nextNeedsMethodAndRetriesOnFoundEndpoint() {
        val plans = openPlans("plans-retry@example.com")
        plans.findViewById<View>(R.id.btn_next).performClick()
        // A condition that never holds turns waitFor into a half-second pause, giving the click
        // time to act.
        host.waitFor(500) { false }
        // No outside page was opened and the screen is still up, so Next without a chosen plan and
        // method did nothing.
        assertTrue(host.opened.isEmpty() && !plans.isFinishing)

        click(plans.findViewById(R.id.list), 0)
        click(plans.findViewById(R.id.list2), 1)
        // The order first goes to a failing base; the search must store Host.BASE and the same
        // order must then reach its pay page.
        Util.saveStringbyKey(plans, oneMethodBackend() + "none/", "Basepath")
        plans.findViewById<View>(R.id.btn_next).performClick()
        assertTrue(host.waitFor(20000) { viewed().startsWith(Host.BASE + "pay/") })
        assertEquals(Host.BASE, Util.readStringbyKey(plans, "Basepath"))
    }

    /** Selectplanctivity's Next: a refused order shows the server's Message, an unreadable answer shows no data. */
    @Test
    fun refusedOrUnreadableOrderIsShownAndPlansStay() {
        val plans = openPlans("plans-refused@example.com")
        click(plans.findViewById(R.id.list), 0)
        click(plans.findViewById(R.id.list2), 0)
        val nodata = LangReader(plans).readStringbyKey("generic.nodata")
        for ((body, shown) in listOf("{\"Message\":\"Declined\"}" to "Declined", "<html>error</html>" to nodata)) {
            // The previous server is stopped before each new one, and Basepath is pointed at the
            // new one's address.
            server?.stop(0)
            server = Host.answering(body)
            Util.saveStringbyKey(plans, Host.baseOf(server!!), "Basepath")
            plans.findViewById<View>(R.id.btn_next).performClick()
            // Only a dialog still showing counts: a JSON Message is shown as it is, while an HTML
            // body shows the generic no-data text.
            assertTrue(shown, host.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
                    ?.findViewById<TextView>(R.id.confirmBody)?.text?.toString() == shown })
        }
        assertFalse(plans.isFinishing)
    }

    /** DashboardActivity.askRating: a first start only stores the date; a later day asks unless told never. */
    @Test
    fun dashboardAsksForRatingOnLaterDayUnlessNever() {
        host.register("rate-ask@example.com")
        val dashboard = host.signIn("rate-ask@example.com")
        assertEquals(Util.todaydate(), Util.readStringbyKey(dashboard, "PrevDate"))
        // Stores both values, starts a new dashboard and reports whether it went on to
        // RateUsActivity.
        val asked = { donotask: String, prev: String ->
            Util.saveStringbyKey(dashboard, donotask, "Donotask")
            Util.saveStringbyKey(dashboard, prev, "PrevDate")
            host.launch(DashboardActivity::class.java)
            host.idle()
            host.current is RateUsActivity
        }
        // An old date with Donotask false asks; Donotask true, or a PrevDate of today, does not.
        assertTrue(asked("false", "01/01/2000"))
        assertFalse(asked("true", "01/01/2000"))
        assertFalse(asked("false", Util.todaydate()))
    }

    @Test
    fun rateScreenChoicesStoreTheirAnswers() {
        // Each round resets Donotask to empty and PrevDate to an old date, so the values read
        // afterwards come only from the chosen action; every choice must close the screen and
        // store today as PrevDate.
        val choose = { act: (RateUsActivity) -> Unit ->
            Util.saveStringbyKey(host.app, "", "Donotask")
            Util.saveStringbyKey(host.app, "01/01/2000", "PrevDate")
            val rate = host.launch(RateUsActivity::class.java)
            act(rate)
            host.idle()
            assertTrue(rate.isFinishing)
            assertEquals(Util.todaydate(), Util.readStringbyKey(rate, "PrevDate"))
            Util.readStringbyKey(rate, "Donotask")
        }
        // A touch-up on the rating bar at (10, 10) counts as a rating: it stores Donotask true and
        // opens the store page whose id is the app's package name.
        assertEquals("true", choose { it.findViewById<View>(R.id.ratingBar).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10f, 10f, 0)) })
        assertTrue(viewed().endsWith("details?id=" + host.app.packageName))
        // Remind later and close leave the prompt possible (false); never stores true, as a rating
        // does.
        assertEquals("false", choose { it.findViewById<View>(R.id.txtremind).performClick() })
        assertEquals("true", choose { it.findViewById<View>(R.id.txtnever).performClick() })
        assertEquals("false", choose { it.findViewById<View>(R.id.btnclose).performClick() })
    }
}
