/*
 * Singleton helper that turns a Producer0 into an Android OnBackInvokedCallback, and registers or
 * removes callbacks on a dispatcher that is passed in as a plain Object.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public final class BackInvokedHelper {

    public static final BackInvokedHelper INSTANCE = new BackInvokedHelper();

    public final OnBackInvokedCallback createCallback(final Producer0 callback) {
        // The value that invoke returns is dropped, so each back invocation simply calls the
        // producer.
        return callback::invoke;
    }

    /**
     * Here and in unregisterCallback, a null argument fails at once with NullPointerException, and
     * a non-null argument of the wrong type fails with ClassCastException.
     */
    public final void registerCallback(final Object target, final int priority, final Object callback) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(callback);
        ((OnBackInvokedDispatcher) target).registerOnBackInvokedCallback(priority, (OnBackInvokedCallback) callback);
    }

    public final void unregisterCallback(final Object target, final Object callback) {
        Objects.requireNonNull(target);
        Objects.requireNonNull(callback);
        ((OnBackInvokedDispatcher) target).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }
}
