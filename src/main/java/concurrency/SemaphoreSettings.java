/*
 * Shared constants for the semaphore segments: marker symbols that are placed in slots, and two
 * integers read once at class load through SystemProps under the named system properties.
 */
package concurrency;

import runtime.SystemProps;

import symbols.ExceptionType;

public abstract class SemaphoreSettings {
   public static final ExceptionType broken = new ExceptionType("BROKEN", 2, false);
   public static final ExceptionType cancelled = new ExceptionType("CANCELLED", 2, false);
   public static final int maxSpinCycles = SystemProps.getIntProperty(100, 0, 0, 12, "kotlinx.coroutines.semaphore.maxSpinCycles");
   public static final ExceptionType permit = new ExceptionType("PERMIT", 2, false);
   /**
    * Read once, then used by SemaphoreSegment for both its slot array length and getSlotCount.
    */
   public static final int segmentSize = SystemProps.getIntProperty(16, 0, 0, 12, "kotlinx.coroutines.semaphore.segmentSize");
   public static final ExceptionType taken = new ExceptionType("TAKEN", 2, false);
}
