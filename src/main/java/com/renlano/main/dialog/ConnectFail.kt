/*
 * Shows a dialog that cannot be cancelled, reporting that the server search failed, with its body
 * and button labels read from LangReader by key. Contact support opens a browser view and finishes
 * the activity. Try again closes the dialog and starts EndPointSelectService again while the
 * activity stays open.
 */
package com.renlano.main.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.view.Window
import android.widget.TextView

import com.renlano.main.EndPointSelectService
import com.renlano.main.R
import com.renlano.main.utils.LangReader

class ConnectFail(private val activity: Activity) : Dialog(activity) {
    internal var writer: LangReader
    private var confirmBody: TextView? = null
    private var btnContact: AppCompatButton? = null
    private var btnTRyagain: AppCompatButton? = null

    init {


        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.setContentView(R.layout.connect_fail)

        // The writer is created before initControls runs, because initControls reads every label
        // through it.
        this.writer = LangReader(activity)

        initControls()
        this.setCancelable(false)
    }

    private fun initControls() {


        this.confirmBody = this.findViewById<View>(R.id.confirmBody) as TextView
        this.confirmBody!!.setText(writer.readStringbyKey("searchingproxy.failed.text"))


        this.btnContact = this.findViewById<View>(R.id.btn_contact) as AppCompatButton
        this.btnContact!!.setText(writer.readStringbyKey("button.contactsupport"))


        this.btnTRyagain = this.findViewById<View>(R.id.btn_try) as AppCompatButton
        this.btnTRyagain!!.setText(writer.readStringbyKey("button.tryagain"))


        // The activity is finished after the browser is launched, so returning from the browser
        // does not show this screen again.
        this.btnContact!!.setOnClickListener {
            dismiss()
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/contact/"))
            activity.startActivity(browserIntent)
            activity.finish()
        }

        // Nothing is finished here, so the service restarts the search from the same activity.
        this.btnTRyagain!!.setOnClickListener {
            dismiss()
            val intentMyIntentService = Intent(activity, EndPointSelectService::class.java)
            activity.startService(intentMyIntentService)
        }

    }
}
