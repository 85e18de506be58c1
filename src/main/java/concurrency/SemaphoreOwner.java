/*
 * Holds the shared NO_OWNER marker symbol as a static constant.
 */
package concurrency;

import symbols.ExceptionType;

public abstract class SemaphoreOwner {
   public static final ExceptionType noOwner = new ExceptionType("NO_OWNER", 2, false);
}
