/*
 * Runnable that does nothing; its constructor arguments are ignored.
 */
package unnamed;

public final class NoOpRunnable implements Runnable {
    public NoOpRunnable(FontResultHolder fontResultHolder, int i) {
    }

    @Override
    public final void run() {
    }
}
