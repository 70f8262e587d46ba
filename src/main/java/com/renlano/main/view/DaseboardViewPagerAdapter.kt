/*
 * Adapts a fixed list of platform fragments to a ViewPager. During one pager update,
 * instantiateItem and destroyItem collect their adds, shows and hides into a single transaction.
 * finishUpdate commits it and runs it at once. Pages leaving the screen are hidden, never removed,
 * so each fragment keeps its view.
 */
package com.renlano.main.view

import android.app.Fragment
import android.app.FragmentManager
import android.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

/**
 * Pages of platform fragments: each is added to the pager's container once, then shown or hidden.
 */
class DaseboardViewPagerAdapter(private val fragmentManager: FragmentManager,
                                private val fragments: ArrayList<Fragment>) : PagerAdapter() {
    companion object {
        /**
         * Titles for page 0 and for every other page. They must be set before a tab row reads
         * them.
         */
        var UI_TAB_FREE = ""
        var UI_TAB_PREM = ""
    }

    private var transaction: FragmentTransaction? = null

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int): CharSequence = if (position == 0) UI_TAB_FREE else UI_TAB_PREM

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = fragments[position]
        val pending = transaction ?: fragmentManager.beginTransaction().also { transaction = it }
        // The tag "page" plus the index names each page's fragment in the manager.
        if (fragment.isAdded) pending.show(fragment) else pending.add(container.id, fragment, "page$position")
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        val pending = transaction ?: fragmentManager.beginTransaction().also { transaction = it }
        pending.hide(item as Fragment)
    }

    override fun finishUpdate(container: ViewGroup) {
        // Commits even after state is saved, then executes it at once so the fragment's view
        // exists when isViewFromObject compares it.
        transaction?.commitAllowingStateLoss()
        transaction = null
        fragmentManager.executePendingTransactions()
    }

    override fun isViewFromObject(view: View, item: Any) = (item as Fragment).view === view
}
