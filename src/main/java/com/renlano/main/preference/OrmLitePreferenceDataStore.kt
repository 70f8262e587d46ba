/*
 * Stores each preference as one KeyValuePair row keyed by its name, with valueType recording which
 * put wrote it. read returns null when the row is missing or was written with another type, and
 * the overrides then fall back to the default. Writes go through createOrUpdate, so a key keeps a
 * single row, and each write then notifies the registered listeners.
 */
package com.renlano.main.preference

import android.support.v7.preference.PreferenceDataStore
import com.j256.ormlite.dao.Dao
import com.renlano.main.database.KeyValuePair

/**
 * A PreferenceDataStore kept in a KeyValuePair table; every put is told to the registered listeners.
 */
class OrmLitePreferenceDataStore(private val kvPairDao: Dao<KeyValuePair, String?>) : PreferenceDataStore() {
    private val listeners = HashSet<OnPreferenceDataStoreChangeListener>()

    private fun read(key: String, type: Int): String? {
        val pair = kvPairDao.queryForId(key)
        // A key stored as an int and read with getBoolean gives null, not a converted value.
        return if (pair != null && pair.valueType == type) pair.value else null
    }

    private fun write(key: String, type: Int, value: String) {
        val pair = KeyValuePair()
        pair.key = key
        pair.valueType = type
        pair.value = value
        kvPairDao.createOrUpdate(pair)
        // Listeners are copied under the lock and called outside it, so a listener may register or
        // unregister during the call.
        for (listener in synchronized(listeners) { listeners.toList() }) listener.onPreferenceDataStoreChanged(this, key)
    }

    /**
     * toBoolean gives true only for "true", ignoring case. Any other text gives false.
     */
    fun getBoolean(key: String): Boolean? = read(key, KeyValuePair.TYPE_BOOLEAN)?.toBoolean()
    /**
     * toInt throws on text that is not a number. Rows written by putInt always hold one.
     */
    fun getInt(key: String): Int? = read(key, KeyValuePair.TYPE_INT)?.toInt()
    fun getString(key: String): String? = read(key, KeyValuePair.TYPE_STRING)

    override fun getBoolean(key: String, defValue: Boolean) = getBoolean(key) ?: defValue
    override fun getInt(key: String, defValue: Int) = getInt(key) ?: defValue
    override fun getString(key: String, defValue: String?) = getString(key) ?: defValue

    override fun putBoolean(key: String, value: Boolean) = write(key, KeyValuePair.TYPE_BOOLEAN, value.toString())
    override fun putInt(key: String, value: Int) = write(key, KeyValuePair.TYPE_INT, value.toString())
    override fun putString(key: String, value: String?) {
        // A null string deletes the row and, unlike the other puts, notifies no listener.
        if (value == null) kvPairDao.deleteById(key) else write(key, KeyValuePair.TYPE_STRING, value)
    }

    fun registerChangeListener(listener: OnPreferenceDataStoreChangeListener) {
        synchronized(listeners) { listeners.add(listener) }
    }

    fun unregisterChangeListener(listener: OnPreferenceDataStoreChangeListener) {
        synchronized(listeners) { listeners.remove(listener) }
    }
}
