/*
 * Posts a JSON summary of the app's settings to the contact-support endpoint and, on success,
 * opens the returned page in a browser. callApi builds the JSON into json on the caller's thread,
 * then starts ContactSupportTask. The task shows progress, sends the form on a worker thread and
 * passes the reply to parseJson. parseJson either launches an ACTION_VIEW intent for browserurl
 * plus the returned persistid or shows the server's Message in an OkDialog, posting both to the UI
 * thread.
 */
package com.renlano.main.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask

import com.renlano.main.dialog.OkDialog

import okhttp3.FormBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BrowserCall(act: Activity) {

    /**
     * Assigned by callApi before the task starts and read in doInBackground; reading it earlier
     * makes lateinit access throw.
     */
    lateinit var json: String
    lateinit var activity: Activity
    lateinit var objapi: Apis

    init {
        activity = act
        objapi = Apis(act)
    }


    fun callApi() {
        try {
            val jsonschObj = JSONObject()
            jsonschObj.accumulate("platform", "android")
            jsonschObj.accumulate("os", "android")
            jsonschObj.accumulate("cv", Util.getVersion(activity))
            jsonschObj.accumulate("lang", Util.readStringbyKey(activity, "SelectedLang"))
            jsonschObj.accumulate("base", objapi.basepath)
            // An empty stored service falls back to "renlano"; uid and lastLoginResult are only
            // included when stored.
            if (!Util.readStringbyKey(activity, "service").equals("")) {
                jsonschObj.accumulate("service", Util.readStringbyKey(activity, "service"))
            } else {
                jsonschObj.accumulate("service", "renlano")
            }
            if (!Util.readStringbyKey(activity, "uid").equals("")) {
                jsonschObj.accumulate("uid", Util.readStringbyKey(activity, "uid"))
            }
            if (!Util.readStringbyKey(activity, "errorcode").equals("")) {
                jsonschObj.accumulate(
                    "lastLoginResult",
                    Util.readStringbyKey(activity, "errorcode")
                )
            }
            json = jsonschObj.toString()
        } catch (e: Exception) {
            // If building the JSON fails, the request still goes out, with an empty data field.
            json = ""
        }

        ContactSupportTask().execute()
    }


    inner class ContactSupportTask : AsyncTask<String, String, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
            Util.showProgress(activity)

        }

        /**
         * Runs on a worker thread. Any network failure, or an exception thrown inside parseJson,
         * turns the result into an empty string for onPostExecute.
         */
        override fun doInBackground(vararg params: String): String {
            var obres: String
            val objapiutil = ApiUtils()
            val formBuilder = FormBody.Builder()
                .add("cv", Util.getVersion(activity))
                .add("platform", "android")
                .add("data", json)

            try {
                obres = objapiutil.getLocate(objapi.contactsupportApiUrl, formBuilder)
                parseJson(obres)

            } catch (e: Exception) {
                obres = ("")
            }

            return obres
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The progress shown in onPreExecute is hidden whether or not the request succeeded.
            Util.hideProgress()
            if (result == "") {

            }

        }
    }


    @Throws(JSONException::class)
    fun parseJson(result: String) {
        val jsonResponse = JSONObject(result)
        // Retcode is compared as a string. A missing Retcode or Message key makes getString throw
        // JSONException, which doInBackground catches.
        if (jsonResponse.getString("Retcode").equals("200")) {
            val persistid = jsonResponse.getString("persistid")

            var url: String? = null
            url = objapi.browserurl + persistid
            // parseJson is called from doInBackground, so the browser launch is posted to the UI
            // thread.
            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    if (url != null) {
                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        activity.startActivity(browserIntent)
                    }
                }
            })

        } else if (jsonResponse.getString("Message").startsWith("[")) {
            // A Message holding a JSON array such as ["a","b"] is flattened to a,b by stripping
            // brackets and quotes.
            val messages = JSONArray(jsonResponse.getString("Message"))
            val msg = messages.toString()
                .replace("[", "")
                .replace("]", "")
                .replace("\"", "")

            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    val md = OkDialog(activity, "" + msg, 1)
                    md.show()

                }
            })
        } else {
            val msg = jsonResponse.getString("Message")

            activity.runOnUiThread(object : Runnable {
                override fun run() {
                    val md = OkDialog(activity, "" + msg, 1)
                    md.show()

                }
            })
        }
    }
}
