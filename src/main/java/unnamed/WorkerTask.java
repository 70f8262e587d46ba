/*
 * Runnable that performs one of four actions picked by kind: finishing a background worker with a
 * result, delivering or storing an activity result, turning an IntentSender failure into a
 * canceled result, or passing a health event to a listener. The worker, int code and argument are
 * read according to kind. The three-argument constructor always selects kind 0.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class WorkerTask implements Runnable {
    public final int code;
    public final Object arg;
    public final int kind;
    public final Object worker;

    public WorkerTask(BackgroundWorker backgroundWorker, String arg, int code) {
        kind = 0;
        worker = backgroundWorker;
        this.arg = arg;
        this.code = code;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ResultCallback resultCallback = null;
        Object worker = this.worker;
        Object arg = this.arg;
        int code = this.code;
        switch (kind) {
            case 0:
                BackgroundWorker backgroundWorker = (BackgroundWorker) worker;
                String str = (String) arg;
                TimeoutTimer timeoutTimer = backgroundWorker.i;
                if (timeoutTimer != null) {
                    // compareAndSet lets only one caller disarm the timer, so the pending timeout
                    // runnable is removed at most once.
                    AtomicBoolean atomicBoolean = (AtomicBoolean) timeoutTimer.armed;
                    if (atomicBoolean.compareAndSet(true, false)) {
                        ((Handler) timeoutTimer.handler).removeCallbacks((TimeoutRunnable) timeoutTimer.timeoutRunnable);
                    }
                }
                // The result goes to Flutter only when a string is given and both f and h_2 are
                // set; on success, run returns here.
                if (str != null && backgroundWorker.f != null && backgroundWorker.h_2 != null) {
                    try {
                        FlutterApi flutterApi = backgroundWorker.f;
                        if (flutterApi != null) {
                            flutterApi.notifyResult(str, code, new WorkResultCallback(backgroundWorker, code, 3));
                            return;
                        }
                        Util.failUninitialized("flutterApi");
                        throw null;
                    } catch (Exception unused) {
                        backgroundWorker.a.getClass();
                        Map map = Collections.unmodifiableMap(backgroundWorker.e.data.values);
                        map.getClass();
                        DataMaps.check(map);
                    }
                }
                BackgroundWorker.d(backgroundWorker, null, code, 2);
                return;

            case 1:
                ResultRegistryImpl resultRegistryImpl = (ResultRegistryImpl) worker;
                Object result = ((ContractOptions) arg).value;
                // Codes with no registered key are dropped.
                String key = (String) resultRegistryImpl.codeToKey.get(code);
                if (key != null) {
                    ResultEntry resultEntry = (ResultEntry) resultRegistryImpl.keyToEntry.get(key);
                    if (resultEntry != null) {
                        resultCallback = resultEntry.callback;
                    }
                    // Without a callback, the result is kept in storedResults under its key, and
                    // the key leaves pendingCallbacks.
                    if (resultCallback == null) {
                        resultRegistryImpl.pendingCallbacks.remove(key);
                        resultRegistryImpl.storedResults.put(key, result);
                        return;
                    }
                    // With a callback, the result is delivered only if the key was in
                    // launchedKeys. Removing the key there means a repeat result is not delivered
                    // unless the key is added again.
                    if (resultRegistryImpl.launchedKeys.remove(key)) {
                        resultCallback.onResult(result);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ResultRegistryImpl resultRegistryImpl2 = (ResultRegistryImpl) worker;
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException) arg;
                // The IntentSender failure becomes a RESULT_CANCELED result, with the exception in
                // an extra.
                resultRegistryImpl2.dispatchResult(code, Activity.RESULT_CANCELED,
                        new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception));
                return;
            default:
                // Passes the code and the argument straight to the holder's listener as a health
                // event.
                ResultListenerHolder resultListenerHolder = (ResultListenerHolder) worker;
                ((HealthEventListener) resultListenerHolder.listener).onHealthEvent(code, arg);
                return;
        }
    }

    public WorkerTask(Object worker, int code, Object arg, int kind) {
        this.kind = kind;
        this.worker = worker;
        this.code = code;
        this.arg = arg;
    }
}
