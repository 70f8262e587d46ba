/*
 * Helper routines for the app. Most of them store one value each in the private "setup_vpn"
 * SharedPreferences file, as pairs of a save method and a read method. The read method returns a
 * default (empty string, false or 0) when the key was never written. The rest format and compare
 * times, hash strings, show and hide one progress dialog held in pDialog, keep server JSON in
 * "server.json" under filesDir, and check input text. The preferences file, pDialog and
 * server.json are the state shared between calls. A progress dialog opened by showProgress stays
 * up until hideProgress or the next showProgress.
 */
package com.renlano.main.utils

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.ContextWrapper
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.TypefaceSpan
import android.util.Patterns
import android.view.LayoutInflater
import android.view.Window
import com.renlano.main.App
import com.renlano.main.R
import java.io.File
import java.io.FileOutputStream
import java.io.FileWriter
import java.io.IOException
import java.security.MessageDigest
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import org.json.JSONException
import org.json.JSONObject

/**
 * Only isNetworkAvailable uses the held Context; every other helper is in the companion and takes
 * its Context as a parameter or uses App.app.deviceContext.
 */
class Util(internal var ctx: Context) {

    /**
     * Walks every network that ConnectivityManager.allNetworkInfo reports and returns true at the
     * first one in state CONNECTED. It returns false when none is connected or when the array is
     * null. Being connected is not proof that a server can be reached.
     */
    fun isNetworkAvailable(): Boolean {
            val conMgr = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = conMgr.allNetworkInfo
            if (netInfo != null) {
                for (anInfo in netInfo) {
                    if (anInfo.state == NetworkInfo.State.CONNECTED) {
                        return true
                    }
                }
            }
            return false
        }

