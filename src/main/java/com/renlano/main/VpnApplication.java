/*
 * Starts the Sentry error reporter as soon as the application process is created.
 */
package com.renlano.main;

import android.app.Application;

import com.renlano.main.log.SentryErrorReporter;

public class VpnApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SentryErrorReporter.init(this);
    }
}
