/*
 * Builds endpoint URLs by appending fixed REST paths to the base path that Util.readStringbyKey
 * returns for "Basepath". Every property is a getter, so the base path is looked up again on each
 * access rather than captured at construction.
 */
package com.renlano.main.utils

import android.content.Context

class Apis(internal var con: Context) {

    val basepath: String
        get() = Util.readStringbyKey(con, "Basepath")


    val loginApiUrl: String
        get() = basepath + "rest/config/ss"

    val registerApiUrl: String
        get() = basepath + "rest/user/register3"

    val pongurl: String
        get() = basepath + "rest/ping"

    val langApiUrl: String
        get() = basepath + "rest/lang2/list"

    val getLocateApiUrl: String
        get() = basepath + "rest/lang2/get"

    val forgetPasswordApiUrl: String
        get() = basepath + "rest/user/forgotpassword"

    val contactsupportApiUrl: String
        get() = basepath + "rest/misc/persist"

    val editprofileApiUrl: String
        get() = basepath + "rest/user/profile"

    val productUrl: String
        get() = basepath + "rest/info/products"

    val payurlUrl: String
        get() = basepath + "rest/"

    /**
     * Only this suffix comes from Key.browserUrl; BrowserCall appends a persistid to it to form
     * the page it opens.
     */
    val browserurl: String
        get() = basepath + Key.browserUrl

    val notificationUrl: String
        get() = basepath + "rest/user/profile/notification"
}
