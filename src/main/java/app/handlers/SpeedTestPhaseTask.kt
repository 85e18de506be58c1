/*
 * Applies one phase report of a running speed test to the speed test fragment. It first rebuilds
 * the fragment's current result from the report, carrying location and network fields over from
 * the previous result, and records the new phase. A branch chosen by the phase's ordinal then
 * drives the meteor animations, the action bar title and the progress bar. For the download and
 * upload stages, the fragment's resultsObserver is restarted on its MainHandler, timed by the
 * report's durations. On the first terminal phase, the finished result goes to a
 * SpeedTestResultTask on the thread pool, which is given a MonsterDialogAction of kind 2 as its
 * callback.
 */
package app.handlers

import meteor.test.and.grade.internet.connection.speed.R
import android.os.AsyncTask
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import app.speedtest.MonsterDialogAction
import app.speedtest.SpeedtestFragment
import app.speedtest.SpeedtestTask
import app.stats.ConnectionType
import app.status.LocationPermissionState
import app.ui.PostedAction
import app.ui.handlers.SpeedTestResultTask
import engine.TestPhase
import engine.TestResult
import logging.Logger
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import ui.AppUtils

/**
 * The speed test page's update for one phase report of the running test (kind 1 of the merged
 * TaskRunnable): per-phase meteor animations, titles and progress; the finished result is saved.
 */
