package unnamed;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import dev.fluttercommunity.workmanager.BackgroundWorker;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runnable for several jobs chosen by kind. The BackgroundWorker constructor always uses kind 0;
 * other kinds come from the four-argument constructor.
 */
public final class WorkerTask implements Runnable {
    public final int code;
    public final Object arg;
    public final int kind;
    public final Object worker;

    public WorkerTask(BackgroundWorker backgroundWorker, String str, int i) {
        kind = 0;
        worker = backgroundWorker;
        arg = str;
        code = i;
    }

    @Override // java.lang.Runnable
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
                int i = code;
                // The timeout is disarmed first. compareAndSet lets only one caller remove the
                // pending timeout callback.
                TimeoutTimer timeoutTimer = backgroundWorker.i;
                if (timeoutTimer != null) {
                    AtomicBoolean atomicBoolean = (AtomicBoolean) timeoutTimer.armed;
                    if (atomicBoolean.compareAndSet(true, false)) {
                        ((Handler) timeoutTimer.handler).removeCallbacks((TimeoutRunnable) timeoutTimer.timeoutRunnable);
                    }
                }
                // Results go to Flutter only when str is non-null and both fields are set.
                // Otherwise, or if the call throws, control falls through to BackgroundWorker.d.
                if (str != null && backgroundWorker.f != null && backgroundWorker.h_2 != null) {
                    try {
                        FlutterApi flutterApi = backgroundWorker.f;
                        if (flutterApi != null) {
                            // The return skips the fallback below on success.
                            flutterApi.notifyResult(str, i, new WorkResultCallback(backgroundWorker, i, 3));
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
                BackgroundWorker.d(backgroundWorker, null, i, 2);
                return;

            case 1:
                ResultRegistryImpl resultRegistryImpl = (ResultRegistryImpl) worker;
                int i2 = code;
                Object obj = ((ContractOptions) arg).value;
                // An unknown request code has no key and is ignored.
                String str2 = (String) resultRegistryImpl.codeToKey.get(i2);
                if (str2 != null) {
                    ResultEntry resultEntry = (ResultEntry) resultRegistryImpl.keyToEntry.get(str2);
                    if (resultEntry != null) {
                        resultCallback = resultEntry.callback;
                    }
                    // With no live callback, the pending entry is dropped and the result is stored
                    // under its key.
                    if (resultCallback == null) {
                        resultRegistryImpl.pendingCallbacks.remove(str2);
                        resultRegistryImpl.storedResults.put(str2, obj);
                        return;
                    }
                    ResultCallback resultCallback2 = resultCallback;
                    // Delivery requires the key still to be marked launched; removing it means at
                    // most one delivery per launch.
                    if (resultRegistryImpl.launchedKeys.remove(str2)) {
                        resultCallback2.onResult(obj);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ResultRegistryImpl resultRegistryImpl2 = (ResultRegistryImpl) worker;
                int i3 = code;
                IntentSender.SendIntentException exception = (IntentSender.SendIntentException) arg;
                // The IntentSender failure becomes result code 0 (RESULT_CANCELED), with the
                // exception in an extra.
                resultRegistryImpl2.dispatchResult(i3, 0,
                        new Intent().setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra("androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION", exception));
                return;
            default:
                ResultListenerHolder resultListenerHolder = (ResultListenerHolder) worker;
                int i4 = code;
                Object obj2 = arg;
                ((HealthEventListener) resultListenerHolder.listener).onHealthEvent(i4, obj2);
                return;
        }
    }

    /**
     * Argument order is owner, code, argument, kind.
     */
    public WorkerTask(Object obj, int i, Object obj2, int i2) {
        this.kind = i2;
        this.worker = obj;
        this.code = i;
        this.arg = obj2;
    }
}
