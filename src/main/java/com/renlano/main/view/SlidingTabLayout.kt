/*
 * Draws a tab strip for a ViewPager. setViewPager builds one TextView per page from the adapter's
 * titles and subscribes to page changes. Scroll events store the page and fraction in selected and
 * offset, and the strip's onDraw places the indicator between that tab and the next.
 * setDistributeEvenly affects only tabs built by a later setViewPager, so it must be called first.
 */
package com.renlano.main.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A row of tabs, one per page of a ViewPager, with an indicator under the selected one. Tapping a
 * tab shows its page; the indicator follows the pager.
 */
class SlidingTabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        HorizontalScrollView(context, attrs) {

    interface TabColorizer {
        fun getIndicatorColor(position: Int): Int
    }

    /**
     * Without a colorizer the indicator is white.
     */
    private var colorizer: TabColorizer? = null
    private var distributeEvenly = false
    private var viewPager: ViewPager? = null
    /**
     * Index of the tab the indicator starts from. offset, from 0 to 1, is how far it has moved
     * toward the next tab.
     */
    private var selected = 0
    private var offset = 0f
    private val paint = Paint()
    /**
     * 3 dp converted to pixels. At a density of 2 that is 6 px.
     */
    private val indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, resources.displayMetrics)

    private val strip = object : LinearLayout(context) {
        init {
            setWillNotDraw(false)
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            // Nothing is drawn before any tab exists.
            val tab = getChildAt(selected) ?: return
            var left = tab.left.toFloat()
            var right = tab.right.toFloat()
            val next = getChildAt(selected + 1)
            // Both edges move together. Halfway (offset 0.5) from a tab spanning 0..100 to one
            // spanning 100..250, the indicator spans 50..175.
            if (offset > 0f && next != null) {
                left += (next.left - left) * offset
                right += (next.right - right) * offset
            }
            paint.color = colorizer?.getIndicatorColor(selected) ?: Color.WHITE
            canvas.drawRect(left, height - indicatorHeight, right, height.toFloat(), paint)
        }
    }

    init {
        isHorizontalScrollBarEnabled = false
        // Filling the viewport lets evenly weighted tabs stretch across the whole width.
        isFillViewport = true
        addView(strip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    fun setCustomTabColorizer(tabColorizer: TabColorizer) {
        colorizer = tabColorizer
        strip.invalidate()
    }

    fun setDistributeEvenly(distributeEvenly: Boolean) {
        this.distributeEvenly = distributeEvenly
    }

    fun setViewPager(pager: ViewPager) {
        // The tabs are rebuilt from scratch on each call.
        strip.removeAllViews()
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                selected = position
                offset = positionOffset
                strip.invalidate()
            }

            override fun onPageSelected(position: Int) {
                selected = position
                offset = 0f
                for (i in 0 until strip.childCount) strip.getChildAt(i).isSelected = i == position
                strip.invalidate()
            }
        })
        // With no adapter yet, the listener stays attached but no tabs are built.
        val adapter = pager.adapter ?: return
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, resources.displayMetrics).toInt()
        for (i in 0 until adapter.count) {
            val tab = TextView(context)
            tab.text = adapter.getPageTitle(i)
            tab.gravity = Gravity.CENTER
            tab.setTextColor(Color.WHITE)
            tab.setPadding(padding, padding, padding, padding)
            tab.isSelected = i == pager.currentItem
            tab.setOnClickListener { pager.currentItem = i }
            // Weight 1 with zero width splits the strip equally among the tabs. Otherwise each tab
            // is as wide as its text and padding.
            val params = if (distributeEvenly) LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            strip.addView(tab, params)
        }
        // Places the indicator on the pager's current page without waiting for a scroll event.
        selected = pager.currentItem
    }
}
