/*
 * Runnable that wraps itself in a tasks.ScheduledCallback created with 5 and enqueues it on the
 * ConfigStore taken from the reporter's r field as a ServiceHolder. run never reads startMillis or
 * endMillis.
 */
package app.analytics;

public final class ReportFlushTask implements Runnable {
   public final long endMillis;
   public final io.sentry.clientreport.d_2 reporter;
   public final long startMillis;

   public ReportFlushTask(io.sentry.clientreport.d_2 reporter, long startMillis, long endMillis) {
      this.reporter = reporter;
      this.startMillis = startMillis;
      this.endMillis = endMillis;
   }

   @Override
   public final void run() {
      ConfigStore scheduler = ((ServiceHolder)this.reporter.r).getScheduler();
      tasks.ScheduledCallback callback = new tasks.ScheduledCallback(5);
      callback.target = this;
      scheduler.enqueue(callback);
   }
}
