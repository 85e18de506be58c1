/*
 * Wraps a ResumableContinuationImpl so that a waiter tied to a Consumer can be resumed or
 * cancelled while the Consumer's _killSwitch slot is kept in step. Segment, completion, context
 * and result calls go straight to the wrapped continuation. tryResume and onCancellation each give
 * the wrapped continuation a LocationPermissionAction built over the Consumer and this wrapper,
 * tagged 1 for resume and 0 for cancellation. The _killSwitch slot is cleared before every
 * cancellation, but after a resume only when a token comes back.
 */
package concurrency;

import continuations.ResumableContinuation;
import continuations.ResumableContinuationImpl;
import continuations.SegmentWaiter;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import runtime.FlagDefaults;

import symbols.ExceptionType;

public final class SemaphoreContinuation implements ResumableContinuation, SegmentWaiter {
   public final ResumableContinuationImpl continuation;
   public final Consumer semaphore;

   public SemaphoreContinuation(Consumer semaphore, ResumableContinuationImpl continuation) {
      this.semaphore = semaphore;
      this.continuation = continuation;
   }

   @Override
   public void onSegment(FlagDefaults segment, int index) {
      this.continuation.onSegment(segment, index);
   }

   @Override
   public void completeResume(Object token) {
      this.continuation.completeResume(token);
   }

   @Override
   public CoroutineContext getContext() {
      // The context is the wrapped continuation's value field, so both objects report the same
      // coroutine context.
      return this.continuation.value;
   }

   @Override
   public void onCancellation(Object value, Function1 handler) {
      Unit unit = (Unit) value;
      // The slot is cleared before the wrapped continuation sees the cancellation, not after.
      Consumer._killSwitch.set(this.semaphore, (Object)null);

      LocationPermissionAction action = new LocationPermissionAction(this.semaphore, this, 0);

      this.continuation.onCancellation(unit, action);
   }

   @Override
   public ExceptionType tryResume(Object value, Function1 handler) {
      Unit unit = (Unit) value;
      final Consumer owner = this.semaphore;

      LocationPermissionAction action = new LocationPermissionAction(owner, this, 1);

      ExceptionType token = this.continuation.tryResume(unit, action);
      // A null token leaves the _killSwitch slot untouched; only a non-null token clears it.
      if (token != null) {
         Consumer._killSwitch.set(owner, (Object)null);
      }

      return token;
   }

   @Override
   public void resumeWith(Object result) {
      this.continuation.resumeWith(result);
   }
}
