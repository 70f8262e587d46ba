package unnamed;

/**
 * Does nothing, for places that need a non-null task.
 */
public final class NoOpRunnable2 implements Runnable {
    @Override
    public final void run() {
        // Intentionally does nothing
    }
}
