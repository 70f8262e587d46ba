/*
 * Shows a non-cancelable disconnect dialog whose only content is a message looked up by key when
 * it is built. It has no buttons or listeners, so whoever shows it must also dismiss it.
 */
package com.renlano.main.dialog

import android.app.Dialog
import android.view.Window
import android.widget.TextView

import com.renlano.main.DashboardActivity
import com.renlano.main.R
import com.renlano.main.utils.LangReader

class ServerDCDialog(activity: DashboardActivity) : Dialog(activity) {

    internal var activity: DashboardActivity
    private lateinit var txtconnectiontitel: TextView
    internal lateinit var writer: LangReader

    init {
        this.activity = activity
        writer = LangReader(activity)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.serverdc)
        initContols()
        // Back presses and outside touches are ignored.
        setCancelable(false)
    }

    private fun initContols() {
        txtconnectiontitel = findViewById<TextView>(R.id.txtconnectiontitel)
        txtconnectiontitel.setText(writer.readStringbyKey("server.disconnect"))
    }

}
