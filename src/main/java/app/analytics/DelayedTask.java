/*
 * Base for work that runs once after a delay on the main looper. schedule cancels any pending
 * post, records the wall-clock time and posts the shared TaskRunnable with the delay. cancel
 * clears that time and removes the post. All instances share one lazily created LooperHandler, and
 * subclasses implement run.
 */
package app.analytics;

import android.os.Handler;

import app.tasks.TaskRunnable;
import checks.Assertions;
import support.LooperHandler;

public abstract class DelayedTask {

    /**
     * Set just before postDelayed, so it is non-zero even when the post fails; cancel resets it to
     * 0.
     */
    public volatile long lastScheduledMillis;

    public final ServiceProvider service;

    public final TaskRunnable runnable;

    public DelayedTask(ServiceProvider provider) {
        Assertions.checkNotNull(provider);
        this.service = provider;
        this.runnable = new TaskRunnable(15, this, provider, false);
    }

    /**
     * Cancels any delayed tasks.
     */
    public final void cancel() {
        this.lastScheduledMillis = 0L;
        getHandler().removeCallbacks(this.runnable);
    }

    /**
     * Cancels any pending run, then schedules a new one; a negative delay only cancels.
     *
     * @param delayMillis in milliseconds from now
     */
    public final void schedule(long delayMillis) {
        cancel();
        if (delayMillis >= 0) {
            ServiceProvider provider = this.service;
            provider.getClock().getClass();
            this.lastScheduledMillis = System.currentTimeMillis();
            Handler handler = getHandler();

            if (!handler.postDelayed(this.runnable, delayMillis)) {
                provider.getLogger().error.logValue(delayMillis, "Failed to schedule delayed post. time");
            }
        }
    }

    /**
     * Run method to be implemented by sub classes.
     */
    public abstract void run();

    public static volatile LooperHandler handler;

    public final Handler getHandler() {
        LooperHandler sharedHandler;
        // Double-checked locking on the volatile static field creates the handler once, on the
        // main looper of the first caller's context.
        if (DelayedTask.handler != null) {
            return DelayedTask.handler;
        }
        synchronized (DelayedTask.class) {
            if (DelayedTask.handler == null) {
                DelayedTask.handler = new LooperHandler(this.service.getContext().getMainLooper(), 1);
            }
            sharedHandler = DelayedTask.handler;
        }
        return sharedHandler;
    }
}
