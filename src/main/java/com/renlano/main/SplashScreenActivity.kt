/*
 * Decides where the app goes at launch and, when no server address is stored yet, waits for a
 * background search service to find one. onCreate runs initControl, then registers the receiver,
 * then startapp, because startapp calls util and loginCall and may start the service whose
 * broadcasts the receiver handles. Routing checks the network, Basepath, remeberme and
 * SelectedLang in turn, then a browser flag and the saved time. The receiver drives the search
 * dialog through START, UPDATE, STOP and NuN messages, and on STOP it saves the found address and
 * routes again.
 */
package com.renlano.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ProgressBar
import com.renlano.main.dialog.BaselinkSearcherDialog
import com.renlano.main.dialog.ConnectFail
import com.renlano.main.dialog.OkDialog
import com.renlano.main.utils.Apis
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.ReUseLoginCall
import com.renlano.main.utils.Util

class SplashScreenActivity : AppCompatActivity() {

    /**
     * Saved time read in initControl. startapp passes it to Util.getDiffrentinTime to choose
     * between a fresh login call and opening the dashboard directly.
     */
    var time: Long = 0
    lateinit var loginCall: ReUseLoginCall
    lateinit var writer: LangReader
    lateinit var api: Apis
    lateinit var util: Util

    lateinit var myBroadcastReceiver: MyBroadcastReceiver
    lateinit var dialog: BaselinkSearcherDialog
    /**
     * Holds the count text from the last START broadcast that carried a total. It stays "0" until
     * such a broadcast arrives.
     */
    var totalserver = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splashscreen)
        initControl()
        registrerBrodcast()
        startapp()
    }

    private fun initControl() {
        util = Util(this)
        api = Apis(this)
        writer = LangReader(this)
        loginCall = ReUseLoginCall(this)
        time = Util.readtime(applicationContext)
        dialog = BaselinkSearcherDialog(this)



        // Migrate a stored plain password to its hashed form once
        val isconvert = Util.readpasswordConvert(this)
        // The flag is saved in both branches, so this block runs only until it succeeds once. An
        // empty stored password is not hashed.
        if (!isconvert) {
            val oldpass = Util.readStringbyKey(applicationContext, "password")

            if (oldpass.length < 1) {
                Util.savepasswordConvert(this, true)

            } else {
                val hpassword = Util.get_SHA_512_SecurePassword(oldpass)
                Util.saveStringbyKey(this, hpassword, "password")
                Util.savepasswordConvert(this, true)
            }
        }

    }

    private fun startapp() {
        if (util.isNetworkAvailable()) {
            // With no stored base address, the service starts searching for one, and routing
            // continues later in the receiver's STOP branch.
            if (Util.readStringbyKey(applicationContext, "Basepath") == "") {
                val intentMyIntentService = Intent(this, EndPointSelectService::class.java)
                startService(intentMyIntentService)
            } else {

                // An empty remeberme means there is no remembered login. The user goes to language
                // selection if no language was chosen, otherwise to sign-in.
                if (Util.readStringbyKey(applicationContext, "remeberme") == "") {


                    if (Util.readStringbyKey(applicationContext, "SelectedLang") == "") {
                        openLangactivity()
                    } else {
                        openSigninactivity()
                    }

                } else {
                    // The browser flag is cleared before the login call, so the forced login
                    // applies only to this launch.
                    if (Util.readfrombrowser(this)) {
                        Util.savefrombrowser(this, false)
                        loginCall.startCall()
                    } else {
                        // When getDiffrentinTime reports true, a fresh login is made unless a
                        // failure message is stored, in which case the dashboard opens directly.
                        // When it reports false, the dashboard opens with no login call.
                        if (Util.getDiffrentinTime(time)) {
                            if (Util.readfailedmsg(applicationContext) != "") {
                                openMainctivity()
                            } else {
                                loginCall.startCall()
                            }
                        } else {
                            openMainctivity()
                        }
                    }


                }


            }

        } else {
            // When offline, the spinner is hidden and only a dialog is shown. No screen is opened
            // and no service is started.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
            val dialog = OkDialog(
                this, writer.readStringbyKey("nointernet.title"), 5
            )
            dialog.show()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

    }

    private fun openSigninactivity() {
        try {
            // Each open helper does nothing once the activity is finishing. Otherwise it finishes
            // the splash after starting the next screen, so Back does not return here.
            if (!isFinishing) {
                val intent = Intent(baseContext, SignInActivity::class.java)
                startActivity(intent)
                finish()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun openLangactivity() {
        try {
            if (!isFinishing) {
                val intent = Intent(baseContext, SelectLangActivity::class.java)
                intent.putExtra("Dashboard", false)
                startActivity(intent)
                finish()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun openMainctivity() {
        try {
            if (!isFinishing) {
                val intent = Intent(baseContext, DashboardActivity::class.java)
                startActivity(intent)
                finish()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // The search's result is taken while the screen is in the background too, so it is not lost.
    override fun onDestroy() {
        super.onDestroy()
        // myBroadcastReceiver is always assigned in onCreate, so the unregister here has a
        // receiver to remove.
        unregisterReceiver(myBroadcastReceiver)
    }

    fun registrerBrodcast() {
        myBroadcastReceiver = MyBroadcastReceiver()

        //register BroadcastReceiver
        //to receive event from our service
        val intentFilter = IntentFilter(EndPointSelectService.ACTION_MyIntentService)
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT)
        Util.registerOwnReceiver(this, myBroadcastReceiver, intentFilter)

    }

    inner class MyBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // The service reports its stage through EXTRA_KEY_OUT, and each stage name is matched
            // ignoring case.
            var result = intent.getStringExtra(EndPointSelectService.EXTRA_KEY_OUT)
            // For START, the spinner gives way to the search dialog, which is shown with the total
            // only when the intent carries one.
            if (result.equals("START", true)) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                if (intent.hasExtra(EndPointSelectService.EXTRA_BASE_Total)) {

                    totalserver = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                    if (!isFinishing) {
                        dialog.updatemessage(totalserver)
                        dialog.show()
                    }
                }

            } else {
                // For STOP, the service is stopped and the found address saved as Basepath, then
                // routing resumes. Unlike startapp, a remembered login always triggers a login
                // call, without the browser flag or time checks.
                if (result.equals("STOP", true)) {

                    val resulturl = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_URL)

                    val intentMyIntentService =
                        Intent(this@SplashScreenActivity, EndPointSelectService::class.java)
                    stopService(intentMyIntentService)
                    Util.saveStringbyKey(applicationContext, resulturl, "Basepath")


                    if (!isFinishing && dialog != null) {
                        if (dialog.isShowing) {
                            dialog.dismiss()
                        }
                    }

                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    if (Util.readStringbyKey(applicationContext, "remeberme") == "") {
                        if (Util.readStringbyKey(applicationContext, "SelectedLang") == "") {
                            openLangactivity()
                        } else {
                            openSigninactivity()
                        }
                    } else {
                        loginCall.startCall()
                    }


                } else {
                    // For UPDATE, the total extra is reused to refresh the dialog text while the
                    // search runs.
                    if (result.equals("UPDATE", true)) {
                        result = intent.getStringExtra(EndPointSelectService.EXTRA_BASE_Total)
                        if (dialog != null) {
                            dialog.updatemessage("" + result)
                        }

                    } else {
                        // For NuN, no address was found: the dialog is closed, the service
                        // stopped, and the failure dialog shown unless the activity is finishing.
                        if (result.equals("NuN", true)) {
                            if (dialog != null && dialog.isShowing) {
                                dialog.dismiss()
                            }
                            val intentMyIntentService =
                                Intent(this@SplashScreenActivity, EndPointSelectService::class.java)
                            stopService(intentMyIntentService)

                            // Show the connection failure dialog
                            if (!isFinishing) {
                                val fail = ConnectFail(this@SplashScreenActivity)
                                fail.show()
                            }
                        }
                    }


                }
            }
        }
    }
}
