/*
 * Receives tunnel status broadcasts, records the integer status in a process-wide atomic, and
 * forwards a text label to the ConnectionStateStreamHandler held in EventSinkHolder when one has
 * been set.
 */
package com.renlano.main.vpn;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renlano.main.ConnectionStateStreamHandler;

import java.util.concurrent.atomic.AtomicInteger;

public class StatusChangeReceiver extends BroadcastReceiver {

        // Singleton holding the last received tunnel status
        public static final class StatusState {
                public static final StatusState instance = new StatusState();
                /**
                 * Starts at 0 and then holds the raw payload of the last broadcast, including -1
                 * when the extra is absent.
                 */
                public final AtomicInteger status = new AtomicInteger(0);

                private StatusState() {}
        }

        // Static holder for the stream handler that forwards status changes
        public static final class EventSinkHolder {
                @SuppressLint("StaticFieldLeak")
                public static volatile ConnectionStateStreamHandler sink;

                private EventSinkHolder() {}
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
                int newStatus = intent.getIntExtra("payload", -1);
                String tunnelId = intent.getStringExtra("tunnelId");

                Log.d("StatusChangeReceiver", " onReceive");

                StatusState state = StatusState.instance;
                state.status.set(newStatus);

                // Read once into a local so the null check and emit use the same handler even if
                // the holder changes meanwhile.
                ConnectionStateStreamHandler sink = EventSinkHolder.sink;
                Log.d("StatusChangeReceiver", "emit");

                if (sink != null) {
                        // Maps codes to labels: 1 connected, 2 connecting, 3 disconnected, 4
                        // reconnecting; anything else, such as the -1 default for a missing
                        // payload, becomes unknown.
                        String statusString =
                                newStatus == 1 ? "connected" :
                                        newStatus == 3 ? "disconnected" :
                                                newStatus == 2 ? "connecting" :
                                                        newStatus == 4 ? "reconnecting" :
                                                                "unknown";

                        sink.emit(statusString);
                }
        }
}
