/*
 * Robolectric tests of single rules the screen tests depend on, called directly rather than
 * through the UI. Endpoint search runs on an EndPointSelectService that is built but not started,
 * with private methods reached by reflection through call and results read from its lists and from
 * the extras of intentResponse. The other tests feed ServerSort JSON or ServerModel lists and
 * check Util's date, number and hash helpers and DataStore's port settings.
 */
package com.renlano.main

import com.renlano.main.model.EndPointsModel
import com.renlano.main.model.ServerSort
import com.renlano.main.preference.DataStore
import com.renlano.main.utils.Util
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.ServerSocket
import java.util.Date
import java.util.TimeZone

/** Rules the jobs rest on: endpoint tiers and batches, weighted server ranges, local ports, date arithmetic. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * Takes the first method of that name declared on the target's own class, opens it to
     * reflection although it is private, and invokes it with the given arguments.
     */
    private fun call(target: Any, name: String, vararg args: Any) {
        val method = target.javaClass.declaredMethods.first { it.name == name }
        method.isAccessible = true
        method.invoke(target, *args)
    }

    /** A search service that is not searching: batches move without pings. */
    private fun idleSearch() = Robolectric.buildService(EndPointSelectService::class.java).get()
            .apply { isServiceRunning = false }

    @Test
    fun endpointTier0IsFirstBatchOtherTiersArePooled() {
        val search = idleSearch()
        // Tier names match regardless of case (TIER0 lands in tier 0), and a key that is no tier,
        // such as mirrors, is dropped. Tiers 2 to 4 join one pool in call order, so e/ from tier3
        // precedes d/ from tier4.
        call(search, "parseEndpoins", "TIER0", JSONArray(listOf("a/")))
        call(search, "parseEndpoins", "tier2", JSONArray(listOf("b/", "c/")))
        call(search, "parseEndpoins", "mirrors", JSONArray(listOf("x/")))
        call(search, "parseEndpoins", "tier3", JSONArray(listOf("e/")))
        call(search, "parseEndpoins", "tier4", JSONArray(listOf("d/")))
        assertEquals(listOf("a/"), search.lstEndpointTier0.map { it.endpoints })
        assertEquals(listOf("b/", "c/", "e/", "d/"), search.lstEndpointTierAll.map { it.endpoints })
    }

    @Test
    fun endpointThatNeverAnswersTimesOutAndTheSearchEnds() {
        // ServerSocket(0) accepts connections on a free port but never replies, so the request can
        // only end by timing out; use closes the socket afterwards.
        ServerSocket(0).use { silent ->
            val search = idleSearch().apply { isServiceRunning = true }
            search.lstEndpointTier0.add(EndPointsModel("tier0", "http://localhost:${silent.localPort}/"))
            call(search, "starttestRequest", search.lstEndpointTier0)
            val end = System.currentTimeMillis() + 8000
            while (search.intentResponse.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT) != "NuN" &&
                    System.currentTimeMillis() < end) Thread.sleep(50)
            search.isServiceRunning = false
            assertEquals("NuN", search.intentResponse.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT))
        }
    }

    @Test
    fun endpointPoolIsTestedInBatchesUntilTooFewAreLeft() {
        val search = idleSearch()
        val urls = (1..10).map { "http://localhost:1/$it/" }
        search.lstEndpointTierAll.addAll(urls.map { EndPointsModel("tier1", it) })
        EndPointSelectService.totalserver = 10
        EndPointSelectService.current = 0
        fun next(): String {
            // Emptying tier 0 before each step makes testnewlist take its next batch from the
            // pool.
            search.lstEndpointTier0.clear()
            call(search, "testnewlist")
            return search.intentResponse.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT) + " " +
                    search.intentResponse.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
        }
        // With ten URLs the first batch takes 4 (Testing 4/10) and the second the remaining 6
        // (10/10); once the pool is used up, the third step reports NuN.
        assertEquals("UPDATE Testing 4/10", next())
        assertEquals(urls.take(4), search.lstEndpointTier0.map { it.endpoints })
        assertEquals("UPDATE Testing 10/10", next())
        assertEquals(urls.drop(4), search.lstEndpointTier0.map { it.endpoints })
        assertEquals("NuN", next().substringBefore(' '))
    }

    private fun server(country: String, pos: Int, fallbacks: JSONArray = JSONArray()) = JSONObject()
            .put("Host", "h$pos").put("Port", "$pos").put("CountryCode", country.take(2)).put("Pos", pos)
            .put("Country", country).put("Fallbacks", fallbacks)

    @Test
    fun serversGetWeightedRangesPerCountry() {
        val fallbacks = JSONArray().put(JSONObject().put("Host", "f1").put("Port", "11"))
                .put(JSONObject().put("Host", "f2").put("Port", "12"))
        val data = JSONObject()
                .put("SERVERS", JSONObject().put("de-3", server("Germany", 3, fallbacks))
                        .put("nl", server("Netherlands", 0)).put("de-1", server("Germany", 1)))
                .put("PREMIUMSERVERS", JSONObject().put("jp", server("Japan", 2)))
        val sort = ServerSort()
        sort.ServerSortStart(JSONObject().put("data", data.toString()))
        // a response without a list keeps the previous one
        sort.ServerSortStart(JSONObject().put("data", JSONObject().put("SERVERS", data.get("SERVERS")).toString()))
        assertEquals(listOf("Japan"), sort.readContrybyposPrem().map { it.country })

        val groups = sort.readContrybySERVERS()
        assertEquals(listOf("Netherlands", "Germany"), groups.map { it.country })
        // pos 0 counts as 1; pos 1 and 3 weigh 4 and 4/3, so 75 % and 25 %
        assertEquals(listOf(0f to 100f), groups[0].serverList.map { it.rangeMin to it.rangeMax })
        val germany = groups[1].serverList
        // h1 (Pos 1) precedes h3 (Pos 3); 4 / (4 + 4/3) = 0.75 gives the boundary at 75.
        assertEquals(listOf("h1", "h3"), germany.map { it.host })
        assertEquals(0f, germany[0].rangeMin, 0.01f)
        assertEquals(75f, germany[0].rangeMax, 0.01f)
        assertEquals(75f, germany[1].rangeMin, 0.01f)
        assertEquals(100f, germany[1].rangeMax, 0.01f)
    }

    @Test
    fun deadServerIsReplacedByItsFallbacksOrDropped() {
        val sort = ServerSort()
        val list = arrayListOf(
                ServerSort.ServerModel("SERVERS", "de-1", "DE-1", "h1", "h1", "1", "DE", 1, "", "ss", "FREE", "Germany", "[]"),
                ServerSort.ServerModel("SERVERS", "de-2", "DE-2", "h2", "h2", "2", "DE", 2, "", "ss", "FREE", "Germany",
                        """[{"Ip":"f1","Host":"f1","Port":"11","Scheme":"ss"},{"Ip":"f2","Host":"f2","Port":"12"}]"""))
        // Index 1, de-2, is dead: its two fallbacks take the front with its country and keep no
        // Fallbacks of their own, while h1 moves behind them.
        sort.addFallbacks(list, 1)
        assertEquals(listOf("f1:11", "f2:12", "h1:1"), list.map { it.host + ":" + it.port })
        assertEquals(listOf("Germany", "Germany"), list.take(2).map { it.country })
        assertEquals("", list[0].Fallbacks)
        // Index 2 is now h1, whose Fallbacks is an empty array, so it is simply removed.
        sort.addFallbacks(list, 2)
        assertEquals(listOf("f1", "f2"), list.map { it.host })
    }

    @Test
    fun dateAndHourArithmetic() {
        val now = Date()
        val later = Date(now.time + 90 * 60 * 1000)
        // 90 minutes gives 1 hour, or -1 with the arguments swapped, so the fraction is dropped.
        assertEquals(1, Util.hoursDifference(later, now))
        assertEquals(-1, Util.hoursDifference(now, later))
        // Dates are day/month/year: 30/12/2019 to 01/01/2020 is 2 days, reversed it is -2, and
        // unparseable text gives 0.
        assertEquals(2, Util.get_count_of_days("30/12/2019", "01/01/2020"))
        assertEquals(-2, Util.get_count_of_days("01/01/2020", "30/12/2019"))
        assertEquals(0, Util.get_count_of_days("soon", "01/01/2020"))
        // 500001 ms ago counts as a difference, 400000 ms ago does not, and a time of 0 does.
        assertTrue(Util.getDiffrentinTime(System.currentTimeMillis() - 500001))
        assertFalse(Util.getDiffrentinTime(System.currentTimeMillis() - 400000))
        assertTrue(Util.getDiffrentinTime(0))
        val zone = TimeZone.getDefault()
        try {
            // UTC fixes the result: 86400 seconds after the epoch is 2 January 1970, and the
            // finally block restores the zone for later tests.
            TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
            assertEquals("02/01/1970", Util.expiridate(86400))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun localPortsFallBackToDefaultAndIntPortsBecomeStrings() {
        val userIndex = android.os.Binder.getCallingUserHandle().hashCode()
        // Text that is not a number, and 70000, which is above the port range, both fall back to
        // the default plus the user offset.
        DataStore.publicStore.putString("portProxy", "not a port")
        assertEquals(1080 + userIndex, DataStore.portProxy)
        DataStore.publicStore.putString("portLocalDns", "70000")
        assertEquals(5450 + userIndex, DataStore.portLocalDns)
        // A port stored as an int reads back as that number and is also kept as the string 8300.
        DataStore.publicStore.putInt("portTransproxy", 8300)
        assertEquals(8300, DataStore.portTransproxy)
        assertEquals("8300", DataStore.publicStore.getString("portTransproxy"))
    }

    @Test
    fun numbersAndPasswordHash() {
        // Numbers may have a sign and a fraction without leading digits, but they need digits
        // after a point and allow no exponent or comma.
        for (n in listOf("-3", ".5", "+12.25", "007")) assertTrue(n, Util.isNumeric(n))
        for (n in listOf("5.", "+", "", "1e3", "1,5")) assertFalse(n, Util.isNumeric(n))
        // The expected value is the well-known SHA-512 digest of abc in lowercase hex.
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a" +
                "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
                Util.get_SHA_512_SecurePassword("abc"))
    }
}
