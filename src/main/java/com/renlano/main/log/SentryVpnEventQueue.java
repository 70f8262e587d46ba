/*
 * Keeps VPN Sentry events as JSON files in a directory under the app's files dir and later hands
 * them to SentryErrorReporter.deliverQueuedEvent. enqueue writes each event under a temporary name
 * and renames it into place, caps the queue size, then wakes the listeners, and attach stores the
 * application context and starts the same machinery. Every trigger (network callback, package
 * broadcast, file observer, retry timer) goes through scheduleFlush, which posts on the main
 * looper and runs the flush on one daemon thread. A flush needs an upload path and events at least
 * two seconds old, and it claims each file by renaming it before sending. The context and the
 * listener flag are guarded by one lock.
 */
package com.renlano.main.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.ConnectivityManager.NetworkCallback;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import unnamed.CompatReceiverRegistry;
import unnamed.FileModifiedTimeKey;
import unnamed.UploadPolicy;

/** Disk queue for VPN Sentry events, shared across processes and flushed once an upload path is available. */
final class SentryVpnEventQueue {

    private static final String TAG = "SentryVpnEventQueue";
    private static final String DIR_NAME = "sentry_vpn_queue";
    static final String FLUSH_ACTION = "com.renlano.main.SENTRY_VPN_QUEUE_FLUSH";
    /**
     * Minimum age an event must reach before flushLocked sends it, and the usual delay after a new
     * event or file change.
     */
    private static final long MIN_HOLD_MS = 2_000L;
    /**
     * Delay before trying again when there is no upload path, a send failed, or files are still
     * queued.
     */
    private static final long RETRY_MS = 10_000L;
    /**
     * trimLocked keeps at most MAX_FILES - 1 existing files before a write, so the queue holds at
     * most MAX_FILES events after it.
     */
    private static final int MAX_FILES = 20;

    /**
     * All flush scheduling and the network callback run on this main-looper handler.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread means flushes run one after another. It is a daemon thread, so it does not
     * keep the process alive.
     */
    private static final ExecutorService deliverExecutor =
            Executors.newSingleThreadExecutor(SentryVpnEventQueue::newDaemonThread);

    private static final Object lock = new Object();
    /**
     * Set while a flush runs. A second flushIfReady that finds it set reschedules itself instead
     * of reading the same files.
     */
    private static final AtomicBoolean delivering = new AtomicBoolean(false);
    // Posted on the main handler; the flush itself runs on the queue thread.
    private static final Runnable flushRunnable = SentryVpnEventQueue::runFlushAsync;

    /**
     * Application context used by flushes. attach always overwrites it, while enqueue sets it only
     * when it is still null.
     */
    private static Context app;
    private static boolean listenersRegistered;
    private static FileObserver fileObserver;
    private static BroadcastReceiver flushReceiver;

    private SentryVpnEventQueue() {
    }

    private static Thread newDaemonThread(Runnable runnable) {
        Thread thread = new Thread(runnable, "SentryVpnQueue");
        thread.setDaemon(true);
        return thread;
    }

    private static void runFlushAsync() {
        deliverExecutor.execute(SentryVpnEventQueue::flushIfReady);
    }

    /**
     * Prefers the application context, so a short-lived context is not held in the static field.
     * It then waits MIN_HOLD_MS before the first flush.
     */
    public static void attach(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        synchronized (lock) {
            app = context;
        }
        registerListeners(context);
        scheduleFlush(MIN_HOLD_MS);
    }

    /**
     * Files are written to disk before anything is sent, so events survive until a later flush in
     * this process or another one delivers them.
     */
    public static void enqueue(Context context, JSONObject event) {
        context = resolveContext(context);
        if (context == null) {
            Log.w(TAG, "No context; dropping deferred VPN Sentry event");
            return;
        }

        synchronized (lock) {
            if (app == null) {
                app = context;
            }
        }

        File file;
        try {
            // An existing enqueuedAt is kept, so the hold in flushLocked counts from the first
            // time the event was queued.
            if (!event.has("enqueuedAt")) {
                event.put("enqueuedAt", System.currentTimeMillis());
            }

            File dir = queueDir(context);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.w(TAG, "Failed to create VPN Sentry queue dir");
                return;
            }

            // Trimming happens before the write, so the new event is never the file removed.
            trimLocked(dir);

            // The UUID keeps names unique even when two events are written in the same
            // millisecond.
            String fileName = "vpn-err-" + System.currentTimeMillis() + "-"
                    + UUID.randomUUID() + ".json";
            file = new File(dir, fileName);

            // The .tmp suffix keeps the half-written file out of every .json filter and away from
            // the observer until the rename.
            File tmpFile = new File(dir, fileName + ".tmp");
            byte[] data = event.toString().getBytes(StandardCharsets.UTF_8);
            try (FileOutputStream out = new FileOutputStream(tmpFile)) {
                out.write(data);
                out.flush();
            }

            // If the rename fails but the target exists, the event counts as committed and only
            // the temp file is removed.
            if (!tmpFile.renameTo(file)) {
                if (!file.exists()) {
                    Log.w(TAG, "Failed to commit queued VPN Sentry event");
                    //noinspection ResultOfMethodCallIgnored
                    tmpFile.delete();
                    return;
                }
                //noinspection ResultOfMethodCallIgnored
                tmpFile.delete();
            }
            Log.i(TAG, "Queued VPN Sentry event " + file.getName());
        } catch (Exception e) {
            Log.w(TAG, "Failed to queue VPN Sentry event", e);
            return;
        }

