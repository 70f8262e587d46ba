/*
 * Keeps the single Application instance reachable through App.app and gives the rest of the app
 * one place to start, reload and stop the VPN service and to post a failure notification. onCreate
 * must run before anything reads App.app or DataStore, because it sets the instance and then calls
 * DataStore.initGlobal. Starting uses an explicit intent to TunnelService. Reload and stop are
 * broadcasts limited by setPackage to this app's package, so only receivers in this app get them.
 */
package com.renlano.main

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.NotificationCompat
import com.renlano.main.bg.TunnelService
import com.renlano.main.preference.DataStore
import com.renlano.main.utils.Action
import com.renlano.main.utils.DeviceContext
import com.renlano.main.utils.LangReader
import com.renlano.main.utils.Util

class App : Application() {
    companion object {
        lateinit var app: App
        const val NOTIFICATION_CHANNEL = "service-vpn"
        const val NOTIFICATION_ID = 1
    }

    /**
     * Created on first use. Whatever thread calls it, its messages run on the main thread.
     */
    val handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Built on first use, so App must already exist. PublicDatabase opens its file through this
     * context.
     */
    val deviceContext: Context by lazy { DeviceContext(this) }

    override fun onCreate() {
        super.onCreate()
        // Set before DataStore.initGlobal, so any code it reaches can already use App.app, as
        // PrivateDatabase and PublicDatabase do when first touched.
        app = this
        DataStore.initGlobal()
    }

    /**
     * Starts the VPN service on the profile stored as DataStore.profileId.
     */
    fun startService() {
        startService(Intent(this, TunnelService::class.java))
    }

    /**
     * The running VPN service reconnects on the current profile.
     */
    fun reloadService() = sendBroadcast(Intent(Action.RELOAD).setPackage(packageName))

    fun stopService() = sendBroadcast(Intent(Action.CLOSE).setPackage(packageName))

    /**
     * Tells the user, outside the app's screens, the stored failure message.
     */
    fun showUpperNotification() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O. On older versions the builder ignores
        // the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(NOTIFICATION_CHANNEL,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH))
        }
        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(LangReader(this).readStringbyKey("connection.vpn.error"))
                .setContentText(Util.readfailedmsg(this))
                .setAutoCancel(true)
                .build()
        // Every call uses the same NOTIFICATION_ID, so a new failure notification replaces the
        // previous one instead of adding another. Auto-cancel removes it when tapped.
        manager.notify(NOTIFICATION_ID, notification)
    }
}
