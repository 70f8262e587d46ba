package com.renlano.main.utils

import com.renlano.main.App

/**
 * Backend addresses. The full URLs follow the stored Basepath (chosen from assets/endpoint.json);
 * the paths are appended to it by their callers.
 */
object Key {
    val URLping: String
        get() = Apis(App.app).basepath + "rest/vpn/ping/"
    val URLAuth: String
        get() = Apis(App.app).basepath + "rest/vpn/auth"

    const val browserUrl = "support/"
    const val tos = "terms"
    const val pp = "privacy"
    const val la = "license"
}
