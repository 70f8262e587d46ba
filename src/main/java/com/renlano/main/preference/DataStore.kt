/*
 * Provides typed settings backed by two key-value stores: profile, service mode and local ports go
 * to the public store, and per-app options go to the private store. Ports are saved as strings.
 * The port getter moves an older int entry over to a string, and otherwise parses the stored
 * string with a fallback of the default plus the calling user's handle hash. initGlobal writes
 * each missing public value, so later reads find stored entries.
 */
package com.renlano.main.preference

import android.os.Binder
import com.renlano.main.database.PrivateDatabase
import com.renlano.main.database.PublicDatabase
import com.renlano.main.utils.parsePort

object DataStore {

    val publicStore =
            OrmLitePreferenceDataStore(PublicDatabase.kvPairDao)
    val privateStore = OrmLitePreferenceDataStore(PrivateDatabase.kvPairDao)
    /**
     * Computed once, on first use, from the user handle of the current Binder call, and then kept
     * for the object's lifetime.
     */
    private val userIndex by lazy { Binder.getCallingUserHandle().hashCode() }

    private fun getLocalPort(key: String, default: Int): Int {
        // An entry that is still held as an int is written back under the same key as a string and
        // returned.
        val old = publicStore.getInt(key)
        return if (old != null) {
            publicStore.putString(key, old.toString())
            old
        } else parsePort(publicStore.getString(key), default + userIndex)
    }

    // share data
    var profileId: Int
        get() = publicStore.getInt("profileId") ?: 0
        set(value) {
            publicStore.putInt("profileId", value)
        }
    var serviceMode: String
        get() = publicStore.getString("serviceMode") ?: "vpn"
        set(value) {
            publicStore.putString("serviceMode", value)
        }
    var portProxy: Int
        get() = getLocalPort("portProxy", 1080)
        set(value) {
            publicStore.putString("portProxy", value.toString())
        }
    var portLocalDns: Int
        get() = getLocalPort("portLocalDns", 5450)
        set(value) {
            publicStore.putString("portLocalDns", value.toString())
        }
    var portTransproxy: Int
        get() = getLocalPort("portTransproxy", 8200)
        set(value) {
            publicStore.putString("portTransproxy", value.toString())
        }

    /**
     * Persists the getter's result, which may be a fallback, for each public key that has no
     * string entry yet, e.g. portProxy from 1080 plus userIndex.
     */
    fun initGlobal() {
        if (publicStore.getString("serviceMode") == null) serviceMode = serviceMode
        if (publicStore.getString("portProxy") == null) portProxy = portProxy
        if (publicStore.getString("portLocalDns") == null) portLocalDns = portLocalDns
        if (publicStore.getString("portTransproxy") == null) portTransproxy = portTransproxy
    }

    /**
     * The settings from here down are read from and written to the private store.
     */
    var proxyApps: Boolean
        get() = privateStore.getBoolean("isProxyApps") ?: false
        set(value) {
            privateStore.putBoolean("isProxyApps", value)
        }
    var bypass: Boolean
        get() = privateStore.getBoolean("isBypassApps") ?: false
        set(value) {
            privateStore.putBoolean("isBypassApps", value)
        }
    var individual: String
        get() = privateStore.getString("Proxyed") ?: ""
        set(value) {
            privateStore.putString("Proxyed", value)
        }
    var plugin: String
        get() = privateStore.getString("plugin") ?: ""
        set(value) {
            privateStore.putString("plugin", value)
        }
    var dirty: Boolean
        get() = privateStore.getBoolean("profileDirty") ?: false
        set(value) {
            privateStore.putBoolean("profileDirty", value)
        }
}
