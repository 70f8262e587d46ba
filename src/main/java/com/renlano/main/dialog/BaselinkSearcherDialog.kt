/*
 * Shows a dialog that cannot be dismissed by back press or outside touch while a server search
 * runs, with a fixed explanation text and a line that updatemessage rewrites as the search reports
 * progress. The server text view is kept in a companion field, so updatemessage writes to the view
 * of the most recently built dialog. Cancel is the only way out: it closes the dialog, stops
 * EndPointSelectService, finishes the hosting activity and stores a value under "Basepath" through
 * Util.saveStringbyKey.
 */
package com.renlano.main.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView

import com.renlano.main.EndPointSelectService
import com.renlano.main.R
import com.renlano.main.utils.Util

class BaselinkSearcherDialog(internal var activity: Activity) : Dialog(activity) {

    private var txtconnectiontitel: TextView? = null
    private var txtconnectedcountry: TextView? = null
    private var prgPageLoading: ProgressBar? = null
    private var btncancle: AppCompatButton? = null

    /**
     * requestWindowFeature has to run before setContentView, which Android requires, and the
     * layout must be set before initContols looks up its views.
     */
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.baselinkdialog)
        initContols()
        setCancelable(false)
    }

    private fun initContols() {


        txtconnectiontitel = findViewById<View>(R.id.txtconnectiontitel) as TextView
        txtconnectiontitel!!.setText("Acme Tunnel is searching a valid server to communicate with. This process can take a while depending on your internet speed. If you are being blocked by isp/School/government it might take a while to find valid Server to communicate with.")
        txttotalserver = findViewById<View>(R.id.txttotalserver) as TextView
        txtconnectedcountry = findViewById<View>(R.id.txtconnectedcountry) as TextView
        // The country line stays hidden for the whole search.
        txtconnectedcountry!!.visibility = View.GONE
        prgPageLoading = findViewById<View>(R.id.prgPageLoading) as ProgressBar
        btncancle = findViewById<View>(R.id.btn_cancle) as AppCompatButton
        btncancle!!.setText("Cancel")
        // The dialog is dismissed before the activity finishes, so it is not left attached to a
        // finishing window.
        btncancle!!.setOnClickListener {
            dismiss()
            val intentMyIntentService = Intent(activity, EndPointSelectService::class.java)
            activity.stopService(intentMyIntentService)
            activity.finish()
            Util.saveStringbyKey(activity, "", "Basepath")
        }

    }


    fun updatemessage(strserver: String) {
        if (txttotalserver != null)
            txttotalserver!!.setText(strserver)
    }


    companion object {
        /**
         * Shared by every instance and replaced each time a dialog is built.
         */
        internal var txttotalserver: TextView? = null
    }

}
