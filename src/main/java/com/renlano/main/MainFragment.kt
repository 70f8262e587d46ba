/*
 * Runs the main dashboard screen. It loads server groups from JSON into a ServerSort, picks the
 * group whose country matches the stored connected country, and shows that group's country name
 * and flag. It translates button and menu labels through LangReader, fills the navigation drawer
 * header with membership status from stored values, and forwards clicks and menu picks to
 * DashboardActivity. The activity calls back through a refresh listener to switch the screen
 * between its connected and disconnected states. initControl must run before any other method
 * here, because it assigns the lateinit helpers and header views that the rest reads.
 */
package com.renlano.main

import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.app.Fragment
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.renlano.main.dialog.OkDialog
import com.renlano.main.model.ServerSort
import com.renlano.main.preference.DataStore
import com.renlano.main.utils.Apis
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

import kotlinx.android.synthetic.main.fragementmain.*

import org.json.JSONException

class MainFragment:Fragment() {


    lateinit var objapi:Apis

    /**
     * Inflates without attaching to the container; the synthetic view references used below
     * resolve against this view, so they work only after it is returned.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragementmain, container, false)
    }
    /**
     * Mirrors whether the drawer is open. The toggle callbacks in setUpNavigationView set it, and
     * clickEventSlide reads it to choose between closing and opening.
     */
    var mSlideState = false
    /**
     * Index of the last server group whose country matched. It is kept between calls, so when
     * nothing matches, the previous index (0 at first) is reused.
     */
    internal var pos:Int = 0
    lateinit var  writer:LangReader
    lateinit var  util: Util

    /**
     * Builds a separate fragment carrying "someInt" and "someTitle" in its arguments bundle; the
     * instance it is called on is left unchanged.
     */
    fun newInstance(someInt: Int, someTitle: String): MainFragment {
      var   fragmentDemo =  MainFragment()
        val args = Bundle()
        args.putInt("someInt", someInt)
        args.putString("someTitle", someTitle)
        fragmentDemo.arguments = args
        return fragmentDemo
    }



    /**
     * initControl runs before showdc because showdc reads writer. On each update the listener
     * first reselects the server group for the stored connected country, then shows the matching
     * connection state. The hosting activity must be a DashboardActivity, or the cast throws.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initControl()
        showdc()

        (activity as DashboardActivity).setFragmentRefreshListenerfree(object : DashboardActivity.FragmentRefreshListener {
            override fun onupdate(Isconnected:Boolean) {
                initBasicmode()
                if (Isconnected)
                {
                    showconnected()
                }else{
                    showdc()
                }

            }
        })
        super.onViewCreated(view, savedInstanceState)
    }



    /**
     * Called from initControl only after txtName and llupgrate are assigned from the drawer
     * header; setting listeners on them earlier would throw on the uninitialised lateinit fields.
     */
    private fun initClcikevent() {

        btn_IP.setOnClickListener()
        {
            // The page address is read from the stored value under "ipcheck_url" and handed to
            // whatever app can view it.
            val uri = Uri.parse(Util.readStringbyKey(activity!!, "ipcheck_url"))
            var intent = Intent(Intent.ACTION_VIEW, uri)
            activity!!.startActivity(intent)
        }
        txtVpnby.setOnClickListener()
        {
            loadHomeFragment()
            (activity as DashboardActivity).openAppmanager()

        }

        btn_DIS.setOnClickListener()
        {
            (activity as DashboardActivity).DisconnectTask().execute()
        }
        txtName.setOnClickListener()
        {
            loadHomeFragment()
            (activity as DashboardActivity).updateAccount()
        }
        llupgrate.setOnClickListener()
        {
            loadHomeFragment()
            (activity as DashboardActivity).updateAccount()
        }
        lladvancemode.setOnClickListener()
        {
            (activity as DashboardActivity).displayAdvance()
        }
        yourlogo.setOnClickListener()
        {
            clickEventSlide()
        }
        txtsecure.setOnClickListener()
        {

                // Asks the activity for server data about the currently shown group only when a
                // network is reachable; otherwise it shows a dialog with the translated
                // no-internet title.
                if (util.isNetworkAvailable())
                {
                    if(data!=null)   (activity as DashboardActivity).getServerdata(data)

                }else{
                    OkDialog(activity!!, writer.readStringbyKey("nointernet.title"),1).show()
                }
        }


        // Errors from choosing the group are only logged, so setup still finishes. For example, an
        // empty server list makes serverdata[pos] throw.
        try {
            initBasicmode()
        }catch (ex:Exception)
        {ex.printStackTrace()}

    }

