package unnamed;

import android.graphics.Typeface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * One Runnable for several unrelated jobs. kind picks the branch and fixes the types expected in
 * target and payload; a mismatched pair throws ClassCastException.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public Object target;
    public final Object payload;

    /**
     * Target comes first here, but payload comes first in the four-argument constructor.
     */
    public DispatchTask(Object obj, int i, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.payload = obj2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.payload;
        Object obj2 = this.target;
        switch (i) {
            case 0:
                // Target is held weakly. If the FontTarget was collected, the typeface is dropped.
                FontTarget fontTarget = (FontTarget) ((WeakReference) obj2).get();
                if (fontTarget != null) {
                    Typeface typeface = (Typeface) obj;
                    // The typeface is applied only while the target is still pending.
                    if (fontTarget.pending) {
                        fontTarget.textView.setTypeface(typeface);
                        fontTarget.typeface = typeface;
                        return;
                    }
                    return;
                }
                return;
            case 1:
                FontResultHolder fontResultHolder = (FontResultHolder) obj2;
                ((FontCallback) fontResultHolder.callback).onFontLoaded((Typeface) obj);
                return;
            case 2:
                Logger.getInstance().log(WorkScheduler.TAG, "Scheduling work " + ((WorkItem) obj2).name);
                ((WorkScheduler) obj).queue.enqueue((WorkItem) obj2);
                return;
            case 3:
                ((EventDispatcher) obj2).deliver((Request) obj);
                return;
            case 4:
                WorkerQueue workerQueue = (WorkerQueue) obj;
                ExecutionPolicy executionPolicy = workerQueue.policy;
                // Drains the queue inline. After 16 tasks, each step asks tryContinue: on true the
                // task reschedules itself and stops; on false it keeps draining.
                int i2 = 0;
                do {
                    // A throwing task is logged and does not stop the drain.
                    try {
                        ((Runnable) obj2).run();
                    } catch (Throwable th) {
                        Util.log(LogLevel.ERROR, th);
                    }
                    obj2 = workerQueue.poll();
                    if (obj2 == null) {
                        return;
                    }
                    // remember the next task so a rescheduled run continues with it
                    this.target = obj2;
                    i2++;
                    if (i2 >= 16 && executionPolicy.tryContinue(workerQueue)) {
                        executionPolicy.reschedule(workerQueue, this);
                        return;
                    }
                } while (obj2 != null);
                return;
            case 5:
                // Mapping and comparison run under the holder's lock, so the stored snapshot and
                // notifications stay in step.
                synchronized (((SnapshotHolder) obj).lock) {
                    ArrayList arrayList = ((SnapshotHolder) obj).mapper.apply(obj2);
                    SnapshotHolder snapshotHolder = (SnapshotHolder) obj;
                    ArrayList arrayList2 = snapshotHolder.snapshot;
                    // The listener fires only on change. A null result with nothing stored is
                    // ignored. A null after a stored list replaces it and notifies with null.
                    if (arrayList2 == null && arrayList != null) {
                        snapshotHolder.snapshot = arrayList;
                        snapshotHolder.listener.onChanged(arrayList);
                    } else if (arrayList2 != null && !arrayList2.equals(arrayList)) {
                        SnapshotHolder snapshotHolder2 = (SnapshotHolder) obj;
                        snapshotHolder2.snapshot = arrayList;
                        snapshotHolder2.listener.onChanged(arrayList);
                    }
                }
                return;
            case 6:
                ((ResultConsumer) obj2).accept(obj);
                return;
            case 7:
                ((EventDispatcher) obj).deliverNotification((Notification) obj2);
                return;
            case 8:
                // flush runs under the scheduler lock even if the runnable throws.
                try {
                    ((Runnable) obj).run();
                    return;
                } finally {
                    synchronized (((TaskScheduler) obj2).lock) {
                        ((TaskScheduler) obj2).flush();
                    }
                }
            default:
                // The cache lock is released before cacheLock is taken; the two locks are never
                // held together.
                CacheWindow cacheWindow = ((ItemRegistry) obj).holder.cache;
                String it = (String) obj2;
                WorkItem workItem = null;
                Object obj3 = cacheWindow.lock;
                synchronized (obj3) {
                    CacheEntry lookup = cacheWindow.lookup(it);
                    if (lookup != null) {
                        workItem = lookup.item;
                    }
                }
                // Only cached items whose id differs from Defaults.NO_ID are registered.
                if (workItem != null && !Util.equal(Defaults.NO_ID, workItem.id)) {
                    Object obj4 = ((ItemRegistry) obj).cacheLock;
                    // The item and its task are stored under the same key inside one lock, so
                    // cacheLock holders see both or neither.
                    synchronized (obj4) {
                        ((ItemRegistry) obj).items.put(Keys.keyOf(workItem), workItem);
                        ItemRegistry registry = (ItemRegistry) obj;
                        TaskHandle create = TaskFactory.create(registry.settings, workItem, (ExecutionPolicy) registry.owner.policy, registry);
                        registry.tasks.put(Keys.keyOf(workItem), create);
                    }
                }
                return;
        }
    }

    public DispatchTask(Object obj, Object obj2, int i, boolean z) {
        this.kind = i;
        this.payload = obj;
        this.target = obj2;
    }
}
