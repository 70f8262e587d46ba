/*
 * Provides one lazily created shared executor that posts runnables onto the Android main looper.
 * The main-thread handler is created on the first post.
 */
package unnamed;

import android.os.Looper;

public final class MainThreadExecutor extends BaseExecutor {

    public static final DefaultExecutor defaultExecutor = new DefaultExecutor(0);
    /**
     * Being volatile lets the unlocked null check in getInstance see a fully constructed instance.
     */
    public static volatile MainThreadExecutor instance;

    public MainThreadExecutor() {
        super(0);
    }

    public static MainThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (MainThreadExecutor.class) {
                if (instance == null) {
                    instance = new MainThreadExecutor();
                }
            }
        }
        return instance;
    }

    public final HandlerHolder handler = new HandlerHolder();

    public final void postToMain(final Runnable runnable) {
        HandlerHolder handler = this.handler;
        // The second null check under handler.lock stops two first calls that race each other from
        // each building a handler. After that, every runnable is queued on the main looper and
        // runs later, even when called from the main thread.
        if (handler.mainHandler == null) {
            synchronized (handler.lock) {
                if (handler.mainHandler == null) {
                    handler.mainHandler = HandlerHolder.createHandler(Looper.getMainLooper());
                }
            }
        }
        handler.mainHandler.post(runnable);
    }
}