class SpeedTestPhaseTask(
    val action: MonsterDialogAction,
    val result: TestResult,
    val activity: FragmentActivity,
    val state: TestPhase
) : Runnable {

    override fun run() {
        // A fresh result is built on every call, and the location and connection fields are copied
        // from the fragment's previous result only when one exists.
        val speedTestResult = SpeedTestResult(result)

        val fragment = action.fragment
        // The location name is rendered by LocationPermissionState from the previous result. The
        // SSID is carried over only when the previous connection kind was WIFI, while networkName
        // takes the same label for every connection kind.
        fragment.lastResult?.let { previousResult ->
            val str = LocationPermissionState.getText(
                activity,
                previousResult
            ).toString()
            speedTestResult.latitude = previousResult.latitude
            speedTestResult.longitude = previousResult.longitude
            speedTestResult.locationName = str
            if (previousResult.connectionKind == ConnectionType.WIFI) speedTestResult.ssid = previousResult.label
            speedTestResult.connectionType = previousResult.connectionType
            speedTestResult.networkType = previousResult.measurement
            speedTestResult.networkName = previousResult.label
        }

        val testResult = speedTestResult
        testResult.toString()
                state.toString()
        // The fragment's testResult is replaced before the branches run, so the save at the end
        // stores this report's values.
        fragment.testResult = testResult

        val lastTestState = fragment.testState
        // The phase that was current before this update is kept, so the COMPLETED branch can tell
        // whether the UPLOAD_FINISHED branch already showed the results.
        fragment.testState = state

        // Branches follow the phase's ordinal position
        when (state.ordinal) {
            // Ordinals 0 and 7, and any above 9, match no branch, so such a report only updates
            // the stored result and state and may trigger the save below.
            1 -> {
                // On an error report here only the latency meteor is faded out; no other view is
                // changed.
                if (state.error) {
                    Logger.log("SpeedtestFragment", "Error in ping")
                    SpeedtestFragment.fadeOutView(fragment.latencyMeteor!!)
                }
            }

            4 -> {
                if (state.error) {
                    SpeedtestFragment.fadeOutView(fragment.downloadMeteor!!)
                }
            }

            // The latency figure is shown whether or not the report failed. On success the meteors
            // swap and the progress bar restarts at 0 in the poor colour. Each view change is
            // guarded by isFragmentActive, so a detached fragment's views are not touched.
            2 -> {
                fragment.showLatencySpeed()
                if (state.error) {
                    SpeedtestFragment.fadeOutView(fragment.downloadMeteor!!)
                } else if (AppUtils.isFragmentActive(fragment)) {
                    fragment.latencyMeteor!!.stop()
                    fragment.downloadMeteor!!.start()
                    // A still-running animator is cancelled before the download animations start,
                    // so two animations are not in progress at once.
                    if (fragment.animator?.isRunning == true) {
                        fragment.animator?.cancel()
                    }
                    // PostedAction of kind 5 is queued on MainHandler rather than run inline, so
                    // it runs only after this update has returned.
                    fragment.MainHandler.post(PostedAction(fragment, 5))
                    fragment.setActionBarTitle(fragment.getString(R.string.txt_title_download))
                    SpeedtestFragment.fadeOutView(fragment.latencyMeteor!!)
                    SpeedtestFragment.fadeView(fragment.downloadMeteor!!, 1.0f, 300, 0)
                    // The download meteor rises 50 px over 900 ms while it fades in over 300 ms.
                    // The upload branch later moves its meteor to translationY 0.
                    fragment.downloadMeteor!!.animate().translationY(-50.0f).setDuration(900L)
                        .setInterpolator(DecelerateInterpolator()).start()
                    SpeedtestFragment.fadeView(fragment.downloadCircle!!, 1.0f, 300, 0)
                    SpeedtestFragment.fadeView(fragment.downloadLabel!!, 1.0f, 300, 0)
                    fragment.smoothProgress!!.setIndeterminate(false)
                    fragment.smoothProgress!!.setProgress(0)
                    fragment.smoothProgress!!.setColor(fragment.poorColor)
                    val duration = result.downloadDuration
                    if (AppUtils.isFragmentActive(fragment)) {
                        val mainHandler = fragment.MainHandler
                        val progressUpdater = fragment.resultsObserver
                        // The progress updater is removed before it is reposted, so only one copy
                        // ticks; its duration then switches to the download time, and the first
                        // tick comes after 50 ms.
                        mainHandler.removeCallbacks(progressUpdater)
                        progressUpdater.delay = duration
                        mainHandler.postDelayed(progressUpdater, 50L)
                    }
                }
            }

            // This ordinal only shows the latency speed and leaves the meteors and progress bar
            // alone.
            3 -> {
                fragment.showLatencySpeed()
            }

            // The download speed is shown first. On an error, a toast appears (duration 0 is
            // Toast.LENGTH_SHORT) and the upload meteor is faded out.
            5 -> {
                fragment.showDownloadSpeed()
                if (state.error) {
                    Toast.makeText(fragment.context, R.string.txt_download_error, 0).show()
                    SpeedtestFragment.fadeOutView(fragment.uploadMeteor!!)
                }
            }

            // This branch mirrors the download stage for upload: on success the download meteor
            // stops, moveDownloadLabels runs, the upload meteor, circle and label fade in, and the
            // progress bar restarts at 0 in the poor colour.
            6 -> {
                if (state.error) {
                    SpeedtestFragment.fadeOutView(fragment.uploadMeteor!!)
                } else if (AppUtils.isFragmentActive(fragment)) {
                    fragment.downloadMeteor!!.stop()
                    fragment.uploadMeteor!!.start()
                    fragment.setActionBarTitle(fragment.getString(R.string.txt_title_upload))
                    SpeedtestFragment.fadeOutView(fragment.downloadMeteor!!)
                    SpeedtestFragment.fadeView(fragment.uploadMeteor!!, 1.0f, 300, 0)
                    fragment.uploadMeteor!!.animate().translationY(0.0f).setDuration(900L)
                        .setInterpolator(DecelerateInterpolator()).start()
                    fragment.moveDownloadLabels()
                    SpeedtestFragment.fadeView(fragment.uploadCircle!!, 1.0f, 300, 0)
                    SpeedtestFragment.fadeView(fragment.uploadLabel!!, 1.0f, 300, 0)
                    if (fragment.animator?.isRunning == true) {
                        fragment.animator?.cancel()
                    }
                    fragment.smoothProgress!!.setColor(fragment.poorColor)
                    fragment.smoothProgress!!.setIndeterminate(false)
                    fragment.smoothProgress!!.setProgress(0)
                    val duration2 = result.uploadDuration
                    if (AppUtils.isFragmentActive(fragment)) {
                        val mainHandler2 = fragment.MainHandler
                        val progressUpdater = fragment.resultsObserver
                        // Same restart as in the download branch, this time timed by
                        // uploadDuration.
                        mainHandler2.removeCallbacks(progressUpdater)
                        progressUpdater.delay = duration2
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
                // The visibility check makes this block run once per test: the first COMPLETED
                // report hides the spinner, so a repeated one skips it. The retry button's text
                // colour -1 is the int for opaque white, and the button becomes clickable again.
                if (fragment.progressSpinner!!.getVisibility() == View.VISIBLE) {
                    fragment.progressSpinner!!.setVisibility(View.INVISIBLE)
                    fragment.retryButton!!.setTextColor(-1)
                    fragment.retryButton!!.setClickable(true)
                    if (fragment.isResumed.get()) {
                        // A pending restart is scheduled 800 ms after the spinner hides, and only
                        // while the spinner was still visible.
                        fragment.MainHandler.postDelayed(SpeedtestTask(fragment, 3), 800L)
                    }
                }
            }
        }

        // isRunning serves here as a one-shot latch: the first terminal phase sets it, so the
        // result is stored at most once even when both UPLOAD_FINISHED and COMPLETED arrive.
        if (!fragment.isRunning.get() && (state == TestPhase.UPLOAD_FINISHED || state == TestPhase.COMPLETED)) {
            fragment.isRunning.set(true)
            if (AppUtils.isFragmentActive(fragment)) {
                // The database write runs on AsyncTask.THREAD_POOL_EXECUTOR, off the calling
                // thread. The task receives its result, DAO and callback through fields set before
                // executeOnExecutor, and an empty Void array as its params.
                val dao = SpeedTestDatabase.getInstance(fragment.requireContext()).speedTestDao()
                // This local result shadows the constructor's TestResult; it holds the
                // SpeedTestResult built at the start of run.
                val result = fragment.testResult
                val callback = MonsterDialogAction(fragment, 2)
                val task = SpeedTestResultTask()
                task.result = result
                task.target = callback
                task.database = dao
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, *arrayOfNulls<Void>(0))
            }
        }
    }
}