        registerListeners(context);
        notifyOtherProcess(context);
        // With an upload path the queue flushes after the normal hold. Without one it waits
        // RETRY_MS, because flushLocked would only reschedule.
        scheduleFlush(UploadPolicy.hasUploadPath(context) ? MIN_HOLD_MS : RETRY_MS);
    }

    /**
     * Entry point on the worker thread. If another flush is running, it tries again after one
     * second.
     */
    private static void flushIfReady() {
        if (!delivering.compareAndSet(false, true)) {
            scheduleFlush(1_000L);
            return;
        }
        try {
            flushLocked();
        } finally {
            delivering.set(false);
        }
    }

    private static void flushLocked() {
        Context context;
        synchronized (lock) {
            context = app;
        }
        if (context == null) {
            return;
        }

        File dir = queueDir(context);
        // Only .json names are listed, so .tmp files still being written and .sending files
        // already claimed are skipped.
        File[] files = dir.listFiles((parent, name) -> name.endsWith(".json"));
        if (files == null || files.length == 0) {
            return;
        }

        if (!UploadPolicy.hasUploadPath(context)) {
            Log.i(TAG, "VPN Sentry queue waiting for upload path (" + files.length + " event(s))");
            scheduleFlush(RETRY_MS);
            return;
        }

        long now = System.currentTimeMillis();
        // Oldest modification time first, so events go out roughly in the order they were queued.
        Arrays.sort(files, Comparator.comparingLong(new FileModifiedTimeKey()));

        // Holds the longest remaining hold seen. For example, an event queued 500 ms ago gives
        // 2000 - 500 = 1500, so the next flush runs in 1.5 s.
        long minDelay = 0L;
        for (File file : files) {
            JSONObject event = readJson(file);
            if (event == null) {
                // An unreadable or empty file is deleted rather than retried.
                if (!file.delete()) {
                    Log.w(TAG, "Failed to delete unreadable queue file " + file.getName());
                }
                continue;
            }

            // Falls back to the file's modification time when the JSON has no enqueuedAt.
            long enqueuedAt = event.optLong("enqueuedAt", file.lastModified());
            long remaining = MIN_HOLD_MS - (now - enqueuedAt);
            if (remaining > 0) {
                minDelay = Math.max(minDelay, remaining);
                continue;
            }

            // Renaming claims the file before sending; it is restored if sending fails.
            File inProgress = new File(file.getAbsolutePath() + ".sending");
            // A failed rename means the file is gone or was claimed elsewhere, so it is skipped
            // without retrying.
            if (!file.renameTo(inProgress)) {
                continue;
            }

            try {
                SentryErrorReporter.deliverQueuedEvent(context, event);
                if (!inProgress.delete()) {
                    inProgress.deleteOnExit();
                }
            } catch (Exception e) {
                Log.w(TAG, "Failed to deliver queued VPN Sentry event", e);
                // On a failed send the claim is undone and this pass stops, so later files wait
                // for the retry and keep their order.
                if (!inProgress.renameTo(file)) {
                    Log.w(TAG, "Could not restore queue file after failed send");
                }
                scheduleFlush(RETRY_MS);
                return;
            }
        }

        if (minDelay > 0) {
            scheduleFlush(minDelay);
            return;
        }

        // A second listing catches files added during this pass or restored from a claim, and
        // keeps the queue polling until it is empty.
        File[] remaining = dir.listFiles((parent, name) -> name.endsWith(".json"));
        if (remaining != null && remaining.length > 0) {
            scheduleFlush(RETRY_MS);
        }
    }

    /**
     * The broadcast is limited to this package, so it reaches only receivers in this app's
     * processes, including the caller's own.
     */
    private static void notifyOtherProcess(Context context) {
        try {
            Intent intent = new Intent(FLUSH_ACTION);
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Log.w(TAG, "Failed to broadcast Sentry queue flush", e);
        }
    }

    private static File queueDir(Context context) {
        return new File(context.getFilesDir(), DIR_NAME);
    }

    /**
     * Reads up to 512,000 bytes. An empty file, bad JSON or an I/O error all return null, which
     * makes flushLocked delete the file.
     */
    private static JSONObject readJson(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) Math.min(file.length(), 512_000L)];
            int len = in.read(data);
            if (len <= 0) {
                return null;
            }
            return new JSONObject(new String(data, 0, len, StandardCharsets.UTF_8));
        } catch (Exception e) {
            Log.w(TAG, "Failed to read queued VPN Sentry event", e);
            return null;
        }
    }

    /**
     * A matching broadcast triggers an immediate flush. If registration fails, the field is
     * cleared and queued events wait for the other triggers.
     */
    private static void registerFlushReceiver(Context context) {
        flushReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (intent != null && FLUSH_ACTION.equals(intent.getAction())) {
                    scheduleFlush(0L);
                }
            }
        };
        IntentFilter filter = new IntentFilter(FLUSH_ACTION);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                CompatReceiverRegistry.registerReceiver(context, flushReceiver, filter);
            } else {
                context.registerReceiver(flushReceiver, filter);
            }
        } catch (Exception e) {
            Log.w(TAG, "Failed to register Sentry queue flush receiver", e);
            flushReceiver = null;
        }
    }

    /**
     * Runs once per process. The flag is set after the attempts even when one of them logged a
     * failure.
     */
    private static void registerListeners(Context context) {
        synchronized (lock) {
            if (listenersRegistered) {
                return;
            }

            // The directory must exist before startFileObserver, because the observer watches this
            // path.
            File dir = queueDir(context);
            if (!dir.exists() && !dir.mkdirs()) {
                Log.w(TAG, "Failed to create queue dir for listeners");
            }

            registerNetworkCallback(context);
            registerFlushReceiver(context);
            startFileObserver(dir);
            listenersRegistered = true;
        }
    }

    /**
     * A new or changed default network flushes at once, and a lost one waits MIN_HOLD_MS.
     * Callbacks run on the main handler.
     */
    private static void registerNetworkCallback(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        NetworkCallback callback = new NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                scheduleFlush(0L);
            }

            @Override
            public void onLost(Network network) {
                scheduleFlush(MIN_HOLD_MS);
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                scheduleFlush(0L);
            }
        };
        try {
            cm.registerDefaultNetworkCallback(callback, handler);
        } catch (Exception e) {
            Log.w(TAG, "Failed to watch default network for Sentry flush", e);
        }
    }

    /**
     * With a null argument this falls back to the stored app context, which may itself be null.
     */
    private static Context resolveContext(Context context) {
        if (context != null) {
            Context applicationContext = context.getApplicationContext();
            return applicationContext != null ? applicationContext : context;
        }
        synchronized (lock) {
            return app;
        }
    }

    /**
     * Removing the pending post means the last call sets the time. For example,
     * scheduleFlush(10000) followed by scheduleFlush(0) runs now, but the reverse order runs after
     * 10 s. Negative delays become 0.
     */
    public static void scheduleFlush(long delayMs) {
        handler.removeCallbacks(flushRunnable);
        handler.postDelayed(flushRunnable, Math.max(0, delayMs));
    }

    private static void startFileObserver(File dir) {
        try {
            // MOVED_TO catches the .tmp-to-.json rename in enqueue and a restored claim.
            // CLOSE_WRITE and CREATE catch files written straight under a .json name.
            int mask = FileObserver.CREATE | FileObserver.MOVED_TO | FileObserver.CLOSE_WRITE;
            // Stored in a static field so the observer stays referenced while it watches.
            fileObserver = new FileObserver(dir.getAbsolutePath(), mask) {
                @Override
                public void onEvent(int event, String path) {
                    if (path != null && path.endsWith(".json")) {
                        scheduleFlush(MIN_HOLD_MS);
                    }
                }
            };
            fileObserver.startWatching();
        } catch (Exception e) {
            Log.w(TAG, "Failed to watch Sentry queue directory", e);
            fileObserver = null;
        }
    }

    /**
     * Deletes the oldest files so that MAX_FILES - 1 remain. For example, 20 files gives 20 - 19 =
     * 1 deletion and 25 gives 6, while 19 or fewer returns at once.
     */
    private static void trimLocked(File dir) {
        File[] files = dir.listFiles((file, name) -> name.endsWith(".json"));
        if (files == null || files.length < MAX_FILES) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(new FileModifiedTimeKey()));
        int toDelete = files.length - (MAX_FILES - 1);
        for (int i = 0; i < toDelete && i < files.length; i++) {
            if (!files[i].delete()) {
                Log.w(TAG, "Failed to trim old queue file " + files[i].getName());
            }
        }
    }
}
