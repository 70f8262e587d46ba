/*
 * Builds a screen with a back link and a two-tab pager of server-list fragments. After inflation,
 * onViewCreated calls initControl, which reads localized labels through LangReader and writes the
 * tab titles into static fields of DaseboardViewPagerAdapter before building the adapter. It then
 * wires the pager to the sliding tab strip. The back link passes control to the host
 * DashboardActivity through displayMain, so the cast fails under any other host.
 */
package com.renlano.main

import android.app.FragmentManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renlano.main.fragments.FreeServerFragment
import com.renlano.main.fragments.PremServerFragment
import com.renlano.main.utils.Apis
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util
import com.renlano.main.view.DaseboardViewPagerAdapter
import com.renlano.main.view.SlidingTabLayout

class AdvanceFragment : Fragment() {

    lateinit var util: Util
    lateinit var writer: LangReader
    lateinit var objapi: Apis
    private var myViewPageAdapter: DaseboardViewPagerAdapter? = null
    lateinit var fragments: ArrayList<android.app.Fragment>
    lateinit var free:String
    lateinit var prem:String

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragmentadvance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initControl(view)
    }

    /**
     * Puts the two values in a Bundle under "someInt" and "someTitle" and sets it as the arguments
     * of a new fragment, not of the receiver.
     */
    fun newInstance(someInt : Int, someTitle: String): AdvanceFragment{
        val fragmentDemo = AdvanceFragment()
        var args = Bundle()
        args.putInt("someInt", someInt)
        args.putString("someTitle", someTitle)
        fragmentDemo.arguments = args
        return fragmentDemo
    }

    private fun initControl(view: View) {
        // activity!! throws if this runs while the fragment is detached, which onViewCreated rules
        // out.
        util = Util(activity!!)
        writer = LangReader(activity!!)
        objapi = Apis(activity!!)

        (view.findViewById(R.id.txttitle) as TextView).setText(writer.readStringbyKey("advance.toolbar.title"))

        val lblBack:TextView = view.findViewById(R.id.txtback)
        lblBack.setText(writer.readStringbyKey("generic.back"))
        view.findViewById<TextView>(R.id.txtback).setOnClickListener(object:View.OnClickListener{
            override fun onClick(it: View) {
                (activity as DashboardActivity).displayMain()
            }

        })
        free = writer.readStringbyKey("generic.servers.free")
        prem = writer.readStringbyKey("generic.servers.premium")

        // These static fields are assigned before the adapter is built, and every adapter instance
        // shares them.
        DaseboardViewPagerAdapter.UI_TAB_FREE = free
        DaseboardViewPagerAdapter.UI_TAB_PREM = prem

        val slidingTabStrip:SlidingTabLayout = view.findViewById(R.id.tabHost)
        slidingTabStrip.setCustomTabColorizer(object:SlidingTabLayout.TabColorizer{
            // The indicator is white for every position.
            override fun getIndicatorColor(position: Int): Int {
                return resources.getColor(R.color.white)
            }

        })
        slidingTabStrip.setBackgroundResource(R.color.gray_dark)

        // List order sets the page order: free servers at index 0, premium at index 1.
        fragments = ArrayList()
        fragments.add(FreeServerFragment())
        fragments.add(PremServerFragment())

        // The framework FragmentManager matches the android.app.Fragment list, not the support
        // Fragment this class extends.
        var fragmentManager: FragmentManager = activity!!.fragmentManager

        myViewPageAdapter = DaseboardViewPagerAdapter(fragmentManager, fragments)
        (view.findViewById(R.id.pager) as ViewPager).setAdapter(myViewPageAdapter)

        (view.findViewById(R.id.tabHost) as SlidingTabLayout).setDistributeEvenly(true)
        (view.findViewById(R.id.tabHost) as SlidingTabLayout).setViewPager(view.findViewById(R.id.pager) as ViewPager)
    }
}
