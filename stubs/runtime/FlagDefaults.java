package runtime;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.coroutines.CoroutineContext;

/**
 * Stand-in for kotlinx.coroutines' internal Segment (no public counterpart): one node of a linked
 * list of segments, each holding getSlotCount() waiter slots. Once every slot is cancelled and no
 * pointer refers to it, a segment that is not the last one unlinks itself.
 */
public abstract class FlagDefaults {
    public final long id;
    public volatile FlagDefaults prev;
    public volatile FlagDefaults next;
    /**
     * Pointers stay at the constructor's count here; kotlinx.coroutines' Segment raises and lowers
     * it.
     */
    private final AtomicInteger pointers;
    private final AtomicInteger cancelledSlots = new AtomicInteger();

    protected FlagDefaults(long id, FlagDefaults prev, int pointers) {
        this.id = id;
        this.prev = prev;
        this.pointers = new AtomicInteger(pointers);
        if (prev != null) {
            prev.next = this;
        }
    }

    public abstract int getSlotCount();

    public abstract void cancelSlot(int index, CoroutineContext context);

    public final void onSlotCancelled() {
        if (cancelledSlots.incrementAndGet() == getSlotCount() && pointers.get() == 0 && next != null) {
            FlagDefaults before = prev;
            FlagDefaults after = next;
            if (before != null) {
                before.next = after;
            }
            after.prev = before;
        }
    }
}
