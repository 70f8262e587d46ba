/*
 * Packs many small deferred actions into one Runnable type. The constructor stores an int kind and
 * two untyped arguments, and run() switches on kind, casts both arguments to the types that case
 * expects, and performs one action. Kinds 0 to 20 each have a case; any other value goes to the
 * default, which hands the arguments to ReplayExecutorService.f. Case 0 starts a Flutter
 * background worker, and cases 2 and 9 work against the WorkManager database. Most other cases
 * forward to a single call. Each kind must be paired with matching argument types, or the cast
 * throws ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.RemoteException;
import android.os.Trace;
import android.util.Log;

import androidx.work.impl.WorkDatabase;
import androidx.work.impl.WorkDatabase_Impl;

import com.renlano.main.MainActivity;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import io.flutter.view.FlutterCallbackInformation;
import io.sentry.Breadcrumb;
import io.sentry.ILogger;
import io.sentry.SpanContext;
import io.sentry.android.core.anr.AnrProfileManager;
import io.sentry.android.core.anr.AnrProfilingIntegration;
import io.sentry.android.core.internal.util.SentryFrameMetricsCollector;
import io.sentry.android.ndk.NdkScopeObserver;
import io.sentry.android.replay.ReplayIntegration;
import io.sentry.android.replay.capture.BaseCaptureStrategy;
import io.sentry.android.replay.capture.BufferCaptureStrategy;
import io.sentry.android.replay.util.ReplayExecutorService;
import io.sentry.protocol.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

// Runnable wrapper that stores a dispatch kind and two arguments; execution is decided by kind
public final class DispatchRunnable implements Runnable {

    /**
     * Selects the branch of run(). It is final, so one instance always performs the same action
     * however often it is run.
     */
    public final int kind;
    public final Object arg1;
    public final Object arg2;

    /**
     * Argument order is (arg1, kind, arg2), not kind first. The types required for arg1 and arg2
     * depend on kind; for example, kind 12 needs a Runnable and then a c60.
     */
    public DispatchRunnable(Object arg1, int kind, Object arg2) {
        this.kind = kind;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Although written first, default only matches kinds without a case, such as 21 or -1.
            // For those, arg1 must be a Runnable and arg2 a ReplayExecutorService.
            default: {
                ReplayExecutorService.f((Runnable) arg1, (ReplayExecutorService) arg2);
                return;
            }
            case 0: {
                // Background worker start: create the engine, run the Dart callback dispatcher, arm a timeout
                // and report the initialized background channel
                final BackgroundWorker worker = (BackgroundWorker) arg1;
                ij payload = (ij) arg2;

                // A fresh fi engine replaces any earlier one on the worker, and the steps below
                // read it back from worker.h_2 rather than from a local.
                worker.h_2 = new fi(worker.a, null, new mz(), true, false);
                fi engine = worker.h_2;
                if (engine != null) {
                    // Looks up the plugin registered under the wj0 class in the engine's plugin
                    // map. When found, worker and plugin are linked both ways so each can reach
                    // the other.
                    jj plugin = (jj) ((HashMap) engine.d.b).get(wj0.class);
                    wj0 typed = (plugin instanceof wj0) ? (wj0) plugin : null;
                    if (typed != null) {
                        worker.j = typed;
                        typed.j = worker;
                    }
                }

                // Read shared preferences for callback dispatcher handle
                Context ctx = worker.a;
                // getClass() is called only so a null context throws NullPointerException here,
                // before preferences are read.
                ctx.getClass();
                SharedPreferences prefs = ctx.getSharedPreferences("flutter_workmanager_plugin", Context.MODE_PRIVATE);
                // -1 is the value used when no dispatcher handle was stored under this key.
                long callbackDispatcherHandle = prefs.getLong("dev.fluttercommunity.workmanager.CALLBACK_DISPATCHER_HANDLE_KEY", -1L);

                FlutterCallbackInformation info = FlutterCallbackInformation.lookupCallbackInformation(callbackDispatcherHandle);
                // Without callback information the Dart side cannot start. The worker's v4
                // callback, if set, receives an ns, and the case returns before any engine setup
                // or timeout.
                if (info == null) {
                    new IllegalStateException("Failed to resolve Dart callback for handle " + callbackDispatcherHandle);
                    worker.a.getClass();
                    v4 callback = worker.k;
                    if (callback != null) {
                        callback.a(new ns());
                    }
                    return;
                }

                // The same early exit is taken when the worker's input data holds no value for the
                // Dart task key.
                if (worker.e.b.a("dev.fluttercommunity.workmanager.DART_TASK") == null) {
                    new IllegalStateException("Dart task is null");
                    worker.a.getClass();
                    v4 callback = worker.k;
                    if (callback != null) {
                        callback.a(new ns());
                    }
                    return;
                }

                // The bundle path comes from the payload and is used both in the u1 holder and in
                // the runBundleAndSnapshotFromLibrary call.
                String appBundlePath = (String) payload.e.g;
                Map inputMap = Collections.unmodifiableMap(worker.e.b.a);
                inputMap.getClass();
                bk0.h(inputMap);

                worker.a.getClass();

                fi engine2 = worker.h_2;
                if (engine2 != null) {
                    // flutterApi wraps the executor's j, which requireNonNull demands be non-null.
                    // It is set before Dart runs so the channel call below can use it.
                    worker.f = new rj0(Objects.requireNonNull(engine2.c.j));
                    xa dartExecutor = engine2.c;
                    AssetManager am = worker.a.getAssets();
                    u1 args = new u1(am, appBundlePath, info);
                    // The k flag stops the same executor from being started twice. A second
                    // attempt only logs a warning, yet the timeout is still armed and the init
                    // message still sent.
                    if (dartExecutor.k) {
                        Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.");
                    } else {
                        // Trace.endSection runs on both the normal and the exception path, pairing
                        // with this call.
                        sc0.i("DartExecutor#executeDartCallback");
                        try {
                            args.toString();
                            dartExecutor.f.runBundleAndSnapshotFromLibrary(appBundlePath, info.callbackName, info.callbackLibraryPath, am, null, dartExecutor.h);
                            // k is set only after the run returns, so a throwing run leaves the
                            // executor marked as not running.
                            dartExecutor.k = true;
                        } catch (Throwable e) {
                            // If ending the trace section also fails, that failure is attached as
                            // suppressed, so the original exception is the one rethrown.
                            try {
                                Trace.endSection();
                            } catch (Throwable suppressed) {
                                e.addSuppressed(suppressed);
                            }
                            throw e;
                        }
                        Trace.endSection();
                    }

                    // Arm a 30 s timeout
                    Handler handler = worker.g;
                    // c3 with tag 0 is the task the timeout fires. r0 bundles the handler, that
                    // task, an armed flag and the f3 that is actually posted.
                    c3 timeoutTask = new c3(0, worker);
                    handler.getClass();
                    r0 timeoutWrapper = new r0();
                    timeoutWrapper.a = handler;
                    timeoutWrapper.b = timeoutTask;
                    timeoutWrapper.c = new AtomicBoolean(false);
                    timeoutWrapper.d = new f3(3, timeoutWrapper);
                    worker.i = timeoutWrapper;
                    AtomicBoolean armed = (AtomicBoolean) timeoutWrapper.c;
                    // compareAndSet makes the delayed post happen at most once per wrapper; 30000
                    // ms is 30 seconds.
                    if (armed.compareAndSet(false, true)) {
                        handler.postDelayed((f3) timeoutWrapper.d, 30000L);
                    }

                    // Report that the background channel has been initialized
                    rj0 flutterApi = worker.f;
                    // jp.H receives the missing field's name; if it returns, throw null raises
                    // NullPointerException, so flutterApi is non-null past this point.
                    if (flutterApi == null) {
                        jp.H("flutterApi");
                        throw null;
                    }
                    d3 onInit = new d3(timeoutWrapper, 0, worker);
                    String suffix = flutterApi.b;
                    String baseName = "dev.flutter.pigeon.workmanager_platform_interface.WorkmanagerFlutterApi.backgroundChannelInitialized";
                    // For example, an empty suffix yields the base name alone, while suffix "w1"
                    // yields the base name followed by ".w1".
                    String channelName = suffix.length() > 0 ? baseName + "." + suffix : baseName;
                    z3 messenger = flutterApi.a;
                    xu codec = (xu) rj0.c.getValue();
                    // Sends a null message on that channel. The reply is routed to b3, which
                    // carries onInit (holding the timeout wrapper and worker) and the channel
                    // name.
                    new r0(messenger, channelName, codec, null).p(null, new b3(onInit, 3, channelName));
                }
                return;
            }
            case 1: {
                fi0 self = (fi0) arg1;
                // The UUID's string form goes to jp.g with the fi0, the same call case 2 makes for
                // each listed id.
                String id = ((UUID) arg2).toString();
                id.getClass();
                jp.g(self, id);
                return;
            }
            case 2: {
                // Handle every listed id, then store the time under last_cancel_all_time_ms
                WorkDatabase database = (WorkDatabase) arg1;
                fi0 self = (fi0) arg2;
                // The result is cast to a list of strings. An empty list handles no ids, but the
                // timestamp below is still written.
                List<String> ids = (List<String>) bk0.B(
                        database.x().a, true, false,
                        new t9(15));
                for (String id : ids) {
                    jp.g(self, id);
                }
                self.b.d.getClass();
                // Wall-clock milliseconds since the epoch, stored through the t() DAO as an a00
                // record.
                Long nowMs = System.currentTimeMillis();
                a00 record = new a00("last_cancel_all_time_ms", nowMs);
                database.t().b(record);
                return;
            }
            case 3: {
                // Forwards an fl and an mx to u7's static back-invoker method.
                u7._access$addObserverForBackInvoker((fl) arg1, (mx) arg2);
                return;
            }
            case 4: {
                i8 self = (i8) arg1;
                ArrayList list = (ArrayList) arg2;
                // Hands the whole ArrayList to self.b.a in one call.
                self.b.a(list);
                return;
            }
            case 5: {
                // Send each consumer either a c9 with the matched value or b9.a
                Iterable<l3> consumers = (List<l3>) arg1;
                m8 event = (m8) arg2;
                // arg1 must be a List of l3. An empty list sends nothing, and each consumer gets
                // exactly one packet.
                for (l3 consumer : consumers) {
                    boolean matches = consumer.a.e(event.e);
                    d9 packet = matches ? new c9(consumer.a.d()) : b9.a;
                    consumer.b.i(packet);
                }
                return;
            }
            case 6: {
                // Cases 6 and 7 forward to MainActivity's static handlers. Case 7 takes the lv
                // first and the RemoteException second.
                MainActivity.handleFlagResult((AtomicBoolean) arg1, (lv) arg2);
                return;
            }
            case 7: {
                MainActivity.handleRemoteException((lv) arg1, (RemoteException) arg2);
                return;
            }
            case 8: {
                // Notify all registered observers while holding the lock
                v00 self = (v00) arg1;
                ai0 state = (ai0) arg2;
                // Observers are called inside the lock on self.k, so other code that locks on
                // self.k waits until every observer has received the state with false.
                synchronized (self.k) {
                    for (of observer : (ArrayList<of>) self.j) {
                        observer.d(state, false);
                    }
                }
                return;
            }
            case 9: {
                // Observe the work tables for the given id through a mediator and attach a permanent observer
                fi0 self = (fi0) arg1;
                String uuid = (String) arg2;

                zi0 workDao = self.c.x();
                workDao.getClass();
                qp tracker = workDao.a.g();
                // These four tables define what the wi0 query watches, and tracker.b.g receives
                // the same array.
                String[] tableNames = {"WorkTag", "WorkProgress", "workspec", "workname"};
                wi0 query = new wi0(uuid, workDao, 1);
                tracker.b.g(tableNames);
                u1 container = tracker.g;
                container.getClass();
                WorkDatabase_Impl databaseImpl = (WorkDatabase_Impl) container.g;
                // j30 joins the database, the container, the table names and the query into the
                // observed source.
                j30 source = new j30(databaseImpl, container, tableNames, query);

                bm onQuery = ti0.A;
                r0 outerScope = self.d;
                Object sync = new Object();
                qu core = new qu();
                a40 map = new a40();
                core.l = map;
                // us ties the outer scope self.d, a new lock object, ti0.A and the qu core
                // together. pu then adapts source events to that listener.
                us listener = new us(outerScope, sync, onQuery, core);
                pu adapter = new pu(source, listener);

                // Add the source unless it is already present
                x30 previous = map.a(source);
                Object existing;
                if (previous != null) {
                    existing = previous.g;
                } else {
                    x30 next = new x30(source, adapter);
                    map.i++;
                    x30 tail = map.g;
                    if (tail == null) {
                        map.f = next;
                        map.g = next;
                    } else {
                        // Appending keeps links both ways: tail.h points forward to the new node
                        // and next.i points back to the old tail.
                        tail.h = next;
                        next.i = tail;
                        map.g = next;
                    }
                    existing = null;
                }
                pu currentAdapter = (pu) existing;
                // An existing entry paired with another listener is only reported. A new entry, or
                // one with the same listener, continues registration.
                if (currentAdapter != null && currentAdapter.b != listener) {
                    io.sentry.h.c("This source was already added with the different observer");
                } else {
                    // The source is observed immediately only when core.c is above zero. With c at
                    // 0, no observer is placed on the source here.
                    if (currentAdapter == null && core.c > 0) {
                        ts.a("observeForever");
                        ss wrapper = new ss(source, adapter);
                        a40 observerMap = source.b;
                        x30 prev = observerMap.a(adapter);
                        Object existingWrapper;
                        if (prev != null) {
                            existingWrapper = prev.g;
                        } else {
                            x30 next = new x30(adapter, wrapper);
                            observerMap.i++;
                            x30 tail = observerMap.g;
                            if (tail == null) {
                                observerMap.f = next;
                                observerMap.g = next;
                            } else {
                                tail.h = next;
                                next.i = tail;
                                observerMap.g = next;
                            }
                            existingWrapper = null;
                        }
                        // a(true) runs only when the adapter was not already in the source's map,
                        // so a repeat does not activate a second wrapper.
                        if (existingWrapper == null) {
                            wrapper.a(true);
                        }
                    }
                    // The last observer, a g10 around an rd built from the uuid and tag 4, is
                    // registered on the core through the same append pattern.
                    rd cb = new rd(uuid, 4);
                    g10 observer = new g10(cb);
                    ts.a("observeForever");
                    ss coreWrapper = new ss(core, observer);
                    a40 coreMap = core.b;
                    x30 prevH = coreMap.a(observer);
                    Object existingCoreWrapper = null;
                    if (prevH != null) {
                        existingCoreWrapper = prevH.g;
                    } else {
                        x30 next = new x30(observer, coreWrapper);
                        coreMap.i++;
                        x30 tail = coreMap.g;
                        if (tail == null) {
                            coreMap.f = next;
                            coreMap.g = next;
                        } else {
                            tail.h = next;
                            next.i = tail;
                            coreMap.g = next;
                        }
                    }
                    // As above, the core wrapper is activated only on first registration of this
                    // observer.
                    if (existingCoreWrapper == null) {
                        coreWrapper.a(true);
                    }
                }
                return;
            }
            case 10: {
                b2 ph = (b2) arg1;
                Typeface tf = (Typeface) arg2;
                // Passes the loaded Typeface to the b2 holder's c method.
                ph.c(tf);
                return;
            }
            case 11: {
                r0 holder = (r0) arg1;
                h90 msg = (h90) arg2;
                ii0 channel = (ii0) holder.b;
                // holder.b must hold an ii0 or the cast fails.
                channel.e(msg, 3);
                return;
            }
            case 12: {
                // Run the task, then always signal completion
                Runnable task = (Runnable) arg1;
                // arg2 must be a c60. Its a() runs even when task.run throws, and the exception
                // still propagates after it.
                c60 lock = (c60) arg2;
                try {
                    task.run();
                } finally {
                    lock.a();
                }
                return;
            }
            case 13: {
                // Cases 13 to 20 unpack Sentry types and call a static method on the owning class.
                // Argument order follows each method; for example, case 20 passes the File before
                // the strategy.
                AnrProfilingIntegration self = (AnrProfilingIntegration) arg1;
                AnrProfileManager profileManager = (AnrProfileManager) arg2;
                AnrProfilingIntegration.i(self, profileManager);
                return;
            }
            case 14: {
                SentryFrameMetricsCollector self = (SentryFrameMetricsCollector) arg1;
                ILogger logger = (ILogger) arg2;
                SentryFrameMetricsCollector.e(self, logger);
                return;
            }
            case 15: {
                NdkScopeObserver self = (NdkScopeObserver) arg1;
                SpanContext ctx = (SpanContext) arg2;
                NdkScopeObserver.f(self, ctx);
                return;
            }
            case 16: {
                NdkScopeObserver self = (NdkScopeObserver) arg1;
                Breadcrumb bc = (Breadcrumb) arg2;
                NdkScopeObserver.e(self, bc);
                return;
            }
            case 17: {
                NdkScopeObserver self = (NdkScopeObserver) arg1;
                User user = (User) arg2;
                NdkScopeObserver.b(self, user);
                return;
            }
            case 18: {
                ReplayIntegration self = (ReplayIntegration) arg1;
                CountDownLatch latch = (CountDownLatch) arg2;
                ReplayIntegration.n(self, latch);
                return;
            }
            case 19: {
                BaseCaptureStrategy self = (BaseCaptureStrategy) arg1;
                Date now = (Date) arg2;
                BaseCaptureStrategy.a(self, now);
                return;
            }
            case 20: {
                File outFile = (File) arg1;
                BufferCaptureStrategy self = (BufferCaptureStrategy) arg2;
                BufferCaptureStrategy.d(outFile, self);
                return;
            }
        }
    }
}
