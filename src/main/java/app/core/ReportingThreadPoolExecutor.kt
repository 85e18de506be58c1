/*
 * Runs tasks on an unbounded pool that hands each task directly to a thread, creating one when
 * none is idle and retiring threads idle for 60 seconds. After each task it reports any failure
 * the task ended with.
 */
package app.core

import reporting.CrashReporter
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class ReportingThreadPoolExecutor(
    val reporter: CrashReporter,
    threadFactory: ThreadFactory
) : ThreadPoolExecutor(
    0,
    Int.MAX_VALUE,
    60L, TimeUnit.SECONDS,
    SynchronousQueue(),
    threadFactory
) {
    override fun afterExecute(r: Runnable?, t: Throwable?) {
        super.afterExecute(r, t)

        var throwable: Throwable? = t

        // Tasks passed through submit are wrapped in a Future that holds their exception, so t
        // stays null and the failure has to be pulled out with get.
        if (throwable == null && r is Future<*>) {
            try {
                if (r.isDone) {
                    r.get()
                }
            } catch (e: CancellationException) {
                throwable = e
            } catch (e: ExecutionException) {
                throwable = e.cause
            } catch (e: InterruptedException) {
                // Restores the interrupt flag instead of reporting anything.
                Thread.currentThread().interrupt()
            } catch (e: Exception) {
                throwable = e
            }
        }

        if (throwable != null && throwable !is CancellationException) {
            CrashReporter.reportException(throwable)
        }
    }
}
