/*
 * Asks VpnTunnelService to stop by sending it a STOP_VPN action whenever this broadcast arrives.
 */
package com.renlano.main.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import support.ServiceStarter;

public class VpnStopReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.d("VpnStopReceiver", "alarm reciever started");
        Intent stopIntent = new Intent(context, VpnTunnelService.class);
        stopIntent.setAction("STOP_VPN");
        // From Android 8 (API 26), background apps can't start plain services, so the intent goes
        // through ServiceStarter's foreground start; older versions use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ServiceStarter.startForegroundService(context, stopIntent);
        }else{
            context.startService(stopIntent);
        }
    }
}
