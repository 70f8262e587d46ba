/*
 * A WorkManager job that sends a STOP_VPN action to VpnTunnelService.
 */
package com.renlano.main.vpn;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class VpnStopWorker extends Worker {
    public VpnStopWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Log.d("VpnStopWorker", "Stopping VPN after 30 minutes...");

        Intent stopIntent = new Intent(getApplicationContext(), VpnTunnelService.class);
        stopIntent.setAction("STOP_VPN");
        // The worker reports success as soon as the intent is handed to startService, without
        // waiting for the service to stop.
        getApplicationContext().startService(stopIntent);

        return Result.success();
    }
}
