/*
 * Hosts the Flutter UI and bridges it to the VPN service. onCreate binds VpnTunnelService and
 * registers a permission launcher, and configureFlutterEngine wires an event channel for
 * connection states and a method channel whose calls go to VpnMethodCallHandler, which is given
 * this activity. startTunnel and fetchResponse each build a shadowsocks Client and publish it to
 * ClientHolder under a class lock, so ClientHolder.client holds the last client built here.
 * Service calls go through tunnelService, which is set only once the binding reports a connection,
 * and one serviceConnection instance is used to bind, rebind and unbind.
 */
package com.renlano.main;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import app.ServerRequestTask;
import app.VpnMethodCallHandler;
import app.VpnPreferences;

import callbacks.ResultRunnable;

import com.renlano.main.vpn.VpnTunnelService;

import i1.k_2;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import shadowsocks.Client;
import shadowsocks.Config;

import support.ClientHolder;

import tunnel.IVpnTunnelService;
import tunnel.TunnelConfig;

public class MainActivity extends FlutterFragmentActivity {

    public static final Logger logger = Logger.getLogger("MainActivity.renlano");
    /**
     * Set in configureFlutterEngine once the event channel is registered and cleared in onDestroy;
     * stays null if that setup throws.
     */
    public ConnectionStateStreamHandler eventSink;
    /**
     * Base context captured in onCreate; onServiceDisconnected uses it to rebind and skips
     * rebinding while it is still null.
     */
    public Context context;
    // VPN service facade to the main background service.
    public IVpnTunnelService tunnelService;
    public VpnPreferences preferences;
    public k_2 eventChannelHelper;
    /**
     * Registered in onCreate; its callback ignores the returned map of grants.
     */
    public ActivityResultLauncher<String[]> requestVpnPermission;
    /**
     * Built lazily by fetchResponse or replaced by startTunnel; once non-null, fetchResponse
     * reuses it and ignores the host, port and password in its JSON.
     */
    public Client client;

    /**
     * Lets code running off the main thread complete a Flutter result; pass a handler on the main
     * looper, as Flutter expects Result calls on the platform thread.
     */
    public static void postResult(MethodChannel.Result pendingResult, String message, Integer status, Handler mainHandler) {
        // Hand the result over on the given handler's thread
        mainHandler.post(new ResultRunnable(status,pendingResult,message));
    }
    /**
     * As a daemon, the thread does not keep the JVM alive on its own, and nothing keeps a
     * reference to it after start.
     */
    public static void startDaemonThread(Runnable runnable) {
        Thread myThread = new Thread(runnable);
        myThread.setDaemon(true); // This makes it a daemon thread
        myThread.start();
    }
    /**
     * Runs one ServerRequestTask built from jo and waits at most jo's timeout, in seconds, for its
     * string. Missing JSON keys or a timeout yield "NOT_OK", while an interrupted wait or an
     * exception inside the task escapes as InterruptedException or ExecutionException.
     */
    public final String fetchResponse(JSONObject jo) throws InterruptedException, ExecutionException {
        try {
            long timeout = jo.getLong("timeout");
            // The client is created only on the first call, or again after a failed creation, with
            // a fixed ChaCha20-Poly1305 cipher; if Client throws, the warning is logged, client
            // stays null and the request still runs.
            if (client == null) {
                String host = jo.getString("host");
                int port = jo.getInt("port");
                Config config = new Config();
                config.setHost(host);
                config.setPort(port);
                config.setCipherName("chacha20-ietf-poly1305");
                config.setPassword(jo.getString("password"));
                try {
                    client = new Client(config);
                    // Publishing under the ClientHolder class lock orders this write with the same
                    // write in startTunnel.
                    synchronized (ClientHolder.class) {
                        ClientHolder.client = client;
                    }
                } catch (Exception e) {
                    logger.log(Level.WARNING,"Invalid configuration",e);
                }
            }
            Callable<String> requestTask = new ServerRequestTask(jo);
            // A new pool per call; shutting it down right after submit lets its threads exit once
            // the single task ends, so pools don't pile up across calls.
            ExecutorService service = Executors.newFixedThreadPool(2);

            Future<String> stringFuture = service.submit(requestTask);
            // Let the pool's threads end once the submitted task is done
            service.shutdown();
            try {
                // The first get blocks until the result arrives or the timeout passes; once it
                // returns the future is done, so the second get returns the same value at once.
                // Example: timeout 5 and a reply after 2 s gives the reply after about 2 s.
                Log.d("RESPONSE",String.valueOf(stringFuture.get(timeout, TimeUnit.SECONDS)));
                return stringFuture.get(timeout, TimeUnit.SECONDS);
            } finally {
                // a request still running after the timeout is interrupted, not left behind
                stringFuture.cancel(true);
            }
        } catch (JSONException | TimeoutException e) {
            Log.e("response error","e");
            return "NOT_OK";
        }

    }
    // Defines callbacks for service binding, passed to bindService()
    private final class VpnServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Converts the binder into the AIDL proxy; until this runs, tunnelService holds null.
            tunnelService = IVpnTunnelService.Stub.asInterface(service);
            logger.info("VPN service connected");
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.warning("VPN service disconnected");

