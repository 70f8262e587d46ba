/*
 * Wraps a y4 delegate and forwards listener registration, results, completion checks and toString
 * to it. The v4 owner is held only through a WeakReference, so this future does not keep the owner
 * reachable. When a cancel succeeds and the owner still exists, the owner's a and b fields are set
 * to null and c.j receives null. A collected owner is skipped.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class CancellableFuture implements is {
    public final y4 delegate = new y4(this);
    public final WeakReference ownerRef;

    public CancellableFuture(v4 owner) {
        this.ownerRef = new WeakReference(owner);
    }

    @Override
    public void a(Runnable runnable, Executor executor) {
        delegate.a(runnable, executor);
    }

    @Override 
    public boolean cancel(boolean mayInterruptIfRunning) {
        v4 owner = (v4) ownerRef.get();
        boolean cancelled = delegate.cancel(mayInterruptIfRunning);
        
        if (cancelled && owner != null) {
            owner.a = null;
            owner.b = null;
            owner.c.j(null);
        }
        
        return cancelled;
    }

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return this.delegate.get();
    }

    @Override
    public Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.delegate.get(timeout, unit);
    }

    @Override
    public boolean isCancelled() {
        // Cancellation is read from the delegate's f field holding a q instance, not from a
        // delegate method.
        return this.delegate.f instanceof q;
    }

    @Override
    public boolean isDone() {
        return this.delegate.isDone();
    }

    @Override
    public String toString() {
        return this.delegate.toString();
    }
}