    /**
     * Uses the premium list when the stored type equals "PREM" in any case, and the free list
     * otherwise. The scan keeps the last match: for countries [US, DE, us] and connected "US", pos
     * ends as 2.
     */
    private fun initBasicmode() {

        if (Util.readType(activity!!).equals("PREM",true))
        {         val serverdata = readContrybyServerPREM()
            for (i in 0 until serverdata.size)
            {
                if (serverdata[i].country.equals(Util.readconnected(activity!!),true))
                {
                    pos=i
                }
            }

            getServerinforCountry(readConvertedDataPREM(serverdata[pos]))
        }else{
            val serverdata = readContrybyServerFree()
            for (i in 0 until serverdata.size)
            {
                if (serverdata[i].country.equals(Util.readconnected(activity!!),true))
                {
                    pos=i
                }
            }
            getServerinforCountry(readConvertedDataFree(serverdata[pos]))
        }
    }


    /**
     * Replaces data with a copy of the given list, then shows the first entry's country and flag.
     * An empty list makes data[0] throw to the caller.
     */
    fun getServerinforCountry(serverArrayList: ArrayList<ServerSort.ServerModel>)
    {
        data.clear()
        for (serverModel in serverArrayList) {
            data.add(serverModel)
        }
        if (data != null) {

            val Country = data[0].country
            val Flag = data[0].flag

            txtCountry.text = Country
            try {

                // The flag value names an asset file; "xx" loads "xx.png". A missing asset is
                // logged and leaves the previous image in place.
                val imagepath = "$Flag.png"
                val drawable = activity!!.assets.open(imagepath).use { Drawable.createFromStream(it, null) }
                imgflag!!.setImageDrawable(drawable)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }

    lateinit var txtName:TextView
    lateinit var txtWebsite:TextView
    lateinit var txtDate:TextView
    lateinit var llupgrate:LinearLayout
    lateinit var navHeader: View
    /**
     * Servers of the selected group. getServerinforCountry replaces it, and the txtsecure click
     * passes it to the activity.
     */
    var data:ArrayList<ServerSort.ServerModel> = ArrayList()
    lateinit var request:ServerSort

    /**
     * The order matters here: helpers first, then loaddata so that request is parsed before
     * initClcikevent calls initBasicmode, then the header views before initClcikevent sets their
     * listeners.
     */
    private fun initControl() {


        writer = LangReader(activity!!)
        util = Util(activity!!)
        objapi = Apis(activity!!)
        request = ServerSort()
        loaddata()

        btn_IP.setText(writer.readStringbyKey("button.iplookup"))
        btn_DIS.setText(writer.readStringbyKey("button.disconnect"))
        // On API 20 and below the per-app switch is hidden; showdc applies the same rule to its
        // container.
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT_WATCH){
            txtVpnby.visibility = View.GONE
        }
        txtVpnby.setText(writer.readStringbyKey("vpn.switch"))

        navHeader = view!!.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)

        txtName = navHeader.findViewById<View>(R.id.name) as TextView
        txtWebsite = navHeader.findViewById<View>(R.id.website) as TextView
        txtDate = navHeader.findViewById<View>(R.id.txtdate) as TextView
        llupgrate = navHeader.findViewById<View>(R.id.llupgrate) as LinearLayout


      txtVer.text = Util.getVersion(activity!!)
        initClcikevent()
        val navigationView = view!!.findViewById<NavigationView>(R.id.nav_view)
        val Menu = navigationView.menu

        //editprofile.title
        var editProfileItem = Menu.findItem(R.id.nav_editprofile)
        editProfileItem.title = writer.readStringbyKey("editprofile.title")
        //button.contactsupport
        var contactSupportItem = Menu.findItem(R.id.nav_contactsupport)
        contactSupportItem.title = writer.readStringbyKey("button.contactsupport")
        //changelanguage.title
        var changeLangItem = Menu.findItem(R.id.nav_changelang)
        changeLangItem.title = writer.readStringbyKey("changelanguage.title")
        //logout.title
        var logoutItem = Menu.findItem(R.id.nav_logout)
        logoutItem.title = writer.readStringbyKey("logout.title")


        setUpNavigationView()
        // A stored "premium" of "0" means a free member. Any other value is treated as an expiry
        // time only when both it and "utctime" are non-empty; if either is empty, the header is
        // left as inflated.
        if (Util.readStringbyKey(activity!!, "premium").equals("0", true)) {
            //"memberstatus.free"
            txtName.text = writer!!.readStringbyKey("memberstatus.free")
            txtName.paintFlags = txtName.paintFlags or Paint.UNDERLINE_TEXT_FLAG

            txtName.setTextColor(-0x10000);

            //"memberstatus.freeextend"
            txtWebsite.text = writer!!.readStringbyKey("memberstatus.freeextend")

        } else {


            if (!Util.readStringbyKey(activity!!, "premium").equals("", true)
                    && !Util.readStringbyKey(activity!!, "utctime").equals("", true)
            ) {
                // Both values are parsed as Long, so non-numeric text throws
                // NumberFormatException. For example, premium 1700 and utctime 1600 give 1700 >=
                // 1600, so the premium branch is shown.
                var expirydate = Util.readStringbyKey(activity!!, "premium").toLong()
                var utcdate = Util.readStringbyKey(activity!!, "utctime").toLong()
                if (expirydate >= utcdate)
                {   //"memberstatus.premium"
                    txtName.text = writer!!.readStringbyKey("memberstatus.premium")
                    //"memberstatus.expire"
                    txtDate.text = writer!!.readStringbyKey("memberstatus.expire").replace("{0}",":",false)+ " " +Util.expiridate(expirydate)
                    txtDate.setTextColor(Color.GREEN)
                    txtName.paintFlags = txtName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG

                    txtName.setTextColor(Color.GREEN)

                    //"memberstatus.premiumextend"
                    txtWebsite.text = writer!!.readStringbyKey("memberstatus.premiumextend")


                } else {

                    //memberstatus.free
                    txtName.text = writer!!.readStringbyKey("memberstatus.free")

                    txtName.paintFlags = txtName.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG

                    txtName.setTextColor(-0x10000);

                    //"memberstatus.freeextend"
                    txtWebsite.text = writer!!.readStringbyKey("memberstatus.freeextend")

                }

            }


        }
    }

