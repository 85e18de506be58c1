/*
 * Performs one of six steps of the speed test screen on a fragment, picked by mode: loading speed
 * requirements, showing the start button again, hiding the monster, starting a test, calling
 * startTestWhenReady, or restoring the views for the phase a test is in. Starting a test tracks
 * the connection type, binds the measurement service with the manual task, sizes the gauges from
 * the requirements and either starts the intro animation or rebuilds the screen from the result of
 * a test already in progress.
 */
package app.speedtest

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import ui.Analytics
import ui.AppUtils
import app.core.SdkServiceLocator
import storage.tables.TaskTableRow
import app.helpers.Helpers
import app.config.Task
import logging.Logger
import app.ui.handlers.TestPhase
import engine.TestPhase as TestState
import monster.dialog.MonsterTouchController
import app.performance.SpeedRating
import prefs.PreferencesManager
import model.SpeedTestResult
import app.schedule.Schedule
import app.ui.PostedAction
import java.util.Objects
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity

class SpeedtestTask(
    val fragment: SpeedtestFragment,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val manager = Application.dataService
                manager.ensureLoaded()
                // Mode 3 dereferences performanceCalculator with !!, so this step must have run
                // before a test starts.
                fragment.performanceCalculator = manager.requirements
            }
            1 -> {
                fragment.isFirstRun = true
                // The start button must already be bound, or !! throws.
                fragment.startButton!!.visibility = View.VISIBLE
                fragment.setNavigationEnabled(true)
                fragment.monsterController?.showMonster()
            }
            // Throws if the fragment has no monster controller, unlike mode 1, which skips it.
            2 -> fragment.monsterController!!.hideMonster()
            3 -> {
                fragment.isRunning.set(false)
                // The page's connection and place are read again, so the test gets the current ones.
                fragment.testRunner?.refresh()
                // Tracked value: the active network's type name, an empty string without a
                // connectivity service, or NONE when no network is active or a detached fragment
                // makes context!! throw.
                var connectionType = "NONE"
                try {
                    val connectivityManager = fragment.context!!
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                    if (connectivityManager == null) {
                        connectionType = ""
                    } else {
                        val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
                        if (activeNetworkInfo != null) {
                            connectionType = activeNetworkInfo.typeName
                        }
                    }
                } catch (e: NullPointerException) {
                    Logger.logException(e, "SpeedtestFragment")
                }
                Analytics.INSTANCE.trackEvent("speedtest_fragment", "run_speedtest", connectionType)
                val repository = fragment.testManager
                val progressHolder = repository.config
                // Only a running test keeps its previous result, which the restore branch below
                // reads; otherwise it is cleared first.
                if (!progressHolder.isTestInProgress()) {
                    progressHolder.previousResult = null
                }
                val runner = repository.sdkClient
                val schedule = Schedule.MANUAL
                val data = runner.connector
                val context: Context = data.context
                val taskRepository = SdkServiceLocator.instance.taskRepository()
                // Looks up the stored task registered under the "manual" name.
                var startService: Task? = synchronized(taskRepository.dataSource) {
                    val entity = taskRepository.dataSource.queryByColumns(taskRepository.scheduledTasksTable, emptyList(), emptyList())
                        .firstOrNull { (it as TaskTableRow).name == "manual" } as TaskTableRow?
                    if (entity == null) null else taskRepository.taskMapper.map(entity) as Task
                }
                if (startService == null) {
                    // Falls back to the task declared in the app configuration.
                    val configHolder = SdkServiceLocator.instance.configRepository()
                    val spec = configHolder.loadConfig().taskSchedulerConfig.taskItemConfigs
                        .firstOrNull { it.name == "manual" }
                    startService = if (spec != null) {
                        SdkServiceLocator.instance.taskFactory().createTask(spec)
                    } else {
                        null
                    }
                }
                var intent: Intent? = null
                // With no task from either source, no intent is built and no service is bound.
                if (startService != null) {
                    intent = Helpers.createTaskIntent(context, startService.id, startService.name, schedule, "")
                }
                if (intent != null) {
                    // BIND_AUTO_CREATE creates the service if it is not running; the connector's
                    // service connection receives the binding.
                    data.context.bindService(intent, data.serviceConnection, Context.BIND_AUTO_CREATE)
                }
                val listener = fragment.activity
                if (listener != null) {
                    val activity = listener as MainActivity
                    activity.testPhase = TestPhase.STARTED
                    // While the monster apps dialog has not yet been shown, any runnable the
                    // activity has pending is removed from its handler.
                    if (!PreferencesManager.getInstance().isDialogShown("pref_monster_dialog_apps")) {
                        val handler = activity.handler
                        if (handler != null) {
                            val dialogRunnable = activity.pendingTask
                            if (dialogRunnable != null) {
                                handler.removeCallbacks(dialogRunnable)
                            }
                        }
                    }
                }
                if (AppUtils.isFragmentActive(fragment)) {
                    // Gauge scales come from requirement levels, e.g. POOR max latency 150 and
                    // AWESOME 30 give a latency range of 120 with the awesome mark at 30.
                    fragment.latencyX = fragment.performanceCalculator!!.getRequirement(SpeedRating.POOR).maxLatency.toInt()
                    val calculator = fragment.performanceCalculator!!
                    val awesome = SpeedRating.AWESOME
                    fragment.latencyY = calculator.getRequirement(awesome).maxLatency.toInt()
                    fragment.latencyCircle!!.setMaxValue((fragment.latencyX - fragment.latencyY).toFloat())
                    fragment.latencyCircle!!.setMaxAwesomePingValue(fragment.latencyY.toFloat())
                    // Speed maxima are the AWESOME minimums divided by 1000 with truncation, e.g.
                    // 50500 becomes 50.
                    fragment.downloadX = (calculator.getRequirement(awesome).minDownload / 1000L).toInt()
                    fragment.downloadCircle!!.setMaxValue(fragment.downloadX.toFloat())
                    fragment.uploadX = (calculator.getRequirement(awesome).minUpload / 1000L).toInt()
                    fragment.uploadCircle!!.setMaxValue(fragment.uploadX.toFloat())
                }
                fragment.resetViewsForTest()
                if (!progressHolder.isTestInProgress()) {
                    fragment.startSpeedTestAnimation()
                } else {
                    val snapshot = progressHolder.previousResult
                    if (snapshot != null) {
                        // The snapshot is copied into the fragment's result before the views are
                        // rebuilt from it.
                        fragment.testResult = SpeedTestResult(snapshot)
                        // The furthest phase with recorded progress decides which views are restored.
                        val phase = if (snapshot.uploadSpeed <= 0L) {
                            // E.g. download 4000 and upload 0 gives DOWNLOAD_RUNNING; both zero
                            // gives PING_RUNNING.
                            if (snapshot.downloadSpeed > 0L) TestState.DOWNLOAD_RUNNING else TestState.PING_RUNNING
                        } else {
                            TestState.UPLOAD_RUNNING
                        }
                        // All three meteors are hidden first, so only the one for the current
                        // phase becomes visible.
                        fragment.latencyMeteor!!.alpha = 0.0f
                        fragment.downloadMeteor!!.alpha = 0.0f
                        fragment.uploadMeteor!!.alpha = 0.0f
                        if (phase === TestState.PING_RUNNING) {
                            fragment.latencyMeteor!!.alpha = 1f
                        } else if (phase === TestState.DOWNLOAD_RUNNING) fragment.downloadMeteor!!.alpha =
                            1f else fragment.uploadMeteor!!.alpha = 1f
                        fragment.showLatencySpeed()
                        fragment.latencyCircle!!.alpha = 1f
                        fragment.latencyLabel!!.alpha = 1f
                        // Later phases show every earlier gauge too: download shows latency and
                        // download, and upload adds the moved download labels and the upload
                        // gauge.
                        if (phase === TestState.DOWNLOAD_RUNNING) {
                            fragment.MainHandler.post(PostedAction(fragment, 5))
                            fragment.showDownloadSpeed()
                            fragment.downloadCircle!!.alpha = 1f
                            fragment.downloadLabel!!.alpha = 1f
                        } else if (phase === TestState.UPLOAD_RUNNING) {
                            fragment.MainHandler.post(PostedAction(fragment, 5))
                            fragment.showDownloadSpeed()
                            fragment.downloadCircle!!.alpha = 1f
                            fragment.downloadLabel!!.alpha = 1f
                            fragment.moveDownloadLabels()
                            fragment.showUploadSpeed()
                            fragment.uploadCircle!!.alpha = 1f
                            fragment.uploadLabel!!.alpha = 1f
                        }
                        // The fragment's reset runnable runs 1034 ms later.
                        fragment.MainHandler.postDelayed(fragment.resetRunnable, 1034L)
                    } else {
                        // A test in progress without a saved result starts like a fresh one.
                        fragment.startSpeedTestAnimation()
                    }
                }
                // The progress bar is shown in the current color and made indeterminate, with
                // progress set to 0 and then to 2000.
                fragment.smoothProgress!!.alpha = 1f
                fragment.smoothProgress!!.setColor(fragment.currentColor)
                fragment.smoothProgress!!.progress = 0
                fragment.smoothProgress!!.isIndeterminate = true
                fragment.smoothProgress!!.progress = 2000
            }
            4 -> fragment.startTestWhenReady()
            else -> {
                Objects.toString(fragment.testState)
                // PING_RUNNING shows both the latency and download views; any state other than the
                // three running phases shows nothing, but the reset is still posted.
                when (fragment.testState) {
                    TestState.PING_RUNNING -> {
                        fragment.showLatencySpeed()
                        fragment.showDownloadSpeed()
                    }
                    TestState.DOWNLOAD_RUNNING -> {
                        fragment.showDownloadSpeed()
                    }
                    TestState.UPLOAD_RUNNING -> {
                        fragment.showUploadSpeed()
                    }
                    else -> {
                    }
                }
                fragment.MainHandler.postDelayed(fragment.resetRunnable, 1034L)
            }
        }
    }
}
