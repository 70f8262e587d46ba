/*
 * Stand-in for the VPN tunnel service (a native tunnel client over a tun device, which can't run
 * here). It fronts IShadowsocksService: it holds the state the app reads, reports each change to the
 * registered callbacks, and "connects" by routing this process's traffic through the current
 * profile's server (Executable.route), the way the tunnel would.
 */
package com.renlano.main.bg

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.os.RemoteCallbackList
import com.renlano.main.aidl.IShadowsocksService
import com.renlano.main.aidl.IShadowsocksServiceCallback
import com.renlano.main.database.ProfileManager
import com.renlano.main.preference.DataStore
import com.renlano.main.utils.Action

/**
 * Keeps a connection state for binder clients and reports each change to registered callbacks. A
 * start command, or RELOAD while connecting or connected, routes traffic through the current
 * profile's host and port, or stops with a message if that profile is missing or invalid. CLOSE
 * clears the route and stops the service unless it is already stopped or idle.
 */
class TunnelService : Service() {
    companion object {
        const val IDLE = 0
        const val CONNECTING = 1
        const val CONNECTED = 2
        const val STOPPING = 3
        const val STOPPED = 4
    }

    private var state = IDLE
    private val callbacks = RemoteCallbackList<IShadowsocksServiceCallback>()

    private val binder = object : IShadowsocksService.Stub() {
        override fun getState() = this@TunnelService.state
        override fun registerCallback(cb: IShadowsocksServiceCallback) {
            callbacks.register(cb)
        }
        override fun unregisterCallback(cb: IShadowsocksServiceCallback) {
            callbacks.unregister(cb)
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Action.RELOAD -> if (state == CONNECTED || state == CONNECTING) start()
                Action.CLOSE -> stop(null)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        val filter = IntentFilter(Action.RELOAD)
        filter.addAction(Action.CLOSE)
        registerReceiver(receiver, filter)
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        start()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        if (state == CONNECTED) Executable.killAll()
        callbacks.kill()
        super.onDestroy()
    }

    private fun start() {
        changeState(CONNECTING, null, null)
        val profile = ProfileManager.getProfile(DataStore.profileId)
        if (profile == null || profile.host.isEmpty() || profile.remotePort !in 1..65535) {
            stop("No valid profile ${DataStore.profileId}")
            return
        }
        Executable.route(profile.host, profile.remotePort)
        changeState(CONNECTED, profile.country, null)
    }

    private fun stop(msg: String?) {
        if (state == STOPPED || state == IDLE) return
        changeState(STOPPING, null, null)
        Executable.killAll()
        changeState(STOPPED, null, msg)
        stopSelf()
    }

    private fun changeState(s: Int, profileName: String?, msg: String?) {
        state = s
        val n = callbacks.beginBroadcast()
        for (i in 0 until n) try {
            callbacks.getBroadcastItem(i).stateChanged(s, profileName, msg)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        callbacks.finishBroadcast()
    }
}
