/*
 * Shows a non-cancelable progress dialog while the dashboard searches for a server and connects to
 * it. The caller sets the bar's maximum with setTotlal, advances it with update, and shows or
 * hides the country line with setCountry. The cancel button is the only way out: it closes the
 * dialog, resets both stored searching flags and calls stopSS on the owning DashboardActivity.
 */
package com.renlano.main.dialog

import android.app.Dialog
import android.graphics.Paint
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView

import com.renlano.main.DashboardActivity
import com.renlano.main.R
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

class ServerConnectDialog(activity: DashboardActivity) : Dialog(activity) {

    internal var activity: DashboardActivity
    private lateinit var txtconnectiontitel: TextView
    private lateinit var txtconnectedcountry: TextView
    private lateinit var txtName: TextView
    private lateinit var btncancle: AppCompatButton
    internal lateinit var writer: LangReader
    private lateinit var prgPageLoading: ProgressBar

    init {
        this.activity = activity
        writer = LangReader(activity)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.connectlayout)

        initContols()
        setCancelable(false)
    }


    private fun initContols() {

        txtconnectiontitel = findViewById<TextView>(R.id.txtconnectiontitel)
        txtconnectiontitel.setText(writer.readStringbyKey("searchingproxy.text"))

        txtconnectedcountry = findViewById<TextView>(R.id.txtconnectedcountry)
        txtName = findViewById<TextView>(R.id.txtName)
        prgPageLoading = findViewById<ProgressBar>(R.id.customProgress)
        // Both max and progress start at 0; ProgressBar clamps progress to max, so update calls
        // made before setTotlal leave the bar empty.
        prgPageLoading.setMax(0)
        prgPageLoading.setProgress(0)
        btncancle = findViewById<AppCompatButton>(R.id.btn_cancle)
        btncancle.setText(writer.readStringbyKey("searchingproxy.cancel.button"))

        // Resets the search flags through Util before calling stopSS on the dashboard.
        btncancle.setOnClickListener {
            dismiss()
            Util.saveSerchingDC(activity, false)
            Util.saveSerchingBG(activity, false)
            activity.stopSS()
        }
    }

    fun setCountry(strcountry: String) {
        // An empty string hides both labels; any other value shows the underlined connecting text
        // with its {0} placeholder removed, and puts the name itself in txtName. For example,
        // "Germany" shows the connecting label plus Germany as a separate line.
        if (!strcountry.equals("", ignoreCase = true)) {
            txtconnectedcountry.visibility = View.VISIBLE
            txtName.visibility = View.VISIBLE
            // OR adds the underline and keeps existing paint flags, so repeat calls leave the
            // underline set.
            txtconnectedcountry.paintFlags = txtconnectedcountry.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            txtconnectedcountry.text = writer.readStringbyKey("connect.server.connecting").replace("{0}", "")
            txtName.setText(strcountry)
        } else {
            txtconnectedcountry.visibility = View.GONE
            txtName.visibility = View.GONE
        }
    }

    /**
     * Sets the bar's maximum; progress passed to update is measured against it, so with total 20,
     * update(5) fills a quarter.
     */
    fun setTotlal(total: Int) {
        prgPageLoading.setMax(total)
    }

    fun update(progress: Int) {
        prgPageLoading.setProgress(progress)
    }

}
