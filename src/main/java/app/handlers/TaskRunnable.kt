/*
 * Runs one of six jobs chosen by taskType, casting its four untyped slots to the types that job
 * needs, so callers must put matching objects in matching slots or the cast fails when the job
 * runs. The jobs are: forwarding an indexed event to a listener; running a speed-test phase task;
 * scheduling a transport event on a registered backend and reporting the outcome to a callback;
 * setting a window callback and passing the decor view on; drawing a view for a screenshot while
 * releasing a latch; and requesting a PixelCopy of a window into a bitmap.
 */
package app.handlers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.AsyncTask
import android.view.PixelCopy
import android.view.View
import android.view.Window
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.fragment.app.G_2
import app.speedtest.MonsterDialogAction
import app.speedtest.SpeedtestFragment
import app.speedtest.SpeedtestTask
import app.ui.PostedAction
import app.ui.handlers.SpeedTestResultTask
import callbacks.ScheduleCallback
import engine.TestPhase
import engine.TestResult
import io.sentry.ILogger
import io.sentry.SentryLevel
import io.sentry.android.replay.p_2
import io.sentry.android.replay.q_2
import logging.Logger
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import permissions.LocationPermissionState
import persistence.EventStore
import remote.DecoratingBackend
import results.SpeedTestResult
import scheduling.EventScheduler
import scheduling.SchedulerTask
import transport.TransportContext
import transport.TransportEvent
import ui.AppUtils
import java.util.concurrent.CountDownLatch

/**
 * What each slot holds depends on taskType; for type 2, primary is the scheduler, secondary the
 * context, tertiary the callback and quaternary the event.
 */
class TaskRunnable(
    val taskType: Int,
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val quaternary: Any?
) : Runnable {

    override fun run() {
        // Any code other than 0 to 4, negative values included, falls through to run5.
        when (taskType) {
            0 -> run0()
            1 -> SpeedTestPhaseTask(primary as MonsterDialogAction, secondary as TestResult, tertiary as G_2, quaternary as TestPhase).run()
            2 -> run2()
            3 -> run3()
            4 -> run4()
            else -> run5()
        }
    }

    private fun run0() {
        val index = (primary as DispatchTarget).index
        (secondary as IndexedEventListener).onIndexedEvent(
            index,
            tertiary as EventOrigin,
            quaternary as EventPayload
        )
    }

    private fun run2() {
        val telemetryContext = secondary as TransportContext
        val result = tertiary as ScheduleCallback
        val preparedEvent = quaternary as TransportEvent
        // The backend is looked up by the context's backendName; an unregistered name sends an
        // IllegalArgumentException to the callback and returns before anything is scheduled.
        val scheduler = primary as EventScheduler

        val logger = EventScheduler.LOGGER

        try {
            val transportContext = telemetryContext.backendName

            val backend = scheduler.backendRegistry.get(transportContext)

            if (backend == null) {
                val warning = "Transport backend '$transportContext' is not registered"
                logger.warning(warning)
                result.onSchedule(IllegalArgumentException(warning))
                return
            }

            // A backend that is not a DecoratingBackend fails this cast, and the catch below logs
            // the error and passes it to the callback.
            val eventProcessor = (backend as DecoratingBackend).decorate(preparedEvent)

            (scheduler.guard as EventStore).runCriticalSection(
                SchedulerTask(scheduler, telemetryContext, eventProcessor, 0)
            )
            // Null reaches the callback only after runCriticalSection returned normally.
            result.onSchedule(null)
        } catch (e: Exception) {
            logger.warning("Error scheduling event " + e.message)
            result.onSchedule(e)
        }
    }

    private fun run3() {
        val window = primary as Window
        val peekDecorView = window.peekDecorView()
        // When peekDecorView gives null, nothing runs, not even setCallback.
        if (peekDecorView != null) {
            window.setCallback(secondary as Window.Callback?)
            io.sentry.android.core.internal.util.f.a(
                peekDecorView,
                tertiary as DecorViewHandler,
                quaternary as io.sentry.android.core.A_2
            )
        }
    }

    private fun run4() {
        val view = primary as View
        val canvas = secondary as Canvas
        val iLogger = tertiary as ILogger
        val countDownLatch = quaternary as CountDownLatch

        try {
            view.draw(canvas)
        } catch (th: Throwable) {
            try {
                iLogger.log(
                    SentryLevel.ERROR,
                    "Taking screenshot failed (view.draw).",
                    th
                )
            } catch (logError: Throwable) {
                // The latch is counted down on every path: after a draw, after a logged draw
                // failure, and here, before rethrowing when logging itself fails, so a waiting
                // thread is not left blocked by this task.
                countDownLatch.countDown()
                throw logError
            }
        }
        countDownLatch.countDown()
    }

    private fun run5() {
        val window = secondary as Window
        val decorView = quaternary as View
        val replay = primary as q_2
        val bitmap = tertiary as Bitmap

        try {
            replay.B.set(false)
            // PixelCopy.request copies the window into the bitmap asynchronously and delivers the
            // result to the listener on the Handler passed as the last argument.
            PixelCopy.request(
                window,
                bitmap,
                p_2(replay, bitmap, decorView),
                replay.s.a
            )
        } catch (th: Throwable) {
            replay.r.logger.log(
                SentryLevel.WARNING,
                "Failed to capture replay recording",
                th
            )
            // If the request throws, the warning is logged and the bitmap recycled, so it cannot
            // be drawn on again.
            bitmap.recycle()
        }
    }
}
