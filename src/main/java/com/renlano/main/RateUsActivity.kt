/*
 * Shows a rate-this-app prompt whose texts come from LangReader, and closes after any of four
 * actions. Each action writes two stored values before finishing: "Donotask" and "PrevDate", which
 * is set to today's date. Touching the rating bar opens the app's Play Store page and sets
 * "Donotask" to "true". The never link also sets "true", while the close button and the ask-later
 * link set "false".
 */
package com.renlano.main

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

import kotlinx.android.synthetic.main.activity_rateus.*

class RateUsActivity : Activity() {

    // Set in initControl. It must be assigned before initViews reads it, or the lateinit access
    // throws.
    lateinit var writer: LangReader


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rateus)

        // The order matters: initViews and the listeners use writer, which only initControl
        // creates.
        initControl()
        initViews()
        events()
    }

    private fun initControl() {
        writer = LangReader(this)
    }

    private fun initViews() {
        txtrate.text = writer.readStringbyKey("rate.title")
        txtratedesc.text = writer.readStringbyKey("rate.text")
        txtremind.text = writer.readStringbyKey("rate.asklater")
        // OR-ing the underline flag into the existing paint flags keeps the flags already set and
        // only adds the underline.
        txtremind.paintFlags = txtremind.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
        txtnever.text = writer.readStringbyKey("rate.dontask")
        txtnever.paintFlags = txtnever.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG
    }

    private fun events(){
        ratingBar.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Only ACTION_UP acts, so one tap opens the store once rather than on both press
                // and release.
                when (event.action) {
                    MotionEvent.ACTION_UP -> {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
                            )
                        )
                        // Rating counts as a final answer, so "Donotask" is stored as "true" just
                        // as with the never link.
                        Util.saveStringbyKey(this@RateUsActivity, "true", "Donotask")
                        Util.saveStringbyKey(
                            this@RateUsActivity,
                            Util.todaydate(),
                            "PrevDate"
                        )
                        finish()
                    }
                }
                // Returning true consumes every touch event, so the rating bar's own handling
                // never runs and its stars do not change.
                return true
            }

        })

        btnclose.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                        // Close and ask-later store the same values, so both only record today's
                        // date and leave asking enabled.
                        Util.saveStringbyKey(this@RateUsActivity, "false", "Donotask")
                        Util.saveStringbyKey(this@RateUsActivity, Util.todaydate(), "PrevDate")
                        finish()
            }

        })

        txtremind.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                        Util.saveStringbyKey(this@RateUsActivity, "false", "Donotask")
                        Util.saveStringbyKey(this@RateUsActivity, Util.todaydate(), "PrevDate")
                        finish()
            }

        })

        txtnever.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                        Util.saveStringbyKey(this@RateUsActivity, "true", "Donotask")
                        Util.saveStringbyKey(this@RateUsActivity, Util.todaydate(), "PrevDate")
                        finish()
            }

        })
    }

}
