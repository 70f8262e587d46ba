/*
 * Shows a non-cancelable message dialog with one button, whose action is picked by the integer id
 * given at construction. The constructor inflates the layout, then initControls sets the button
 * label and the body text. For id 5, an empty body is replaced with a no-internet message. On
 * click the dialog dismisses itself, then per id it closes only (1), finishes the activity (5, 6),
 * shows progress and starts loginCall (2, 3; 2 also finishes the activity), or logs out (4).
 */
package com.renlano.main.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.view.Window
import android.widget.TextView

import com.renlano.main.App
import com.renlano.main.R
import com.renlano.main.SignInActivity
import com.renlano.main.utils.Apis
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.ReUseLoginCall
import com.renlano.main.utils.Util

class OkDialog(context: Activity, private var body: String?, internal var id: Int) : Dialog(context), View.OnClickListener {

    private var activity: Activity
    private lateinit var confirmBody: TextView
    private lateinit var btnYes: AppCompatButton
    internal lateinit var writer: LangReader
    internal lateinit var api: Apis
    lateinit var loginCall: ReUseLoginCall

    /**
     * requestWindowFeature must run before setContentView, and both must run before initControls,
     * or findViewById finds no views; writer must also be set first because initControls reads
     * labels through it.
     */
    init {
        this.activity = context
        writer = LangReader(context)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.confirm_agree)
        this.activity = context

        initControls()
        api = Apis(activity)
        loginCall = ReUseLoginCall(activity)
        // Back presses and outside touches cannot close the dialog, so the button is the only way
        // out.
        setCancelable(false)
    }

    /**
     * Init dialog controls
     */
    private fun initControls() {

        btnYes = findViewById<AppCompatButton>(R.id.ok_button)
        btnYes.setText(writer.readStringbyKey("generic.back"))

        if (id == 5) {
            // With id 5, body must not be null because the !! throws on null.
            if (body!!.equals("", ignoreCase = true)) {
                btnYes.setText(writer.readStringbyKey("generic.back"))
                body = writer.readStringbyKey("generic.no.internet")
            }
        }

        btnYes.setOnClickListener(this)

        confirmBody = findViewById<TextView>(R.id.confirmBody)
        confirmBody.setText(body)
    }

    /**
     * Only ok_button is handled; an id outside 1 to 6 matches no branch, so the click does nothing
     * and the dialog stays open.
     */
    override fun onClick(v: View) {

        when (v.id) {

            R.id.ok_button -> if (id == 1) {
                dismiss()
            } else if (id == 2) {
                dismiss()
                activity.finish()
                Util.showProgress(activity)
                loginCall.startCall()
            } else if (id == 3) {
                dismiss()
                Util.showProgress(activity)
                loginCall.startCall()
            } else if (id == 4) {
                dismiss()
                logout()
            } else if (id == 5) {
                dismiss()
                activity.finish()
            } else if (id == 6) {
                dismiss()
                activity.finish()
            }
        }

    }

    /**
     * Stops the app service, saves an empty string under each session key, then opens
     * SignInActivity; CLEAR_TASK with NEW_TASK removes the current task's activities, so Back
     * cannot return to them.
     */
    private fun logout() {
        App.app.stopService()

        Util.saveStringbyKey(activity, "", "email")
        Util.saveStringbyKey(activity, "", "password")
        Util.saveStringbyKey(activity, "", "premium")
        Util.saveStringbyKey(activity, "", "name")
        Util.saveStringbyKey(activity, "", "remeberme")
        Util.saveStringbyKey(activity, "", "token")
        Util.saveStringbyKey(activity, "", "token2")
        Util.saveStringbyKey(activity, "", "status")
        Util.saveStringbyKey(activity, "", "utctime")
        Util.saveStringbyKey(activity, "", "statusdata")

        val intent = Intent(activity, SignInActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
    }


}
