/*
 * Logs in again in the background with the saved credentials and sends the user to a screen based
 * on the reply. startCall makes sure a device UUID exists, builds objapi, records the time and
 * runs LoginTask. LoginTask posts a form built from preferences and parses the reply on its worker
 * thread. An errorcode of "0" saves the reply and opens the dashboard, any other code clears the
 * login keys and opens sign-in, and a failed call or parse starts EndPointSelectService.
 */
package com.renlano.main.utils

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import com.renlano.main.DashboardActivity
import com.renlano.main.EndPointSelectService
import com.renlano.main.SignInActivity
import okhttp3.FormBody
import org.json.JSONException
import org.json.JSONObject

class ReUseLoginCall(internal var activity: Activity) {
    /**
     * Assigned in startCall before LoginTask starts; doInBackground reads it outside its try, so
     * running the task first would throw.
     */
    lateinit var objapi: Apis

    fun startCall() {
        // A UUID is generated only when none is stored, so repeated calls keep sending the same
        // lid value.
        if (Util.readrandomUUID(activity) == "") {
            Util.saverandomUUID(activity, Util.randomUUID())
        }


        objapi = Apis(activity)
        Util.savetime(activity, Util.getCurrentTime())
        LoginTask().execute()
    }

    /**
     * Runs on the AsyncTask worker thread, so UI work is posted with runOnUiThread; a
     * JSONException from parsing or getString propagates to doInBackground and becomes an empty
     * result.
     */
    private fun parseLoginJson(result: String) {

        var key: String
        var valuestr: String
        val jsonResponse = JSONObject(result)
        Util.saveStringbyKey(activity, jsonResponse.getString("errorcode"), "errorcode")

        // login response data save in preference
        if (jsonResponse.getString("errorcode") == "0") {
            val iter = jsonResponse.keys()
            while (iter.hasNext()) {
                key = iter.next()
                try {

                    valuestr = jsonResponse[key].toString()

                    // These three keys are not saved individually; the whole response string goes
                    // to Util.writejson below.
                    if (key != "data" && key != "locale" && key != "uninstallurl")
                        Util.saveStringbyKey(activity, valuestr, key)
                } catch (e: JSONException) {
                    // Something went wrong!
                }

            }
            Util.deletejson()
            Util.writejson(jsonResponse.toString())


            activity.runOnUiThread {
                Util.hideProgress()
                openMainctivity()
            }
        } else {

            activity.runOnUiThread { logout() }

        }

    }

    /**
     * Overwrites each saved login field with an empty string rather than removing it.
     */
    private fun logout() {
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
        // CLEAR_TASK together with NEW_TASK clears the existing task, so Back does not return to
        // the calling screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)


    }

    private fun openMainctivity() {

        val intent = Intent(activity, DashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(intent)


    }

    inner class LoginTask : AsyncTask<String, String, String>() {

        override fun onPreExecute() {
            super.onPreExecute()


        }

        override fun doInBackground(vararg params: String): String {
            val onlineService = ApiUtils()
            var Result = ""

            val formBody = FormBody.Builder()
                    .add("email", Util.readStringbyKey(activity, "email"))
                    .add("hpassword", Util.readStringbyKey(activity, "password"))
                    .add("cv", Util.getVersion(activity))
                    .add("platform", "android")
                    .add("os", "android")
                    .add("base", objapi.basepath)
                    .add("h", "refreshList")
                    .add("lid", Util.readrandomUUID(activity))
                    .add("lang2", Util.readStringbyKey(activity, "SelectedLang"))


            try {
                // here formbody is send whose url is to be call dynamically

                Result = onlineService.getLocate(objapi.loginApiUrl, formBody)
                parseLoginJson(Result)


            } catch (e: Exception) {
                // Any failure, network or JSON, yields an empty string, which onPostExecute treats
                // as the signal to select another endpoint.
                Result = ""
            }

            return Result
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            // A non-empty reply with a nonzero errorcode has already triggered logout, so only
            // failed calls start the service here.
            if (result == "") {
                val intentMyIntentService = Intent(activity, EndPointSelectService::class.java)
                activity.startService(intentMyIntentService)

            }


        }
    }

}
