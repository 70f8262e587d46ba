/*
 * Stores localized UI strings in the private SharedPreferences file named by locale.PrefName and
 * reads them back by key. Storelanguage writes every top-level entry of a server JSON object as a
 * string. readStringbyKey returns the stored text and, when it is empty, falls back to the bundled
 * locale.json asset through getlocalLocale, which caches the found text so later reads skip the
 * asset. The locale object only names the keys that callers pass in.
 */
package com.renlano.main.utils

import android.content.Context
import java.io.IOException
import java.nio.charset.Charset
import org.json.JSONException
import org.json.JSONObject

class LangReader(internal var act: Context) {

    /**
     * Lookups use each constant's string value, which in a few cases differs from the constant's
     * own name, for example warning_errorpasswordcharacter reads "RegisterPasswordToShort".
     */
    object locale {
        /**
         * PrefName is the name of the preferences file, not a string key.
         */
        const val PrefName = "hoxx_locate"
        const val agree_license = "agree.license"
        const val agree_pp = "agree.pp"
        const val agree_tos = "agree.tos"
        const val browser_connect_active = "dashboard.connect.active"
        const val browser_connect_ip = "dashboard.connect.ip"
        const val browser_connect_secure = "dashboard.connect.secure"
        const val bypass_switch = "bypass.switch"
        const val connect_server_connecting = "connect.server.connecting"
        const val connection_disconnect = "connection.disconnect"
        const val connection_success = "connection.success"
        const val connection_success_bypasswarning = "connection.success.bypasswarning"
        const val connection_success_country = "connection.success.country"
        const val connection_success_vpnwarning = "connection.success.vpnwarning"
        const val connection_vpn_error = "connection.vpn.error"
        const val dashboard_advancedmodeoff = "dashboard.advancedmodeoff"
        const val dashboard_advancedmodeon = "dashboard.advancedmodeon"
        const val dashboard_bypass = "dashboard.bypass"
        const val dashboard_changelocation = "dashboard.changelocation"
        const val dashboard_choosetoselect = "dashboard.choosetoselect"
        const val dashboard_ip = "dashboard.ip"
        const val dashboard_secure = "dashboard.secure"
        const val dashboard_selectlocation = "dashboard.selectlocation"
        const val dashboard_start_browser = "dashboard.start.browser"
        const val dashboard_touch_secure = "dashboard.touch.secure"
        const val dashboard_turnoff_protection = "dashboard.turnoff.protection"
        const val dashboard_vpn = "dashboard.vpn"
        const val generic_back = "generic.back"
        const val generic_no = "generic.no"
        const val generic_no_internet = "generic.no.internet"
        const val generic_nodata = "generic.nodata"
        const val generic_servers_premium = "generic.servers.premium"
        const val generic_yes = "generic.yes"
        const val server_disconnect = "server.disconnect"
        const val vpn_switch = "vpn.switch"
        const val notification_status_on = "notification.status.on"
        const val notification_status_off = "notification.status.off"
        const val notification_state_connected= "notification.state.connected"
        const val notification_state_connecting= "notification.state.connecting"
        const val notification_state_disconnected= "notification.state.preparing"

        const val generic_ok= "generic.ok"
        const val generic_cancel="generic.cancel"
        const val generic_send="generic.send"

        const val button_register="button.register"
        const val button_signin = "button.signin"
        const val button_forgotpassword = "button.forgotpassword"
        const val button_tryagain = "button.tryagain"
        const val button_contactsupport="button.contactsupport"
        const val button_iplookup="button.iplookup"
        const val button_change = "button.change"
        const val button_disconnect = "button.disconnect"
        const val button_connect = "button.connect"
        const val button_connect_another  = "button.connect.another"

        const val searchingproxy_text= "searchingproxy.text"
        const val  searchingproxy_result_text= "searchingproxy.result.text"
        const val  searchingproxy_failed_text= "searchingproxy.failed.text"
        const val   searchingproxy_cancel_button = "searchingproxy.cancel.button"
        const val    advance_toolbar_title = "advance.toolbar.title"

        const val forgotpassword_title = "forgotpassword.title"
        const val forgotpassword_informative = "forgotpassword.informative"
        const val forgotpassword_sendpassword = "forgotpassword.sendpassword"
        const val login_title = "login.title"
        const val login_informative = "login.informative"
        const val login_rememberme = "login.rememberme"
        const val generic_email="generic.email"
        const val generic_password="generic.password"

        const val nointernet_title="nointernet.title"

        const val    dashboard_title="dashboard.title"
        const val    dashboard_active="dashboard.active"

        const val generic_firstname="generic.firstname"
        const val generic_lastname="generic.lastname"
        const val generic_newpass="generic.newpass"
        const val generic_newpassconfirm="generic.newpassconfirm"
        const val generic_servers_free="generic.servers.free"
        const val contactsupportconcern_hint="contactsupportconcern.hint"

        const val connect_title = "connect.title"
        const val logout_title = "logout.title"
        const val logout_text = "logout.text"
        const val register_title = "register.title"

        const val selectlanguage_title= "selectlanguage.title"

        const val rate_title = "rate.title"
        const val rate_text = "rate.text"
        const val rate_asklater = "rate.asklater"
        const val rate_dontask = "rate.dontask"
        const val rate_ratenow = "rate.ratenow"

