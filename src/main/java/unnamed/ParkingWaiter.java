/*
 * Waiter that, when signalled, wakes the thread it was created for with LockSupport.unpark.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class ParkingWaiter extends Waiter {
    public final Thread thread;
    public final Scheduler scheduler;

    public ParkingWaiter(ParkingContext parkingContext, Thread thread, Scheduler scheduler) {
        super(parkingContext, true);
        this.thread = thread;
        this.scheduler = scheduler;
    }

    @Override
    public final void onSignal(Object state) {
        // The unpark is skipped when the signal arrives on that same thread, since that thread is
        // running and not parked.
        if (!Util.equal(Thread.currentThread(), this.thread)) {
            LockSupport.unpark(this.thread);
        }
    }
}