    companion object {

        /**
         * Registers a receiver for the app's own broadcasts only, as SelectLangActivity does: from
         * Android 13 it is not exported, before that senders need the package's signature permission.
         */
        fun registerOwnReceiver(ctx: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ctx.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                // The permission name is built from the package name, so it is different for each
                // app. Passing a null handler means onReceive runs on the main thread.
                ctx.registerReceiver(receiver, filter, ctx.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
            }
        }

        /**
         * Returns the installed versionName. If the lookup throws NameNotFoundException, the trace
         * is printed and the initial empty string is returned.
         */
        fun getVersion(ctx: Context): String {
            var version = ""
            try {
                val pInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                version = pInfo.versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return version
        }

        /**
         * A random (version 4) UUID in its 36-character text form, with hyphens. Nothing is
         * stored; saverandomUUID does that separately.
         */
        fun randomUUID(): String {

            return UUID.randomUUID().toString()
        }

        /**
         * commit writes to disk before returning, so a readrandomUUID call right after sees the
         * value; the boolean it returns is ignored.
         */
        fun saverandomUUID(context: Context, uuid: String) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString("randomUUID", uuid)
            editor.commit()
        }

        fun readrandomUUID(context: Context): String {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getString("randomUUID", "")
        }

        /**
         * Day, month and four-digit year, separated by slashes, in the device's default time zone
         * and locale.
         */
        fun todaydate(): String {
            val calendar = Calendar.getInstance()
            val formatterd = SimpleDateFormat("dd/MM/yyyy")
            return formatterd.format(calendar.time)
        }

        /**
         * Same layout as todaydate with a 24-hour time added; HH runs 00 to 23.
         */
        fun todaydateinfull(): String {
            val calendar = Calendar.getInstance()
            val formatterd = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            return formatterd.format(calendar.time)
        }

        /**
         * Hashes the string's bytes in the platform default charset, which is UTF-8 on Android.
         * The 64-byte digest becomes 128 lowercase hex characters, two per byte. %02x prints a
         * negative byte such as -1 as "ff".
         */
        fun get_SHA_512_SecurePassword(passwordToHash: String): String {
            val bytes = passwordToHash.toByteArray()
            val md = MessageDigest.getInstance("SHA-512")
            val digest = md.digest(bytes)
            var generatedPassword = ""
            for (b in digest) {
                generatedPassword += String.format("%02x", b)
            }
            return generatedPassword
        }

        /**
         * expirydate is in seconds since the epoch, so it is multiplied by 1000 for Date; 86400
         * becomes 86,400,000 ms. The zone comes from Calendar.getInstance(), which is the device
         * default zone, whatever the variable names say.
         */
        fun expiridate(expirydate: Long): String {
            val utcCalendar = Calendar.getInstance()
            val utcTimeZone = utcCalendar.getTimeZone()

            val sdf = SimpleDateFormat("dd/MM/yyyy")
            sdf.setTimeZone(utcTimeZone)
            return sdf.format(Date(expirydate * 1000))
        }

        /**
         * Same seconds-to-milliseconds conversion and default zone as expiridate, with the time of
         * day added.
         */
        fun expiridatefull(expirydate: Long): String {
            val utcCalendar = Calendar.getInstance()
            val utcTimeZone = utcCalendar.getTimeZone()

            val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
            sdf.setTimeZone(utcTimeZone)
            return sdf.format(Date(expirydate * 1000))
        }

        /**
         * Whole hours from date2 to date1. Long division truncates toward zero, so 90 minutes
         * (5,400,000 ms / 3,600,000) gives 1 and minus 90 minutes gives -1.
         */
        fun hoursDifference(date1: Date, date2: Date): Int {
            val MILLI_TO_HOUR = 1000 * 60 * 60
            return ((date1.time - date2.time) / MILLI_TO_HOUR).toInt()
        }

        /**
         * Both strings must be day/month/year. The difference in milliseconds is converted to
         * whole days and truncated. If either parse throws, difference is still 0 and the result
         * is 0. A created date after the expire date gives a negative count.
         */
        fun get_count_of_days(Created_date_String: String, Expire_date_String: String): Int {

            // SimpleDateFormat is lenient by default, so an out-of-range day such as 32 rolls into
            // the next month instead of failing.
            val dateFormat = SimpleDateFormat("dd/MM/yyyy")
            var Created_convertedDate: Date? = null
            var Expire_convertedDate: Date? = null
            var difference: Long = 0
            try {
                Created_convertedDate = dateFormat.parse(Created_date_String)
                Expire_convertedDate = dateFormat.parse(Expire_date_String)

                difference = Expire_convertedDate!!.time - Created_convertedDate!!.time
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return TimeUnit.DAYS.convert(difference, TimeUnit.MILLISECONDS).toInt()

        }

        /**
         * Stored under the key "connectedCo"; readconnected returns "" until something is saved.
         */
        fun saveconnected(context: Context, country: String) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString("connectedCo", country)
            editor.commit()
        }

        fun readconnected(context: Context): String {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getString("connectedCo", "")
        }

        /**
         * The flag pairs below each use their own key in the same file, and each read defaults to
         * false.
         */
        fun savepasswordConvert(context: Context, mode: Boolean) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("passwordConvert", mode)
            editor.commit()
        }

        fun readpasswordConvert(context: Context): Boolean {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getBoolean("passwordConvert", false)
        }