        const val language_toolbar ="language.toolbar"
        const val changelanguage_title ="changelanguage.title"
        const val editprofile_title ="editprofile.title"

        const val payment_title ="payment.title"
        const val payment_button ="payment.button"
        const val payment_pricetitle ="payment.pricetitle"
        const val payment_selectpayment = "payment.selectpayment"
        const val payment_packagetitle = "payment.packagetitle"
        const val payment_selectpackage = "payment.selectpackage"

        const val memberstatus_expire = "memberstatus.expire"
        const val memberstatus_freeextend = "memberstatus.freeextend"
        const val memberstatus_premiumextend = "memberstatus.premiumextend"
        const val memberstatus_premium = "memberstatus.premium"
        const val memberstatus_free = "memberstatus.free"

        const val generic_confirmemail = "generic.confirmemail"

        const val RegisterPasswordWhiteSpaceError= "RegisterPasswordWhiteSpaceError"
        const val RegisterLegalAgreement= "RegisterLegalAgreement"
        const val LicenseAgreement= "LicenseAgreement"
        const val PrivacyPolicy= "PrivacyPolicy"
        const val TermsAndConditions= "TermsAndConditions"


        //warning
        const val warning_erroremail = "warning.erroremail"
        const val warning_errorfirstname = "warning.errorfirstname"
        const val warning_errorlastname = "warning.errorlastname"
        const val warning_errorpassword = "warning.errorpassword"
        const val warning_errorponfirmpassword = "warning.errorponfirmpassword"
        const val warning_errorlicense = "warning.errorlicense"
        const val warning_errortos = "warning.errortos"
        const val warningr_errorpp = "warningr.errorpp"
        const val warning_supporterrorconcern = "warning.supporterrorconcern"
        const val warning_errorpasswordcharacter = "RegisterPasswordToShort"
        const val warning_errorpasswordlength = "warning.errorpasswordlength"
        const val warning_errorpasswordnotmatch = "warning.errorpasswordnotmatch"

        const val  tempblock_title = "tempblock.title"
        const val tempblock_hours   = "tempblock.hours"
        const val tempblock_minutes = "tempblock.minutes"
        const val tempblock_textdontwait = "tempblock.textdontwait"
        const val tempblock_textremaining= "tempblock.textremaining"
    }



    /**
     * Each value is stored through toString, so a nested object is kept as JSON text, for example
     * {"generic.ok":{"content":"OK"}} stores {"content":"OK"} under generic.ok. The inner catch
     * lets one bad entry be skipped while the rest are still saved.
     */
    fun Storelanguage(jsonResponselocat: JSONObject) {
        try {
            val iter = jsonResponselocat.keys()
            while (iter.hasNext()) {
                val key = iter.next()
                try {
                    val value = jsonResponselocat.get(key).toString()
                    saveStringbyKey(value, key)
                } catch (e: JSONException) {
                    // Something went wrong!
                }

            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }


    /**
     * Each call opens its own editor and commits synchronously, so Storelanguage writes to disk
     * once per key; the boolean from commit is ignored.
     */
    fun saveStringbyKey(value: String, key: String) {
        val saveHistory = act.getSharedPreferences(locale.PrefName, Context.MODE_PRIVATE)
        val editor = saveHistory.edit()
        editor.putString(key, value)
        editor.commit()
    }


    /**
     * A missing key and an empty stored value are both treated as absent. If the asset also lacks
     * the key, the empty string is returned and the asset is parsed again on every later read of
     * that key.
     */
    fun readStringbyKey(key: String): String {

        val readHistory = act.getSharedPreferences(locale.PrefName, Context.MODE_PRIVATE)
        var value: String = readHistory.getString(key,"")
        if(value=="") {
            // Fall back to the bundled locale asset and cache the value
            getlocalLocale(key)
            // The value is read again because getlocalLocale only saves and returns nothing.
            value= readHistory.getString(key,"")
        }
        return value
    }


    /**
     * Looks for the asset shape {"locale": {key: {"content": text}}} and parses the whole file on
     * every call. Any failure, including a missing key or a null asset string, is printed and
     * nothing is saved.
     */
    private fun getlocalLocale(key: String) {

        try {
            val jsonResponse = JSONObject(loadLocaleFromAsset())
            val jsonResponselocat = JSONObject(jsonResponse.getString("locale"))
            val objKey = JSONObject(jsonResponselocat.getString(key))
            val newvalue = objKey.getString("content")
              saveStringbyKey(newvalue,key)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadLocaleFromAsset(): String? {
        var json: String? = null
        try {

            val inputs = act.assets.open("locale.json")
            // available() is taken as the full file length and a single read fills the buffer, so
            // the text is only complete when one read returns every byte.
            val size = inputs.available()
            val buffer = ByteArray(size)
            inputs.read(buffer)
            inputs.close()
            // The bytes are decoded as UTF-8.
            json = String(buffer, Charset.forName("UTF-8"))

        } catch (ex: IOException) {
            ex.printStackTrace()
            // null is returned when the asset cannot be opened or read, and the JSONObject
            // constructor in getlocalLocale then throws inside its try.
            return null
        }

        return json
    }


}
