/*
 * Ties one key's result callback to a ResultRegistry across lifecycle events. ON_START registers
 * an ObserverHolder for the key and hands over any result already waiting, ON_STOP removes that
 * holder, and ON_DESTROY unregisters the key. A waiting result can come from the registry's
 * pendingResults map, or from a saved entry in its pending Bundle that the restorer converts.
 */
package unnamed;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RestorableStateObserver implements LifecycleListener {
    public final String key;
    public final ResultRegistry registry;
    public final ResultCallback callback;
    public final RestorerFactory restorer;

    public RestorableStateObserver(final ResultRegistry registry, final String key, final ResultCallback callback, final RestorerFactory restorer) {
        this.registry = registry;
        this.key = key;
        this.callback = callback;
        this.restorer = restorer;
    }

    @Override
    public final void onStateChanged(final LifecycleSource source, final LifecycleEvent event) {
        ResultRegistry registry = this.registry;
        Bundle savedState = registry.pendingBundle;
        Map<String, ObserverHolder> observers = registry.callbacks;
        LinkedHashMap<String, Object> pendingResults = registry.pendingResults;
        if (LifecycleEvent.ON_START == event) {
            ObserverHolder observerHolder = new ObserverHolder(this.restorer, this.callback);
            observers.put(this.key, observerHolder);
            // Each waiting result is removed before the callback runs, so this start delivers it
            // only once. When both sources hold a result, the in-memory one is delivered first,
            // and the restored one follows from the saved data and result code.
            if (pendingResults.containsKey(this.key)) {
                Object result = pendingResults.get(this.key);
                pendingResults.remove(this.key);
                this.callback.onResult(result);
            }
            SavedStateEntry restoredResult = (SavedStateEntry) BundleUtils.readEntry(this.key, savedState);
            if (restoredResult != null) {
                savedState.remove(this.key);
                this.callback.onResult(this.restorer.parseResult(restoredResult.data, restoredResult.resultCode));
            }
        } else if (LifecycleEvent.ON_STOP == event) {
            observers.remove(this.key);
        } else if (LifecycleEvent.ON_DESTROY == event) {
            registry.unregister(this.key);
        }
    }
}