        fun savefrombrowser(context: Context, mode: Boolean) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("frombrowser", mode)
            editor.commit()
        }

        fun readfrombrowser(context: Context): Boolean {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getBoolean("frombrowser", false)
        }

        fun savemanager(context: Context, mode: Boolean) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("manager", mode)
            editor.commit()
        }

        fun readmanager(context: Context): Boolean {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getBoolean("manager", false)
        }

        fun saveSerchingDC(context: Context, mode: Boolean) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("serchingDC", mode)
            editor.commit()
        }

        fun readSerchingDC(context: Context): Boolean {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getBoolean("serchingDC", false)
        }

        fun saveSerchingBG(context: Context, mode: Boolean) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("serchingBG", mode)
            editor.commit()
        }

        fun readSerchingBG(context: Context): Boolean {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getBoolean("serchingBG", false)
        }

        /**
         * Stored under "type". saveStringbyKey writes to the same file, so a call with key "type"
         * overwrites this value.
         */
        fun saveType(context: Context, type: String) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString("type", type)
            editor.commit()
        }

        fun readType(context: Context): String {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getString("type", "")
        }

        /**
         * The key is just "mode", not a name tied to this method.
         */
        fun saveAdvancemode(context: Context, mode: Boolean) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("mode", mode)
            editor.commit()
        }

        fun readAdvancemode(context: Context): Boolean {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getBoolean("mode", false)
        }

        /**
         * Writes any string key into "setup_vpn". That includes keys the named helpers use, such
         * as "down" or "failedmsg", which this call replaces.
         */
        fun saveStringbyKey(context: Context, value: String, key: String) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString(key, value)
            editor.commit()
        }

        /**
         * Returns "" for a missing key. It throws ClassCastException if the key holds a non-string
         * value, such as "Counter" or "timestemp".
         */
        fun readStringbyKey(context: Context, key: String): String {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getString(key, "")
        }

        /**
         * The span covers the whole title. INCLUSIVE_INCLUSIVE means text inserted at either end
         * inherits it. The string is passed to TypefaceSpan as a font family name.
         */
        fun setactionbar_title(title: String): SpannableString {
            val styledTitle = SpannableString(title)
            styledTitle.setSpan(TypefaceSpan("RobotoCondensed-Light.ttf"), 0, styledTitle.length,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE)
            return styledTitle
        }

        /**
         * A single dialog shared by the whole app. It keeps a reference to the Context given to
         * the last showProgress.
         */
        var pDialog: Dialog? = null

        fun showProgress(context: Context) {
            // Every call replaces pDialog, so a spinner still shown is dismissed first.
            hideProgress()
            // Theme_Black makes the dialog full screen, and the transparent background lets only
            // the spinner layout show over the current screen. setCancelable(false) stops Back and
            // outside taps from closing it, so only hideProgress or the next showProgress removes
            // it.
            pDialog = Dialog(context, android.R.style.Theme_Black)
            val v = LayoutInflater.from(context).inflate(R.layout.aux_progress_spinner, null)
            pDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val window = pDialog!!.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pDialog!!.setCancelable(false)

            pDialog!!.setContentView(v)
            pDialog!!.show()
        }

        /**
         * Dismisses only a dialog that is showing. Any exception from dismiss, for example when
         * its window is no longer attached, is caught and printed. pDialog is not set to null, so
         * it still refers to the last dialog.
         */
        fun hideProgress() {
            try {
                if (pDialog != null) {
                    if (pDialog!!.isShowing()) {
                        pDialog!!.dismiss()
                    }
                }

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }

        /**
         * Pattern letter Z writes a numeric offset such as +0000, so strings in this format carry
         * their own zone.
         */
        internal val DATEFORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"

        /**
         * Formats the current instant in UTC and parses it back. Because the string carries +0000,
         * the result is the same instant cut to whole seconds. It returns null if parsing fails.
         */
        fun GetUTCdatetimeAsDate(): Date? {
            return Util.StringDateToDate(Util.GetUTCdatetimeAsString())
        }

        /**
         * The zone is forced to UTC, so the offset part is always +0000 whatever the device zone
         * is.
         */
        fun GetUTCdatetimeAsString(): String {
            val sdf = SimpleDateFormat(DATEFORMAT)
            sdf.timeZone = TimeZone.getTimeZone("UTC")
            return sdf.format(Date())
        }

        /**
         * Parses with DATEFORMAT. Text without a matching offset, or otherwise malformed, gives
         * null after the trace is printed.
         */
        fun StringDateToDate(StrDate: String): Date? {
            var dateToReturn: Date? = null
            val dateFormat = SimpleDateFormat(DATEFORMAT)
            try {
                dateToReturn = dateFormat.parse(StrDate) as Date
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            return dateToReturn
        }

        fun getCurrentTime(): Long {
            return System.currentTimeMillis()
        }

        /**
         * True when the timestamp is more than 500,000 ms from now, in either direction. 600,000
         * ms in the past gives true; 400,000 ms in the past gives false.
         */
        fun getDiffrentinTime(TimeStamp: Long): Boolean {
            return Math.abs(TimeStamp - System.currentTimeMillis()) > 500000
        }

        /**
         * Saved as a long under "timestemp"; readtime gives 0 when nothing was saved.
         */
        fun savetime(context: Context, time: Long) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putLong("timestemp", time)
            editor.commit()
        }

        fun readtime(context: Context): Long {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getLong("timestemp", 0)
        }

        /**
         * getDir creates the private directory if needed; Android prefixes its on-disk name with
         * "app_". The file gets a ".jpg" name, but the bytes are PNG, for which the quality value
         * 100 has no effect. The return value is the directory path, not the file path, so callers
         * append "$filename.jpg" themselves. The same path is returned even if writing failed.
         */
        fun saveToInternalStorage(bitmapImage: Bitmap, con: Context, filename: String): String {
            val cw = ContextWrapper(con)
            val directory = cw.getDir("imageDir", Context.MODE_PRIVATE)
            val mypath = File(directory, "$filename.jpg")
            var fos: FileOutputStream? = null
            try {
                fos = FileOutputStream(mypath)
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos)
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    if (fos != null) {
                        fos.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            return directory.absolutePath
        }

        /**
         * Stored as an int under "Counter"; readCounter defaults to 0.
         */
        fun saveCounter(context: Context, counter: Int) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putInt("Counter", counter)
            editor.commit()
        }

        fun readCounter(context: Context): Int {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getInt("Counter", 0)
        }

        /**
         * Returns whatever string savelastserverdownl last stored under "down", or "" if none.
         */
        fun readlastserverdownl(context: Context): String {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getString("down", "")
        }

        fun savelastserverdownl(context: Context, date: String) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString("down", date)
            editor.commit()
        }

        /**
         * FailedonUI and failedmsg form a flag-and-message pair; each read returns false or ""
         * when the value was never saved.
         */
        fun saveFailedonUI(context: Context, mode: Boolean) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("FailedonUI", mode)
            editor.commit()
        }

        fun readFailedonUI(context: Context): Boolean {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getBoolean("FailedonUI", false)
        }

        fun readfailedmsg(context: Context): String {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getString("failedmsg", "")
        }

        fun savefailedmsg(context: Context, message: String) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putString("failedmsg", message)
            editor.commit()
        }

        /**
         * Stored under "connection_state"; readstate is false until savestate(true) is called.
         */
        fun savestate(context: Context, mode: Boolean) {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            editor.putBoolean("connection_state", mode)
            editor.commit()
        }

        fun readstate(context: Context): Boolean {
            val preferences = context.getSharedPreferences("setup_vpn", Context.MODE_PRIVATE)
            return preferences.getBoolean("connection_state", false)
        }

        /**
         * FileWriter is opened without append mode, so each call replaces the whole file. use
         * closes the writer even when append throws. App.app.deviceContext must be set before any
         * of the three JSON helpers run.
         */
        fun writejson(sBody: String) {
            try {
                val jsonFile = File(App.app.deviceContext.filesDir, "server.json")
                FileWriter(jsonFile).use { writer ->
                    writer.append(sBody)
                    writer.flush()
                }

            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        /**
         * readLines drops line breaks, so the lines are joined with no separator. That is harmless
         * for JSON, where line breaks are only whitespace between tokens. A missing file or a
         * failed read leaves the text empty, and JSONObject("") then throws the declared
         * JSONException.
         */
        @Throws(JSONException::class)
        fun readJson(): JSONObject {
            val filetext = StringBuilder()
            val file = File(App.app.deviceContext.filesDir, "server.json")
            try {
                if (file.exists()) {
                    val lines = file.bufferedReader().readLines()
                    lines.forEach { filetext.append(it) }

                }
            } catch (e: Exception) {

                e.printStackTrace()
            }

            return JSONObject(filetext.toString())

        }

        /**
         * The boolean from delete is ignored. After this runs, readJson throws until writejson is
         * called again.
         */
        fun deletejson() {

            try {
                val jsonFile = File(App.app.deviceContext.filesDir, "server.json")
                if (jsonFile.exists()) {
                    jsonFile.delete()
                }
            } catch (e: Exception) {

                e.printStackTrace()
            }

        }

        /**
         * Empty input is rejected before the regex runs. The whole sequence must match
         * Patterns.EMAIL_ADDRESS, not just part of it.
         */
        fun isValidEmailAddress(emailAddress: CharSequence): Boolean {
            return if (TextUtils.isEmpty(emailAddress)) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()
            }
        }

        /**
         * The pattern allows an optional sign, optional digits and an optional dot, and must end
         * with at least one digit. So "-3.5" and ".5" pass, while "5.", "1e3" and "" fail.
         */
        fun isNumeric(number: String): Boolean {
            var valid = false
            var expression = "^[-+]?[0-9]*\\.?[0-9]+\$"
            val pattern = Pattern.compile(expression)
            val matcher = pattern.matcher(number)
            if (matcher.matches()) {
                valid = true
            }
            return valid
        }
    }


}
