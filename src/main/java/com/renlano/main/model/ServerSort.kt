/*
 * Turns a JSON response into two lists of server entries, one from the SERVERS group and one from
 * PREMIUMSERVERS, and works out weighted selection ranges for them. ServerSortStart parses the
 * payload and hands each group to addServertodb. That method builds ServerModel objects into
 * servermodel or preservermodel, sorts the list by pos and runs it through
 * SortServerListByCountry. The grouping step writes posint, totalPos, prozent, rangeMin and
 * rangeMax onto the shared ServerModel objects, giving each server a slice of 0 to 100 that
 * shrinks as its pos grows. The readers return the stored lists themselves, not copies, and
 * addFallbacks replaces one entry in a caller's list with the alternatives named in its Fallbacks
 * JSON.
 */
package com.renlano.main.model

import java.io.Serializable
import java.util.Collections
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ServerSort() {

   /**
    * Entries from the SERVERS group; they are refilled by addServertodb and sorted in place by the
    * readers, so any list handed out earlier sees later changes.
    */
   internal var servermodel: ArrayList<ServerModel> = ArrayList<ServerModel>()
   /**
    * Entries from the PREMIUMSERVERS group, with the same sharing as servermodel.
    */
   internal var preservermodel: ArrayList<ServerModel> = ArrayList<ServerModel>()

    /**
     * The data field and each group are read with getString and parsed again into a JSONObject, so
     * each must hold JSON object text. A group is cleared and rebuilt only when its key is
     * present, so an absent group keeps the entries from an earlier call. A JSONException from a
     * missing data field or malformed text reaches the caller.
     */
    @Throws(JSONException::class)
    fun ServerSortStart(mainObj: JSONObject) {

        val jsonResponseData = JSONObject(mainObj.getString("data"))
        if (jsonResponseData.has("SERVERS")) {
            val jsonResponseSERVERS = JSONObject(jsonResponseData.getString("SERVERS"))
            servermodel.clear()
            addServertodb(jsonResponseSERVERS, "SERVERS")
        } // endif
        if (jsonResponseData.has("PREMIUMSERVERS")) {
            val jsonResponsePREMIUMSERVERS =
                JSONObject(jsonResponseData.getString("PREMIUMSERVERS"))
            preservermodel.clear()
            addServertodb(jsonResponsePREMIUMSERVERS, "PREMIUMSERVERS")
        } // endif
    }


    /**
     * Builds one ServerModel per key of jsonResponse, with the key as serverS_Proxy and strSertver
     * as serverS_Type, and appends it to the list whose group name matches strSertver ignoring
     * case. The list is not cleared here, so a direct call appends. Key order comes from the
     * JSONObject iterator, and the pos sort afterwards sets the final order.
     */
    fun addServertodb(jsonResponse: JSONObject, strSertver: String) {
        val SERVERS = java.util.ArrayList<String>()
        var strkey = ""
        val keys = jsonResponse.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            SERVERS.add(key)
        }
        // Any exception, such as an entry that is not an object or a Pos that is not numeric, is
        // printed and ends the loop. Entries after the failing key are not added, while earlier
        // ones stay.
        try {
            for (i in SERVERS.indices) {
                strkey = SERVERS[i]

                val jsonResponDetailsServer = JSONObject(jsonResponse.getString(strkey))

                // server details, missing keys stay empty

                var Ip = ""
                var Label = ""
                var Host = ""
                var Port = ""
                var Flag = ""
                // A missing Pos leaves pos at 0, which the grouping step counts as 1 in its
                // weights.
                var pos = 0
                var Color = ""
                var Scheme = ""
                var Type = ""
                var Country = ""
                var Fallbacks = ""

                if (jsonResponDetailsServer.has("Ip")) {
                    Ip = (jsonResponDetailsServer.getString("Ip"))
                } // endif
                if (jsonResponDetailsServer.has("Label")) {
                    Label = (jsonResponDetailsServer.getString("Label"))
                } // endif
                if (jsonResponDetailsServer.has("Host")) {
                    Host = (jsonResponDetailsServer.getString("Host"))
                } // endif
                if (jsonResponDetailsServer.has("Port")) {
                    Port = (jsonResponDetailsServer.getString("Port"))
                } // endif
                if (jsonResponDetailsServer.has("CountryCode")) {
                    Flag = (jsonResponDetailsServer.getString("CountryCode"))
                } // endif
                if (jsonResponDetailsServer.has("Pos")) {
                    pos = (jsonResponDetailsServer.getInt("Pos"))
                } // endif
                if (jsonResponDetailsServer.has("Color")) {
                    Color = (jsonResponDetailsServer.getString("Color"))
                } // endif
                if (jsonResponDetailsServer.has("Scheme")) {
                    Scheme = (jsonResponDetailsServer.getString("Scheme"))
                } // endif
                if (jsonResponDetailsServer.has("Type")) {
                    Type = (jsonResponDetailsServer.getString("Type"))
                } // endif
                if (jsonResponDetailsServer.has("Country")) {
                    Country = (jsonResponDetailsServer.getString("Country"))
                } // endif
                if (jsonResponDetailsServer.has("Fallbacks")) {
                    Fallbacks = (jsonResponDetailsServer.getString("Fallbacks"))
                } // endif

                val model = ServerModel(
                    strSertver,
                    strkey,
                    Label,
                    Ip,
                    Host,
                    Port,
                    Flag,
                    pos,
                    Color,
                    Scheme,
                    Type,
                    Country, Fallbacks
                )
                // A strSertver that matches neither group name still builds models but stores none
                // of them.
                if (strSertver.equals(
                        "SERVERS",
                        ignoreCase = true
                    )
                ) servermodel.add(model)
                if (strSertver.equals(
                        "PREMIUMSERVERS",
                        ignoreCase = true
                    )
                ) preservermodel.add(model)

            } // endi for

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Sorts the filled list by pos in place and writes the derived weight and range fields
        // onto its models.
        if (strSertver.equals("SERVERS", ignoreCase = true))
            readContrybySERVERS()

        if (strSertver.equals("PREMIUMSERVERS", ignoreCase = true))
            readContrybyPREMIUMSERVERS()

    }


    //ServerSort byposFreeSERVERS
    fun readContrybyposFreeSERVERS(): ArrayList<ServerModel> {


        try {
            // Sorts by ascending pos in place and returns the same instance, so the caller shares
            // the list with this object.
            Collections.sort(servermodel) { p1, p2 -> p1.pos - p2.pos }
        } catch (e: Exception) {
            e.printStackTrace()
        } // end try

        return servermodel
    }


    //ServerSort byposPrem
    fun readContrybyposPrem(): ArrayList<ServerModel> {
        try {
            // Same in-place ascending pos sort as for the free group, returning the shared list.
            Collections.sort(preservermodel) { p1, p2 -> p1.pos - p2.pos }
        } catch (e: Exception) {
            e.printStackTrace()
        } // end try

        return preservermodel
    }

    //ServerSort byCountry
    fun readContrybySERVERS(): ArrayList<ServerListModel> {
        try {
            // Sorting first makes the country groups and their ranges follow pos order.
            Collections.sort(servermodel) { p1, p2 -> p1.pos - p2.pos }
        } catch (e: Exception) {
            e.printStackTrace()
        } // end try

        return SortServerListByCountry(servermodel)
    }

    //ServerSort byCountry
    fun readContrybyPREMIUMSERVERS(): ArrayList<ServerListModel> {

        // Unlike the free-group reader, no try wraps this sort, so an exception from the
        // comparator reaches the caller.
        Collections.sort(preservermodel) { p1, p2 -> p1.pos - p2.pos }

        return SortServerListByCountry(preservermodel)
    }


    /**
     * Groups serverList by country in order of first appearance and keeps the input order within
     * each country, so a pos-sorted input gives groups ordered by their lowest pos. Each server
     * then gets a weight equal to its country's summed pos divided by its own pos. The weights are
     * turned into percentages and laid end to end as rangeMin to rangeMax slices of 0 to 100.
     * Example: pos 1 and 3 give sum 4, weights 4 and 1.333, total 5.333, percentages 75 and 25,
     * and ranges 0 to 75 and 75 to 100.
     */
    fun SortServerListByCountry(serverList: ArrayList<ServerModel>): ArrayList<ServerListModel> {


        var countryName: String?
        val listByCountry = ArrayList<ServerListModel>() //refine list
        val responseStatsArrayList = ArrayList<StatsModel>()
        var flag: String?
        var pos: Int
        try {
            var countryPostion: Int
            var count: Int
            // listOfServerCountry stays index-aligned with listByCountry, and listResponseCountry
            // with responseStatsArrayList. Both gain a country on the same iteration, so index j
            // names the same country in all four lists, which the later loops rely on.
            val listOfServerCountry = ArrayList<String>()
            val listResponseCountry = ArrayList<String>()

            val sizeServerList = serverList.size
            for (k in 0 until sizeServerList) {

                var server: ServerModel

                server = serverList.get(k)
                countryName = server.country
                flag = server.flag
                pos = server.pos
                if ((responseStatsArrayList == null) || !listOfServerCountry.contains(countryName)) {

                    listOfServerCountry.add(countryName!!)

                    val serverClip = ServerListModel()
                    serverClip.country = countryName!!
                    serverClip.flag = flag!!
                    // posint copies pos onto the model, and the later passes read posint, not pos.
                    server.posint = pos
                    val serverArrayList = java.util.ArrayList<ServerModel>()
                    serverArrayList.add(server)
                    serverClip.serverList = serverArrayList
                    listByCountry.add(serverClip)
                } else {
                    // For a country already seen, the server is appended to that group's list in
                    // place, and the set writes back the same object.
                    countryPostion = listOfServerCountry.indexOf(countryName)

                    val serverClip = listByCountry.get(countryPostion)
                    serverClip.country = countryName!!
                    serverClip.flag = flag!!
                    server.posint = pos
                    var serverArrayList: ArrayList<ServerModel>
                    serverArrayList = listByCountry.get(countryPostion).serverList
                    serverArrayList.add(server)
                    serverClip.serverList = serverArrayList
                    listByCountry.set(countryPostion, serverClip)

                } // end if else



                // ResponseStats pars and store
                if ((responseStatsArrayList == null) || !listResponseCountry.contains(
                        countryName!!
                    )
                ) {
                    listResponseCountry.add(countryName!!)
                    val countryStats = StatsModel()
                    countryStats.countryName = countryName!!
                    countryStats.sum = 0
                    countryStats.count = 0
                    responseStatsArrayList.add(countryStats)
                } // end if
                countryPostion = listResponseCountry.indexOf(countryName)
                if (countryPostion == -1) continue
                // valg ResponseStats
                val responseCounting = responseStatsArrayList.get(countryPostion)
                count = responseCounting.count
                var sum = responseCounting.sum
                count = count + 1
                val pos2: Int
                // A pos of 0 counts as 1, both in this sum and as the divisor in the weight pass.
                if (server.posint == 0) pos2 = 1 else pos2 = server.posint
                sum += pos2
                responseCounting.count = count
                responseCounting.sum = sum
                responseStatsArrayList.set(countryPostion, responseCounting)

            } //end loop

            // Weight pass: totalPos is the country's pos sum divided by the server's own pos, so a
            // lower pos gets a larger weight, and totalPosSum adds up those weights per country.
            var sizeListByCountry = listByCountry.size
            for (j in 0 until sizeListByCountry) {
                val serverArrayList = listByCountry.get(j).serverList

                val sizeserverArrayList = serverArrayList.size
                for (k in 0 until sizeserverArrayList) {
                    var Pos1 = serverArrayList.get(k).posint
                    if (Pos1 == 0) Pos1 = 1
                    var sum1 = responseStatsArrayList.get(j).sum.toFloat()
                    val TotalPos = sum1 / Pos1
                    val serverModel = serverArrayList.get(k)
                    serverModel.totalPos = TotalPos

                    listByCountry.get(j).serverList = serverArrayList

                    sum1 = responseStatsArrayList.get(j).totalPosSum
                    sum1 = sum1 + serverArrayList.get(k).totalPos
                    val responseStats = responseStatsArrayList.get(j)
                    responseStats.totalPosSum = sum1
                    responseStatsArrayList.set(j, responseStats)



                }
            }

            sizeListByCountry = listByCountry.size
            for (j in 0 until sizeListByCountry) {
                val sizeListServer = listByCountry.get(j).serverList.size
                for (k in 0 until sizeListServer) {
                    // Gives each server its percentage of the country's total weight; within a
                    // country these add up to 100, up to float rounding.
                    val Prozent =
                        listByCountry.get(j).serverList.get(k).totalPos / responseStatsArrayList.get(
                            j
                        ).totalPosSum * 100
                    listByCountry.get(j).serverList.get(k).prozent = Prozent
                }
            }

            // Cumulative pass: each slice starts where the previous one ended, starting from 0 for
            // each country, so a group's last rangeMax is about 100.
            sizeListByCountry = listByCountry.size
            for (j in 0 until sizeListByCountry) {
                var range = 0.0f
                val sizeListServer = listByCountry.get(j).serverList.size
                for (k in 0 until sizeListServer) {
                    listByCountry.get(j).serverList.get(k).rangeMin = range
                    range = range + listByCountry.get(j).serverList.get(k).prozent
                    listByCountry.get(j).serverList.get(k).rangeMax = range

                }
            }
        } catch (nse: Exception) {
        }

        // Any exception in the passes above is swallowed, so the returned list may be partial or
        // lack the derived fields.
        return listByCountry
    }


    /**
     * Removes the entry at index and inserts one ServerModel per element of its Fallbacks JSON
     * array at positions 0, 1 and so on, so the replacements go to the front of the list, not at
     * index. Example: A, B, C with index 1 and two fallbacks for B becomes F0, F1, A, C. Each
     * replacement copies the removed entry's label, flag, pos, color, type, country, group and
     * key, takes Ip, Host, Port and Scheme from its element, and carries empty Fallbacks. The list
     * passed in is changed and returned.
     */
    fun addFallbacks(serverArrayList: ArrayList<ServerModel>, index: Int): ArrayList<ServerModel> {

        var Ip = ""
        var Host = ""
        var Port = ""
        var Scheme = ""
        val Fallback = ""
        val Fallbacks = serverArrayList.get(index).Fallbacks
        val strSertver = serverArrayList.get(index).serverS_Type
        val strkey = serverArrayList.get(index).serverS_Proxy
        val Label = serverArrayList.get(index).label
        val Flag = serverArrayList.get(index).flag
        val pos = serverArrayList.get(index).pos
        val Color = serverArrayList.get(index).color
        val Type = serverArrayList.get(index).type
        val Country = serverArrayList.get(index).country

        //  discard server from list
        serverArrayList.removeAt(index)

        // The entry is removed before this parse, so a JSONException here leaves the caller's list
        // one entry shorter, and an empty array just drops the entry.
        val jsonArrayFallbacks = JSONArray(Fallbacks)
        val length = jsonArrayFallbacks.length()
        for (l in 0 until length) {

            val objectofFallbacks = jsonArrayFallbacks.getJSONObject(l)
            // a key this entry lacks stays empty, not the previous entry's value
            Ip = ""; Host = ""; Port = ""; Scheme = ""

            if (objectofFallbacks.has("Ip")) {
                Ip = (objectofFallbacks.getString("Ip"))
            } // endif
            if (objectofFallbacks.has("Host")) {
                Host = (objectofFallbacks.getString("Host"))
            } // endif
            if (objectofFallbacks.has("Port")) {
                Port = (objectofFallbacks.getString("Port"))
            } // endif
            if (objectofFallbacks.has("Scheme")) {
                Scheme = (objectofFallbacks.getString("Scheme"))
            } // endif

            val model = ServerModel(
                strSertver,
                strkey,
                Label,
                Ip,
                Host,
                Port,
                Flag,
                pos,
                Color,
                Scheme,
                Type,
                Country, Fallback
            )
            serverArrayList.add(l, model)

        }
        return serverArrayList
    }


    /**
     * One server entry, in which serverS_Type holds the group name and serverS_Proxy the key it
     * was listed under. The five fields below start at zero and are filled only by
     * SortServerListByCountry.
     */
    class ServerModel( server_type: String  ,
        SERVERS_Proxy: String ,
        var label: String,
        var ip: String,
        var host: String,
        var port: String,
        var flag: String,
        var pos: Int,
        var color: String,
        var scheme: String,
        var type: String,
        var country: String,
        var Fallbacks: String
    ) : Serializable {

        var serverS_Type: String = server_type
        var serverS_Proxy: String = SERVERS_Proxy
        var posint = 0
        var totalPos = 0f
        var prozent = 0f
        var rangeMin = 0f
        var rangeMax = 0f

    }

    /**
     * Per-country totals for SortServerListByCountry: count and sum of pos values with 0 counted
     * as 1, and totalPosSum of the derived weights.
     */
    class StatsModel {
        var count: Int = 0
        lateinit var countryName: String
        var sum: Int = 0
        var totalPosSum: Float = 0.toFloat()
    }


    /**
     * One country group: country comes from its servers, flag is overwritten by each server added,
     * and serverList holds the servers in input order.
     */
    class ServerListModel {
        lateinit var country: String
        lateinit var flag: String
        lateinit var serverList: java.util.ArrayList<ServerModel>
    }


}
