/*
 * A single Runnable that performs one of several deferred actions on a target and a payload. The
 * action is chosen by kind at construction, and the types of target and payload depend on that
 * kind. The actions include applying a loaded Typeface, passing results to callbacks, queueing or
 * delivering work and events, draining a worker queue in batches, refreshing a mapped snapshot and
 * registering a cached work item. Only kind 4 rewrites target, so a rescheduled run resumes where
 * the last one stopped.
 */
package unnamed;

import android.graphics.Typeface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class DispatchTask implements Runnable {
    public final int kind;
    /**
     * Not final because the queue-draining case stores the next pending task here.
     */
    public Object target;
    public final Object payload;

    public DispatchTask(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        Object payload = this.payload;
        Object target = this.target;
        switch (this.kind) {
            case 0:
                // Here target is a WeakReference; if the FontTarget was collected, the typeface is
                // dropped, and it is applied only while the target is still pending.
                FontTarget fontTarget = (FontTarget) ((WeakReference) target).get();
                if (fontTarget != null) {
                    Typeface typeface = (Typeface) payload;
                    if (fontTarget.pending) {
                        fontTarget.textView.setTypeface(typeface);
                        fontTarget.typeface = typeface;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                FontResultHolder fontResultHolder = (FontResultHolder) target;
                ((FontCallback) fontResultHolder.callback).onFontLoaded((Typeface) payload);
                return;
            case 2:
                Logger.getInstance().log(WorkScheduler.TAG, "Scheduling work " + ((WorkItem) target).name);
                ((WorkScheduler) payload).queue.enqueue((WorkItem) target);
                return;
            case 3:
                ((EventDispatcher) target).deliver((Request) payload);
                return;
            case 4:
                WorkerQueue workerQueue = (WorkerQueue) payload;
                ExecutionPolicy executionPolicy = workerQueue.policy;
                // Runs the target, then keeps polling the queue, and a task that throws is logged
                // so the drain goes on. Once 16 tasks have run, each further poll asks
                // tryContinue; when it returns true, this task is rescheduled with the polled task
                // in target. E.g. with t1 in target and t2 to t20 queued, t1 to t16 run and t17
                // waits for the rescheduled run.
                int ran = 0;
                do {
                    try {
                        ((Runnable) target).run();
                    } catch (Throwable th) {
                        Util.log(LogLevel.ERROR, th);
                    }
                    target = workerQueue.poll();
                    if (target == null) {
                        return;
                    }
                    // remember the next task so a rescheduled run continues with it
                    this.target = target;
                    ran++;
                    if (ran >= 16 && executionPolicy.tryContinue(workerQueue)) {
                        executionPolicy.reschedule(workerQueue, this);
                        return;
                    }
                } while (target != null);
                return;
            case 5:
                synchronized (((SnapshotHolder) payload).lock) {
                    ArrayList mapped = ((SnapshotHolder) payload).mapper.apply(target);
                    SnapshotHolder snapshotHolder = (SnapshotHolder) payload;
                    ArrayList stored = snapshotHolder.snapshot;
                    // A new snapshot is stored and reported only on change: null to non-null, or
                    // non-null to anything unequal, including null; null to null does nothing.
                    if (stored == null && mapped != null) {
                        snapshotHolder.snapshot = mapped;
                        snapshotHolder.listener.onChanged(mapped);
                    } else if (stored != null && !stored.equals(mapped)) {
                        snapshotHolder.snapshot = mapped;
                        snapshotHolder.listener.onChanged(mapped);
                    }
                }
                return;
            case 6:
                ((ResultConsumer) target).accept(payload);
                return;
            case 7:
                ((EventDispatcher) payload).deliverNotification((Notification) target);
                return;
            // flush runs under the scheduler lock in the finally block, so it happens even when
            // the payload throws.
            case 8:
                try {
                    ((Runnable) payload).run();
                    return;
                } finally {
                    synchronized (((TaskScheduler) target).lock) {
                        ((TaskScheduler) target).flush();
                    }
                }
            // Looks the key up under the cache lock and releases that lock before taking the
            // registry lock. An item whose id equals Defaults.NO_ID is skipped. Both maps are
            // updated under one lock with the same key from Keys.keyOf.
            default:
                CacheWindow cacheWindow = ((ItemRegistry) payload).holder.cache;
                String key = (String) target;
                WorkItem workItem = null;
                synchronized (cacheWindow.lock) {
                    CacheEntry entry = cacheWindow.lookup(key);
                    if (entry != null) {
                        workItem = entry.item;
                    }
                }
                if (workItem != null && !Util.equal(Defaults.NO_ID, workItem.id)) {
                    synchronized (((ItemRegistry) payload).cacheLock) {
                        ((ItemRegistry) payload).items.put(Keys.keyOf(workItem), workItem);
                        ItemRegistry registry = (ItemRegistry) payload;
                        TaskHandle task = TaskFactory.create(registry.settings, workItem, (ExecutionPolicy) registry.owner.policy, registry);
                        registry.tasks.put(Keys.keyOf(workItem), task);
                    }
                }
                return;
        }
    }

    /**
     * The boolean is ignored; this form only takes payload before target.
     */
    public DispatchTask(Object payload, Object target, int kind, boolean z) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }
}
