/*
 * Shows a temporary-block notice with the remaining hours, worked out from two stored timestamps,
 * "statusdata" and "utctime". A link on the screen starts a GetplanList call when the network is
 * available, and otherwise shows a no-internet dialog.
 */
package com.renlano.main

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Paint
import android.os.Bundle

import com.renlano.main.dialog.OkDialog
import com.renlano.main.utils.GetplanList
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

import java.text.ParseException
import java.text.SimpleDateFormat

import kotlinx.android.synthetic.main.activity_limit.*

class LimitActivity : Activity() {

    lateinit var util: Util
    lateinit var writer: LangReader
    lateinit var getPlanlist: GetplanList
    // Stays 0 when date parsing fails, so the notice then reads 0 hours.
    var hour  = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_limit)
        initControl()
        initViews()
        events()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    private fun initControl() {
        writer = LangReader(this)
        util = Util(this)
    }

    private fun initViews(){

        // Both values are stored as strings; a non-numeric one makes toLong throw
        // NumberFormatException, which the catch below does not handle.
        val strdata = Util.expiridatefull(Util.readStringbyKey(applicationContext, "statusdata").toLong())

        val utctime = Util.expiridatefull(Util.readStringbyKey(applicationContext, "utctime").toLong())

        // Parsing succeeds only when the strings from expiridatefull fit this pattern; otherwise
        // ParseException is caught and hour keeps its previous value.
        val date_format = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        try {
            val date1 = date_format.parse(strdata)
            val date2 = date_format.parse(utctime)

             hour = Util.hoursDifference(date1, date2)
        } catch (e: ParseException) {
            e.printStackTrace()
        }



      // The "{0}" placeholder takes the hour count: with hour = 5 the first line reads the
      // remaining-hours text with 5, then the hours label, and a second line follows.
      val desc =  writer.readStringbyKey("tempblock.textremaining").replace("{0}","" + hour) + " " + writer.readStringbyKey("tempblock.hours") + "\n" + writer.readStringbyKey("tempblock.textdontwait")
        txttitle.text = writer.readStringbyKey("tempblock.title")
        txtdesc.text = desc
        txtupdate.text = writer.readStringbyKey("memberstatus.freeextend")
        // OR adds the underline flag while keeping the flags already set.
        txtupdate.paintFlags = txtupdate.paintFlags or Paint.UNDERLINE_TEXT_FLAG

    }

    private fun events(){

        btnclose.setOnClickListener {
            finish()
        }

        txtupdate.setOnClickListener {
            if (util.isNetworkAvailable()){
                // A new GetplanList is built on each click, so every tap starts a separate call.
                getPlanlist = GetplanList(this,true)
                getPlanlist.startCall()
            }else{
                val noInternetDialog = OkDialog(this@LimitActivity,
                    writer.readStringbyKey("nointernet.title"),
                    1)
                noInternetDialog.show()

            }
        }
    }
}
