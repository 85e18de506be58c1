/*
 * Runs one of seven callbacks chosen by taskId, casting the argument, receiver and fileDependency
 * to the types that branch expects. Branch 0 returns the result of a provider insert; the other
 * branches return Unit unless they throw. The last branch completes an ObserverState's future from
 * a Throwable or from a finished Job, marks the state completed, and clears its references once
 * the future accepts that outcome.
 */
package app.provider

import coroutines.CoroutineLauncher
import coroutines.Failure
import coroutines.Incomplete
import coroutines.Job
import callbacks.DateCallback
import channels.ErrorHandling
import channels.Handler2
import concurrency.Consumer
import io.sentry.android.replay.capture.j_2
import io.sentry.android.replay.capture.l_2
import io.sentry.android.replay.capture.n
import io.sentry.android.replay.capture.r_2
import io.sentry.rrweb.b_2
import files.FileHelper
import futures.ObserverState
import android.content.ContentProviderClient
import android.content.ContentValues
import android.net.Uri
import java.io.File
import java.util.Date
import java.util.concurrent.CancellationException
import kotlin.jvm.functions.Function1

public class MultiCallback(public val taskId: Int, public val receiver: Any?, private val fileDependency: Any?) : Function1<Any?, Any?> {
    override fun invoke(position: Any?): Any? {
        when (taskId) {
            0 -> {
                val parameterName = fileDependency
                val packageName = position as ContentProviderClient?
                val evictionPolicyName = receiver as Uri
                val evictionPolicyType = parameterName as ContentValues
                // Returns null when there is no client.
                return packageName?.insert(evictionPolicyName, evictionPolicyType)
            }

            1 -> {
                val cause = position as Throwable?
                val state = receiver
                val activityRecord = ErrorHandling.MARKER
                // Compares by identity: when receiver is not the MARKER object itself, this throws
                // NullPointerException; otherwise the branch does nothing.
                if (state !== activityRecord) {
                    val data = fileDependency as Handler2
                    data.handler
                    throw NullPointerException()
                }
            }

            2 -> {
                // The Throwable is not used; fileDependency goes to the consumer whatever the
                // argument is.
                val t = position as Throwable?
                val consumer = receiver

                (consumer as Consumer<Any?>).accept(fileDependency)
            }

            3 -> {
                val segment = position as n
                val capture = receiver as j_2
                val condition = fileDependency as DateCallback
                // Takes entries off the front of capture.w one at a time and passes each to l_2.a
                // with capture.t. The 100 ms pause comes after each entry, the last one included,
                // so three queued entries add about 300 ms.
                val list = capture.w
                var writer = list.removeFirstOrNull() as l_2?
                while (writer != null) {
                    l_2.a(writer, capture.t)
                    writer = list.removeFirstOrNull() as l_2?
                    Thread.sleep(100)
                }
                // Only an l_2 segment gets the same l_2.a call, and its a.K value then goes to the
                // callback; any other segment is skipped.
                if (segment is l_2) {
                    l_2.a(segment, capture.t)
                    val events = segment.a.K
                    condition.invoke(events)
                }
            }

            4 -> {
                val event = position as b_2
                val startTime = receiver as Date
                val cutoffEventTimestamp = fileDependency as ArrayList<Any?>
                // Keeps events at or after the start time: with a start time of 5000 ms, an event
                // with r 5000 is added and one with r 4999 is not.
                if (event.r >= startTime.time) {
                    cutoffEventTimestamp.add(event)
                }
            }

            5 -> {
                val segment = position as n
                val camera = receiver as r_2
                val folder = fileDependency as File
                // The folder is cleaned up whether or not the segment is an l_2.
                if (segment is l_2) {
                    l_2.a(segment, camera.t)
                }
                FileHelper.cleanUp(folder)
            }

            else -> {
                val t = position as Throwable?
                val state = receiver as ObserverState
                // A CancellationException cancels the future; any other Throwable becomes its
                // exception; a null Throwable means the Job's own result is used.
                if (t != null) {
                    if (t is CancellationException) {
                        state.completed = true
                        val fallback = state.future
                        // The references are cleared only when the delegate accepts the cancel;
                        // completed is set to true either way.
                        if (fallback != null && fallback.delegate.cancel(true)) {
                            state.tag = null
                            state.future = null
                            state.cancelHandle = null
                        }
                    } else {
                        state.completed = true
                        val fallback = state.future
                        if (fallback != null && fallback.delegate.setException(t)) {
                            state.tag = null
                            state.future = null
                            state.cancelHandle = null
                        }
                    }
                } else {
                    val job = fileDependency as Job
                    val result = job.currentState()
                    // An unfinished Job throws instead of completing the future, and a Failure
                    // rethrows its cause; only a finished, non-failed state is unboxed and set.
                    val value = if (result is Incomplete) {
                        throw IllegalStateException("This job has not completed yet")
                    } else {
                        if (result is Failure) throw result.cause else CoroutineLauncher.unboxState(result)
                    }
                    state.completed = true
                    val fallback = state.future
                    if (fallback != null && fallback.delegate.set(value)) {
                        state.tag = null
                        state.future = null
                        state.cancelHandle = null
                    }
                }
            }
        }
        return Unit
    }
}
