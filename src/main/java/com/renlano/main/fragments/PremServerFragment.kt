/*
 * Shows the premium server groups in a list and passes the chosen group's servers to the hosting
 * DashboardActivity, once the saved premium value allows it. onViewCreated runs the setup in
 * order: helpers are built, the stored JSON is parsed into a ServerSort, the premium groups fill
 * the list, and the listener is attached. The listener's setup reads the saved premium and utctime
 * values as numbers once. On each click it checks the status, the network and the premium value.
 * Depending on these, it opens LimitActivity, starts a GetplanList call, shows a no-internet
 * dialog, or saves the type PREM and hands the servers on. A JSONException during parsing restarts
 * the app at the splash screen.
 */
package com.renlano.main.fragments

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView

import com.renlano.main.DashboardActivity
import com.renlano.main.R
import com.renlano.main.dialog.OkDialog
import com.renlano.main.model.ServerSort
import com.renlano.main.utils.Apis
import com.renlano.main.utils.Util

import org.json.JSONException

class PremServerFragment : Fragment() {


    lateinit var objapi: Apis
    lateinit var writer: com.renlano.main.utils.LangReader
    lateinit var request: com.renlano.main.model.ServerSort
    /**
     * Filled by displayViews and indexed by click position, so it must match the list the adapter
     * shows.
     */
    lateinit var lstpremservers: List<com.renlano.main.model.ServerSort.ServerListModel>
    lateinit var adapter: com.renlano.main.adapter.ServerListAdapter
    lateinit var util: com.renlano.main.utils.Util
    lateinit var getPlanlist: com.renlano.main.utils.GetplanList

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.a_fragment_premserver, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // A failure in any step, including a non-numeric premium or utctime value in events, is
        // printed and skips the steps after it.
        try {
            initControl()
            loaddata()
            displayViews()
            events()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onViewCreated(view, savedInstanceState)
    }

    private fun initControl() {
        request = com.renlano.main.model.ServerSort()
        writer = com.renlano.main.utils.LangReader(activity)
        util = com.renlano.main.utils.Util(activity)
        objapi = com.renlano.main.utils.Apis(activity)
    }

    private fun displayViews() {
        lstpremservers = readContrybyServerPrem()
        if (lstpremservers.size > 0) {
            if (lstpremservers.size > 0) {
                // true here, where FreeServerFragment passes false.
                adapter = com.renlano.main.adapter.ServerListAdapter(activity, R.layout.list_row, lstpremservers, true)
                val listView: ListView = view.findViewById(R.id.premserverlist) as ListView
                listView.adapter = adapter

            }
        }
    }

    private fun events() {
        // Both values are parsed once when the listener is set up, so later clicks compare against
        // the values saved at that time. A value that is not a number throws NumberFormatException
        // here, and no listener is attached.
        val expirydate =
            java.lang.Long.parseLong(com.renlano.main.utils.Util.readStringbyKey(activity, "premium"))
        val utcdate =
            java.lang.Long.parseLong(com.renlano.main.utils.Util.readStringbyKey(activity, "utctime"))

        val listView: ListView = view.findViewById(R.id.premserverlist) as ListView
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {

            public override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (com.renlano.main.utils.Util.readStringbyKey(
                        activity,
                        "status"
                    ) == "BLOCKED"
                ) {
                    val intent =
                        Intent(
                            activity,
                            com.renlano.main.LimitActivity::class.java
                        )
                    startActivity(intent)
                } else {
                    if (util.isNetworkAvailable()) {
                        // The premium string itself is reread on each click. "0" goes straight to
                        // the plan list. Any other value is compared as a number: with expirydate
                        // 200 and utcdate 150 the servers open, and with expirydate 100 and
                        // utcdate 150 the plan list starts.
                        if (com.renlano.main.utils.Util.readStringbyKey(
                                activity,
                                "premium"
                            ) == "0"
                        ) {
                            // The zero case and the expired case both start the same GetplanList
                            // call with false.
                            getPlanlist = com.renlano.main.utils.GetplanList(activity, false)
                            getPlanlist.startCall()
                        } else if (expirydate >= utcdate) {
                            if (com.renlano.main.utils.Util.readStringbyKey(
                                    activity,
                                    "status"
                                ) == "BLOCKED"
                            ) {
                                val intent =
                                    Intent(
                                        activity,
                                        com.renlano.main.LimitActivity::class.java
                                    )
                                startActivity(intent)
                            } else {
                                // The type is saved before getServerdata receives the group's
                                // server list.
                                Util.saveType(activity, "PREM")
                                (activity as DashboardActivity).getServerdata(
                                    readConvertedData(
                                        lstpremservers.get(position)
                                    )
                                )
                            }
                        } else {
                            getPlanlist = com.renlano.main.utils.GetplanList(activity, false)
                            getPlanlist.startCall()
                        }
                    } else {
                        val title = writer.readStringbyKey("nointernet.title")
                        val dialog = OkDialog(activity, title, 1)
                        dialog.show()
                    }
                }
            }
        }
    }

    fun readContrybyServerPrem(): ArrayList<com.renlano.main.model.ServerSort.ServerListModel> {
        return request.readContrybyPREMIUMSERVERS()
    }

    fun readConvertedData(servers: ServerSort.ServerListModel): ArrayList<com.renlano.main.model.ServerSort.ServerModel> {
        return servers.serverList
    }

    private fun loaddata() {
        try {
            // Must complete before displayViews reads the premium groups from this request.
            request.ServerSortStart(Util.readJson())
        } catch (e: JSONException) {
            // Stored server data is unreadable: restart from the splash screen to reload it
            com.renlano.main.utils.Util.savefrombrowser(activity, true)
            val intent = Intent(
                activity,
                com.renlano.main.SplashScreenActivity::class.java
            )
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            activity.startActivity(intent)
        }

    }
}
