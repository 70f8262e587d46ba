/*
 * Keeps one binding to TunnelService per Interface. The binding is shared through the connections
 * map, so repeated reads of Interface.connection return the same object. connect binds only once.
 * When the service arrives, it optionally links to binder death, registers the interface's
 * callback at most once, and then hands the service over. disconnect and onServiceDisconnected
 * unregister the callback before dropping the service, which keeps callbackRegistered in step with
 * the remote side.
 */
package com.renlano.main

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import com.renlano.main.aidl.IShadowsocksService
import com.renlano.main.aidl.IShadowsocksServiceCallback
import com.renlano.main.bg.TunnelService
import com.renlano.main.utils.Action
import java.util.WeakHashMap

/**
 * Binds the VPN service for one Interface and hands it the service, its state callback and its death.
 */
class ShadowsocksConnection private constructor(private val callback: Interface) : ServiceConnection, IBinder.DeathRecipient {
    companion object {
        /**
         * Weak keys let an Interface be collected together with its connection. Every access locks
         * the map.
         */
        private val connections = WeakHashMap<Interface, ShadowsocksConnection>()
    }

    interface Interface : IBinder.DeathRecipient {
        val serviceCallback: IShadowsocksServiceCallback? get() = null
        val connection: ShadowsocksConnection
            get() = synchronized(connections) { connections.getOrPut(this) { ShadowsocksConnection(this) } }

        /**
         * Death linking is off by default. When it is on, binder death reaches the Interface
         * through binderDied.
         */
        fun getListenForDeath(): Boolean = false
        fun onServiceConnected(service: IShadowsocksService)
        fun onServiceDisconnected() {}
        override fun binderDied() {}
    }

    private var connectionActive = false
    private var callbackRegistered = false
    private var listeningForBandwidth = false
    private var binder: IBinder? = null
    private var service: IShadowsocksService? = null

    fun setListeningForBandwidth(value: Boolean) {
        listeningForBandwidth = value
    }

    override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
        this.binder = binder
        if (callback.getListenForDeath()) binder.linkToDeath(this, 0)
        val service = IShadowsocksService.Stub.asInterface(binder)
        this.service = service
        val cb = callback.serviceCallback
        // Registers once per binding. A failed register leaves callbackRegistered false, so a
        // later connection tries again.
        if (cb != null && !callbackRegistered) try {
            service.registerCallback(cb)
            callbackRegistered = true
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        callback.onServiceConnected(service)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        unregisterCallback()
        callback.onServiceDisconnected()
        service = null
        binder = null
    }

    override fun binderDied() {
        service = null
        // The registration died with the remote process, so the flag is cleared without calling
        // unregister.
        callbackRegistered = false
        callback.binderDied()
    }

    private fun unregisterCallback() {
        val cb = callback.serviceCallback
        if (cb != null && callbackRegistered) try {
            // Failures are ignored, since the remote side may already be gone.
            service?.unregisterCallback(cb)
        } catch (e: RemoteException) {
        }
        callbackRegistered = false
    }

    fun connect() {
        // Repeated calls are ignored until disconnect resets the flag.
        if (connectionActive) return
        connectionActive = true
        val intent = Intent(App.app, TunnelService::class.java).setAction(Action.SERVICE)
        App.app.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    fun disconnect() {
        unregisterCallback()
        // unbindService throws IllegalArgumentException for a connection the system does not hold,
        // and that case is ignored.
        if (connectionActive) try {
            App.app.unbindService(this)
        } catch (e: IllegalArgumentException) {
        }
        connectionActive = false
        // Unlinks only when death linking was requested, matching the link made on connect.
        if (callback.getListenForDeath()) binder?.unlinkToDeath(this, 0)
        binder = null
        service = null
    }
}
