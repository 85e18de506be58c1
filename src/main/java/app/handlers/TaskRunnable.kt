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
import logging.Logger2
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

class TaskRunnable(
    val taskType: Int,
    val primary: Any?,
    val secondary: Any?,
    val tertiary: Any?,
    val quaternary: Any?
) : Runnable {

    /**
     * taskType picks the action and fixes how the four untyped slots are cast; any value above 4
     * falls to run5, so a slot of the wrong type fails with ClassCastException.
     */
    override fun run() {
        when (taskType) {
            0 -> run0()
            1 -> run1()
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

    private fun run1() {
        val action = primary as MonsterDialogAction
        // A fresh result is built on every call, and the location fields are copied from the
        // fragment's previous result only when one exists.
        val speedTestResult = SpeedTestResult(secondary as TestResult)

        val fragment = action.fragment
        fragment.lastResult?.let { previousResult ->
            val str = LocationPermissionState.describe(
                tertiary as G_2,
                previousResult
            )
            speedTestResult.latitude = previousResult.latitude
            speedTestResult.longitude = previousResult.longitude
            speedTestResult.locationName = str
        }

        val testResult = speedTestResult
        testResult.toString()
        val state = quaternary as TestPhase
        state.toString()
        fragment.testResult = testResult

        val lastTestState = fragment.testState
        // The phase that was current before this update is kept, so the COMPLETED branch can tell
        // whether the UPLOAD_FINISHED branch already showed the results.
        fragment.testState = state

        // Branches follow the phase's ordinal position
        when (state.ordinal) {
            1 -> {
                if (state.error) {
                    Logger2.log("SpeedtestFragment", "Error in ping")
                    SpeedtestFragment.fadeOutView(fragment.latencyMeteor)
                }
            }

            4 -> {
                if (state.error) {
                    SpeedtestFragment.fadeOutView(fragment.downloadMeteor)
                }
            }

            2 -> {
                fragment.showLatencySpeed()
                if (state.error) {
                    SpeedtestFragment.fadeOutView(fragment.downloadMeteor)
                } else if (AppUtils.isFragmentActive(fragment)) {
                    fragment.latencyMeteor.stopAnimation()
                    fragment.downloadMeteor.startAnimation()
                    if (fragment.animator != null && fragment.animator.isRunning) {
                        fragment.animator.cancel()
                    }
                    fragment.mainHandler.post(PostedAction(fragment, 5))
                    fragment.setActionBarTitle(fragment.getString(2131952084))
                    SpeedtestFragment.fadeOutView(fragment.latencyMeteor)
                    SpeedtestFragment.fadeView(fragment.downloadMeteor, 1.0f, 300, 0)
                    fragment.downloadMeteor.animate().translationY(-50.0f).setDuration(900L)
                        .setInterpolator(DecelerateInterpolator()).start()
                    SpeedtestFragment.fadeView(fragment.downloadCircle, 1.0f, 300, 0)
                    SpeedtestFragment.fadeView(fragment.downloadLabel, 1.0f, 300, 0)
                    fragment.smoothProgress.setIndeterminate(false)
                    fragment.smoothProgress.setProgress(0)
                    fragment.smoothProgress.setColor(fragment.poorColor)
                    val duration = fragment.testResult.downloadDuration
                    if (AppUtils.isFragmentActive(fragment)) {
                        val mainHandler = fragment.mainHandler
                        val progressUpdater = fragment.progressUpdater
                        // The progress updater is removed before it is reposted, so only one copy
                        // ticks; its duration then switches to the download time, and the first
                        // tick comes after 50 ms.
                        mainHandler.removeCallbacks(progressUpdater)
                        progressUpdater.duration = duration
                        mainHandler.postDelayed(progressUpdater, 50L)
                    }
                }
            }

            3 -> {
                fragment.showLatencySpeed()
            }

            5 -> {
                fragment.showDownloadSpeed()
                if (state.error) {
                    Toast.makeText(fragment.context, 2131952105, 0).show()
                    SpeedtestFragment.fadeOutView(fragment.uploadMeteor)
                }
            }

            6 -> {
                if (state.error) {
                    SpeedtestFragment.fadeOutView(fragment.uploadMeteor)
                } else if (AppUtils.isFragmentActive(fragment)) {
                    fragment.downloadMeteor.stopAnimation()
                    fragment.uploadMeteor.startAnimation()
                    fragment.setActionBarTitle(fragment.getString(2131952086))
                    SpeedtestFragment.fadeOutView(fragment.downloadMeteor)
                    SpeedtestFragment.fadeView(fragment.uploadMeteor, 1.0f, 300, 0)
                    fragment.uploadMeteor.animate().translationY(0.0f).setDuration(900L)
                        .setInterpolator(DecelerateInterpolator()).start()
                    fragment.moveDownloadLabels()
                    SpeedtestFragment.fadeView(fragment.uploadCircle, 1.0f, 300, 0)
                    SpeedtestFragment.fadeView(fragment.uploadLabel, 1.0f, 300, 0)
                    if (fragment.animator != null && fragment.animator.isRunning) {
                        fragment.animator.cancel()
                    }
                    fragment.smoothProgress.setColor(fragment.poorColor)
                    fragment.smoothProgress.setIndeterminate(false)
                    fragment.smoothProgress.setProgress(0)
                    val duration2 = fragment.testResult.uploadDuration
                    if (AppUtils.isFragmentActive(fragment)) {
                        val mainHandler2 = fragment.mainHandler
                        val progressUpdater = fragment.progressUpdater
                        // Same restart as in the download branch, this time timed by
                        // uploadDuration.
                        mainHandler2.removeCallbacks(progressUpdater)
                        progressUpdater.duration = duration2
                        mainHandler2.postDelayed(progressUpdater, 50L)
                    }
                }
            }

            8 -> {
                fragment.showUploadSpeed()
                fragment.showResults()
            }

            9 -> {
                // If the previous phase was UPLOAD_FINISHED, branch 8 has already shown the upload
                // speed and results, so they are not shown again.
                if (lastTestState != TestPhase.UPLOAD_FINISHED) {
                    fragment.showUploadSpeed()
                    fragment.showResults()
                }
                if (fragment.progressSpinner.getVisibility() == 0) {
                    fragment.progressSpinner.setVisibility(4)
                    fragment.retryButton.setTextColor(-1)
                    fragment.retryButton.setClickable(true)
                    if (fragment.pendingRestart.get()) {
                        // A pending restart is scheduled 800 ms after the spinner hides, and only
                        // while the spinner was still visible.
                        fragment.mainHandler.postDelayed(SpeedtestTask(fragment, 3), 800L)
                    }
                }
            }
        }

        // isRunning serves here as a one-shot latch: the first terminal phase sets it, so the
        // result is stored at most once even when both UPLOAD_FINISHED and COMPLETED arrive.
        if (!fragment.isRunning.get() && (state == TestPhase.UPLOAD_FINISHED || state == TestPhase.COMPLETED)) {
            fragment.isRunning.set(true)
            if (AppUtils.isFragmentActive(fragment)) {
                val dao = SpeedTestDatabase.getInstance(fragment.context).resultDao()
                val result = fragment.testResult
                val callback = MonsterDialogAction(fragment, 2)
                val task = SpeedTestResultTask()
                task.result = result
                task.callback = callback
                task.dao = dao
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
            }
        }
    }

    private fun run2() {
        val telemetryContext = secondary as TransportContext
        val result = tertiary as ScheduleCallback
        val preparedEvent = quaternary as TransportEvent
        val scheduler = primary as EventScheduler

        val logger = EventScheduler.LOGGER

        try {
            val transportContext = telemetryContext.backendName

            val backend = scheduler.backendRegistry.get(transportContext)

            // A backend that is not registered is reported to the callback as an
            // IllegalArgumentException and is not thrown.
            if (backend == null) {
                val warning = "Transport backend '$transportContext' is not registered"
                logger.warning(warning)
                result.onSchedule(IllegalArgumentException(warning))
                return
            }

            val eventProcessor = (backend as DecoratingBackend).decorate(preparedEvent)

            (scheduler.guard as EventStore).runCriticalSection(
                SchedulerTask(scheduler, telemetryContext, eventProcessor, 0)
            )
            // The callback receives null only after the critical section returns; any exception
            // reaches it through the catch, so it is called exactly once.
            result.onSchedule(null)
        } catch (e: Exception) {
            logger.warning("Error scheduling event " + e.message)
            result.onSchedule(e)
        }
    }

    private fun run3() {
        val window = primary as Window
        val peekDecorView = window.peekDecorView()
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

        // Whether draw throws or not, the latch is always counted down, so a thread waiting on it
        // is never left blocked.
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
                // If logging itself fails, the latch is still released before the logging error is
                // rethrown.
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
            // B is cleared before the copy is requested; the p_2 callback receives the bitmap once
            // the copy ends.
            replay.B.set(false)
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
            // If the request fails, no callback will take ownership of the bitmap, so it is
            // recycled here.
            bitmap.recycle()
        }
    }
}
