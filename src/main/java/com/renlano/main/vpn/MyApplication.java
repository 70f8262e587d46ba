/*
 * Supplies WorkManager with a configuration that logs at DEBUG level and initializes WorkManager
 * with it when the application process is created.
 */
package com.renlano.main.vpn;

import android.app.Application;
import android.util.Log;

import androidx.work.Configuration;
import androidx.work.WorkManager;

public class MyApplication extends Application implements Configuration.Provider {
    @Override
    public final Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder()
                .setMinimumLoggingLevel(Log.DEBUG)
                .build();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        WorkManager.initialize(this, getWorkManagerConfiguration());
    }
}
