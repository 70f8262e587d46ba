/*
 * Wraps the device-protected storage context and returns itself as the application context, so
 * lookups through getApplicationContext keep using that storage.
 */
package com.renlano.main.utils

import android.annotation.TargetApi
import android.content.Context
import android.content.ContextWrapper
import android.os.Build

/**
 * a custom context wrapper, protect device content
 */
@TargetApi(Build.VERSION_CODES.N)
class DeviceContext(context: Context) : ContextWrapper(context.createDeviceProtectedStorageContext()) {
    override fun getApplicationContext(): Context {
        return this
    }
}
