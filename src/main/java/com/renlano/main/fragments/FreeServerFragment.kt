/*
 * Shows the free server groups in a list and passes the chosen group's servers to the hosting
 * DashboardActivity. Setup in onViewCreated runs in a fixed order: the helpers are built, the
 * stored JSON is parsed into a ServerSort, the free groups read from it fill the list, and then a
 * click listener is attached. On a click, a BLOCKED status opens LimitActivity. Otherwise, if a
 * network is available, the type FREE is saved and the group's server list is handed on; if not, a
 * no-internet dialog is shown. If parsing throws a JSONException, the app restarts at the splash
 * screen.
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

class FreeServerFragment : Fragment() {


    lateinit var objapi: Apis
    lateinit var writer: com.renlano.main.utils.LangReader
    lateinit var request: com.renlano.main.model.ServerSort
    /**
     * Set by displayViews and indexed by click position in the listener, so it must be the same
     * list that was given to the adapter.
     */
    lateinit var lstfreeservers: List<com.renlano.main.model.ServerSort.ServerListModel>
    lateinit var adapter: com.renlano.main.adapter.ServerListAdapter
    lateinit var util: com.renlano.main.utils.Util

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.a_fragment_freeserver, container, false)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        // Each step uses fields set by the step before it, so any exception is printed and the
        // remaining steps are skipped, which leaves the list without its adapter or listener.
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
        lstfreeservers = readContrybyServer()
        // With no groups, no adapter is set and the list stays empty, but events still attaches
        // the listener.
        if (lstfreeservers.size > 0) {
            // The last argument is false here and true in the premium fragment.
            adapter = com.renlano.main.adapter.ServerListAdapter(activity, R.layout.list_row, lstfreeservers, false)
            val listView: ListView = view.findViewById(R.id.freeserverlist) as ListView
            listView.adapter = adapter

        }
    }

    private fun events() {
        // view is the root returned by onCreateView, and it is already set when onViewCreated
        // runs.
        val listView: ListView = view.findViewById(R.id.freeserverlist) as ListView
        listView.onItemClickListener = object : AdapterView.OnItemClickListener {

            public override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Status is read from saved data on every click, so a change made after setup
                // still takes effect.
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
                }else {
                    if (util.isNetworkAvailable()) {
                        Util.saveType(activity, "FREE")
                        (activity as DashboardActivity).getServerdata(readConvertedData( lstfreeservers.get(position)))
                    } else {
                        val title = writer.readStringbyKey("nointernet.title")
                        val dialog = OkDialog(activity, title, 1)
                        dialog.show()
                    }
                }
            }
        }
    }

    fun readContrybyServer(): ArrayList<com.renlano.main.model.ServerSort.ServerListModel> {
        return request.readContrybySERVERS()
    }

    fun readConvertedData(servers: ServerSort.ServerListModel): ArrayList<com.renlano.main.model.ServerSort.ServerModel> {
        return servers.serverList
    }

    private fun loaddata() {
        try {
            // Must run before displayViews, which reads the groups from this same request object.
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
