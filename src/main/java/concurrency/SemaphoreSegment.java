/*
 * A FlagDefaults segment holding a fixed-size array of atomic slots. SemaphoreSettings.segmentSize
 * sets both the array length and getSlotCount, so the two always agree. Cancelling a slot writes
 * the shared CANCELLED marker into it and then reports the cancellation to the base class through
 * onSlotCancelled.
 */
package concurrency;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;

import runtime.FlagDefaults;

public final class SemaphoreSegment extends FlagDefaults {
   public final AtomicReferenceArray slots = new AtomicReferenceArray(SemaphoreSettings.segmentSize);

   public SemaphoreSegment(final long id, SemaphoreSegment previous, final int pointers) {
      super(id, previous, pointers);
   }

   @Override
   public int getSlotCount() {
      return SemaphoreSettings.segmentSize;
   }

   @Override
   public void cancelSlot(int index, CoroutineContext context) {
      this.slots.set(index, SemaphoreSettings.cancelled);
      onSlotCancelled();
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("SemaphoreSegment[id=");
      builder.append(this.id);
      builder.append(", hashCode=");
      builder.append(this.hashCode());
      builder.append(']');
      return builder.toString();
   }
}