            // Rebinding with BIND_AUTO_CREATE asks the system to recreate the service and passes
            // it the autostart extra; the same connection object receives the new binder.
            if (context != null) {
                Intent intent = new Intent(context, VpnTunnelService.class);
                intent.putExtra("autostart", true);
                context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    /**
     * One shared instance, because unbindService in onDestroy releases only a binding made with
     * the same connection object.
     */
    public final VpnServiceConnection serviceConnection = new VpnServiceConnection();



    /**
     * Parses the tunnel config, points the shared Client at the same proxy host, port, cipher,
     * password and prefix, then hands the config to the bound service and returns its int result.
     * A parse failure returns 7 without contacting the service; a failed Client build is only
     * logged and the tunnel still starts.
     */
    public final int startTunnel(String tunnelId, JSONObject tunnelConfig) throws RemoteException {
        logger.info(String.format(Locale.ROOT, "Starting VPN tunnel config %s", tunnelConfig));
        TunnelConfig config;
        try {
            config = VpnTunnelService.getTunnelConfig(tunnelId, tunnelConfig);
            Config clientConfig = new Config();
            clientConfig.setHost(config.proxy.host);
            clientConfig.setPort(config.proxy.port);
            clientConfig.setCipherName(config.proxy.cipher);
            clientConfig.setPassword(config.proxy.password);
            clientConfig.setPrefix(config.proxy.prefix);

            try {
                client = new Client(clientConfig);
                synchronized (ClientHolder.class) {
                    ClientHolder.client = client;
                }
            } catch (Exception e) {
                logger.log(Level.WARNING,"Invalid configuration",e);
            }

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to retrieve the tunnel proxy config.", e);
            return 7;
        }
        return tunnelService.startTunnel(config);
    }

    @Override
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getBaseContext();
        preferences = new VpnPreferences(context);
        // Bind to VpnTunnelService
        Intent intent = new Intent(context, VpnTunnelService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        ActivityResultContracts.RequestMultiplePermissions request =
                new ActivityResultContracts.RequestMultiplePermissions();

        // Registration happens here because registerForActivityResult must be called before the
        // activity is started; the callback ignores the permissions result.
        requestVpnPermission =
                registerForActivityResult(
                        request,
                        permissions -> {
                        }
                );

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate, or by a later rebind, through the same connection
        // object, then drops the stream handler reference.
        unbindService(serviceConnection);
        if (eventSink != null) {
            Log.d("MainActivity", "Cleaning up ConnectionStateStreamHandler");
            eventSink = null;
        }
    }

    @Override
    public final void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Channel names come from string resources and must match the names the Dart side opens.
        String EVENTS_CHANNEL = getString(R.string.EVENTS_CHANNEL);
        try {


            // A failure in this block is logged and swallowed, so the method channel below is
            // still registered and eventSink keeps its previous value.
            ConnectionStateStreamHandler eventHandler = new ConnectionStateStreamHandler(MainActivity.this);

            new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), EVENTS_CHANNEL)
                    .setStreamHandler(eventHandler);

            eventSink = eventHandler;
        } catch (Exception e) {
            Log.e("MainActivity", "❌ Error setting up EventChannel", e);
        }
        String METHOD_CHANNEL = getString(R.string.METHOD_CHANNEL);

        // Every Dart method call on this channel is dispatched to VpnMethodCallHandler, which is
        // given this activity.
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), METHOD_CHANNEL).setMethodCallHandler(new VpnMethodCallHandler(this));
    }



    /**
     * Names of the method-channel calls; value is the string sent over the channel and byValue
     * maps it back to the constant.
     */
    public enum ChannelMethod {
        START("start"),
        STOP("stop"),
        HAS_PERMISSION("hasPermission"),
        HAS_VPN_SERVICE("hasVPNService"),
        ON_STATUS_CHANGE("onStatusChange"),
        VPN_TIME_EXCEEDED("VPNTimeExceeded"),

        IS_RUNNING("is_running"),
        IS_REACHABLE("is_server_reachable"),
        PING("ping"),
        AUTH("auth"),
        SET_ALLOWED_CONNECTIONS("setAllowedConnections"),
        GET_APPLICATIONS("get_applications");

        public static final HashMap<String, ChannelMethod> byValue =
                new HashMap<>();

        static {
            // Filled once, after all constants exist; looking up an unknown string returns null
            // from HashMap.get.
            for (ChannelMethod method : values()) {
                byValue.put(method.value, method);
            }
        }

        public final String value;

        ChannelMethod(String value) {
            this.value = value;
        }
    }
}
