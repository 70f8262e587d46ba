package com.renlano.main.preference

import android.support.v7.preference.PreferenceDataStore

/**
 * Called whenever a preference gets modified.
 */
interface OnPreferenceDataStoreChangeListener {
    /**
     * @param store     The store affected.
     * @param key       The key of the changed preference.
     */
    fun onPreferenceDataStoreChanged(store: PreferenceDataStore, key: String?)
}
