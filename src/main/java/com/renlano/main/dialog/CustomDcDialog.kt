/*
 * Shows a dialog that cannot be cancelled, with a caller-given body and button label, tied to a
 * DashboardActivity. Pressing the button closes the dialog, clears the stored failure message
 * through Util.savefailedmsg and calls stopSS on the dashboard. It then reads a saved time and,
 * only when Util.getDiffrentinTime accepts it, restarts the app at SplashScreenActivity in a fresh
 * task.
 */
package com.renlano.main.dialog

import android.app.Dialog
import android.content.Intent
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.view.Window
import android.widget.TextView

import com.renlano.main.DashboardActivity
import com.renlano.main.R
import com.renlano.main.SplashScreenActivity
import com.renlano.main.utils.Util

class CustomDcDialog(context: DashboardActivity, private val body: String, private val btnText: String) : Dialog(context), View.OnClickListener {
    private var activity: DashboardActivity? =null
    private var btnYes: AppCompatButton? = null
    private var confirmBody: TextView? = null
    private var infoText: TextView? = null

    init {
        this.activity = context
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.confirm_agree)
        this.activity = context
        initControls()
        this.setCancelable(false)
    }

    private fun initControls() {
        btnYes = this.findViewById<View>(R.id.ok_button) as AppCompatButton
        btnYes!!.setText(btnText)
        // The dialog is its own click listener, and onClick picks the action by view id.
        btnYes!!.setOnClickListener(this)

        confirmBody = this.findViewById<View>(R.id.confirmBody) as TextView
        confirmBody!!.setText(body)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ok_button -> {
                dismiss()
                Util.savefailedmsg(activity!!,"")
                activity!!.stopSS()
                val lastupdateLoad = Util.readtime(activity!!)
                // When the time check returns false, the dashboard stays in place after the dialog
                // closes.
                if (Util.getDiffrentinTime(lastupdateLoad))
                    loadconfigagain()
            }
        }
    }

    private fun loadconfigagain() {
        val intent = Intent(activity, SplashScreenActivity::class.java)
        // CLEAR_TASK together with NEW_TASK drops the dashboard and every other activity in the
        // task, so the splash screen starts alone.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity!!.startActivity(intent)
    }

}