    /**
     * Unchecks every drawer menu item first, so no entry stays highlighted, then opens or closes
     * the drawer according to mSlideState. Any exception from the drawer calls is ignored.
     */
    fun clickEventSlide() {

        val Size = view!!.findViewById<NavigationView>(R.id.nav_view).menu.size()



        for (i in 0 until Size) {
            view!!.findViewById<NavigationView>(R.id.nav_view).menu.getItem(i).isChecked = false
        }

        try {

            if (mSlideState) {
                view!!.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.START)
            } else {
                view!!.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.START)
            }

        } catch (e: Exception) {
        }

    }


    /**
     * Closes all open drawers. The click handlers call it before handing control to the activity.
     */
    private fun loadHomeFragment() {
        view!!.findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawers()
    }

    private fun setUpNavigationView() {
        view!!.findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener {

            // Each known item is forwarded to the activity, and the drawer then closes. Returning
            // true tells NavigationView to show the item as selected.
            override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
                when (menuItem.itemId) {
                    R.id.nav_changelang -> {
                        (activity as DashboardActivity).openLangactivity()
                    }
                    R.id.nav_contactsupport -> {
                        (activity as DashboardActivity).callContactsupport()
                    }
                    R.id.nav_editprofile -> {
                        (activity as DashboardActivity).openEditProfile()
                    }
                    R.id.nav_logout -> {
                        (activity as DashboardActivity).logout()
                    }
                }

                loadHomeFragment()

                return true
            }
        })


        // The toggle keeps mSlideState in step with the real drawer state, including when the
        // drawer is opened or closed by a swipe rather than by clickEventSlide.
        val actionBarDrawerToggle = object : ActionBarDrawerToggle(activity, view!!.findViewById<DrawerLayout>(R.id.drawer_layout), R.string.openDrawer, R.string.closeDrawer) {

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                mSlideState = false
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                mSlideState = true
            }
        }

        view!!.findViewById<DrawerLayout>(R.id.drawer_layout).setDrawerListener(actionBarDrawerToggle)
        // Aligns the toggle indicator with the drawer's current open or closed state.
        actionBarDrawerToggle.syncState()
    }



    /**
     * Both readers return groups from the ServerSort that loaddata parsed; if parsing failed, they
     * return whatever request holds as constructed.
     */
    fun readContrybyServerFree():ArrayList<ServerSort.ServerListModel>
    {
        return  request.readContrybySERVERS()
    }
    fun readContrybyServerPREM():ArrayList<ServerSort.ServerListModel>
    {
        return  request.readContrybyPREMIUMSERVERS()
    }

    /**
     * Both converters return the group's own serverList unchanged, so getServerinforCountry
     * receives that same list.
     */
    fun readConvertedDataFree(servers: ServerSort.ServerListModel): ArrayList<ServerSort.ServerModel> {
        return servers.serverList
    }
    fun readConvertedDataPREM(servers: ServerSort.ServerListModel): ArrayList<ServerSort.ServerModel> {
        return servers.serverList
    }
    private fun loaddata() {

        try {
            // A JSONException is only logged, leaving request unparsed.
            request.ServerSortStart(Util.readJson())

        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Switches to the connected view: active icon, connected labels, IP row shown, per-app row
     * hidden, then the mode text from visiblemode.
     */
    fun showconnected()
    {
        imgconnect.setImageResource(R.drawable.svactive)

        txtsecure.setText(writer.readStringbyKey("button.connect.another"))
        txtipvisible.setText(writer.readStringbyKey("dashboard.connect.ip"))
        txtactive.setText(writer.readStringbyKey("dashboard.connect.active"))
        llIp.visibility = View.VISIBLE
        llvpnByapp.visibility = View.GONE
        visiblemode()
    }

    /**
     * Switches to the disconnected view and clears the mode text. onViewCreated calls it, and the
     * refresh listener calls it when disconnected.
     */
    fun showdc()
    {
        imgconnect.setImageResource(R.drawable.svinactive)
        txtsecure.setText(writer.readStringbyKey("button.connect"))
        txtipvisible.setText(writer.readStringbyKey("dashboard.ip"))
        txtactive.setText(writer.readStringbyKey("dashboard.active"))
        llIp.visibility = View.GONE
        if (Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT_WATCH){
            llvpnByapp.visibility = View.GONE
        }else{
            llvpnByapp.visibility = View.VISIBLE
        }
        txtmode.setText("")
    }


    /**
     * Sets the mode label from DataStore flags. bypass with proxyApps shows the bypass label,
     * proxyApps alone shows the vpn label, and neither flag clears the text. bypass without
     * proxyApps leaves the text unchanged.
     */
    fun visiblemode()
    {
        var bypass =DataStore.bypass
        var visible = DataStore.proxyApps

        if (bypass&&visible)
        {txtmode.setText(writer.readStringbyKey("dashboard.bypass"))

        }
        if (!bypass&&visible){
            txtmode.setText(writer.readStringbyKey("dashboard.vpn"))

        }
        if (!bypass&&!visible){
            txtmode.setText("")
        }

    }
}
