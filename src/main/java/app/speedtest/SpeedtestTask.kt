package app.speedtest

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import app.collections.CollectionUtils
import app.common.AnalyticsTracker
import app.common.FragmentUtils
import app.config.AppConfig
import app.config.TaskSpec
import app.entities.TaskEntity
import app.helpers.Helpers
import app.jobs.TaskDefinition
import sensor.ScheduledTaskRepository
import logging.Logger2 as Logger
import app.ui.handlers.TestPhase
import engine.TestPhase as TestState
import monster.dialog.MonsterTouchController
import app.performance.Rating
import app.phase.Phase
import prefs.PreferencesManager
import app.results.TestResult
import app.schedule.Schedule
import sensor.TaskRepository
import app.ui.FragmentRunnable
import java.util.Objects
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity

/**
 * Runnable whose work depends on mode: 0 loads the performance calculator, 1 re-enables the start
 * UI, 2 hides the monster, 3 starts or resumes a test, 4 refreshes state, and any other value runs
 * the periodic gauge update.
 */
class SpeedtestTask(
    val fragment: SpeedtestFragment,
    val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val manager = Application.getPerformanceManager()
                manager.load()
                fragment.performanceCalculator = manager.calculator
            }
            1 -> {
                fragment.isFirstRun = true
                fragment.startButton.visibility = View.VISIBLE
                fragment.setNavigationEnabled(true)
                MonsterTouchController().showMonster()
            }
            2 -> fragment.monsterController!!.hideMonster()
            3 -> {
                fragment.isRunning.set(false)
                // Stays "NONE" when there is no active network and becomes empty when the
                // connectivity service is unavailable, so analytics can tell the two cases apart.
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
                AnalyticsTracker.trackEvent("speedtest_fragment", "run_speedtest", connectionType)
                val repository = fragment.getRepository()
                val progressHolder = repository.progressHolder
                // A leftover pending result is cleared only when no test is running, so resuming a
                // live test keeps its data.
                if (!progressHolder.isTestInProgress()) {
                    progressHolder.pendingResult = null
                }
                val runner = repository.taskRunner
                val schedule = Schedule.MANUAL
                val data = runner.serviceBinder
                val context: android.app.Application = data.application
                val taskRepository = ScheduledTaskRepository.instance!!.taskStore() as TaskRepository
                // Looks up the stored task registered under the "manual" name.
                var startService: TaskDefinition? = synchronized(taskRepository.tasks) {
                    val entity = (CollectionUtils.concat(taskRepository.tasks, taskRepository.extraTasks) as ArrayList<*>)
                        .firstOrNull { (it as TaskEntity).name == "manual" } as TaskEntity?
                    if (entity == null) null else taskRepository.mapper.toDefinition(entity) as TaskDefinition
                }
                if (startService == null) {
                    // Falls back to the task declared in the app configuration.
                    val configHolder = ScheduledTaskRepository.instance!!.configHolder()
                    val spec = (configHolder.s as AppConfig).taskSettings.tasks
                        .firstOrNull { (it as TaskSpec).name == "manual" } as TaskSpec?
                    startService = if (spec != null) {
                        ScheduledTaskRepository.instance!!.taskFactory().create(spec)
                    } else {
                        null
                    }
                }
                var intent: Intent? = null
                // With no "manual" task in either the store or the configuration, no service is
                // bound, yet the UI below still moves into its running state.
                if (startService != null) {
                    intent = Helpers.createTaskIntent(context, startService.id, startService.name, schedule, "")
                }
                if (intent != null) {
                    data.application.bindService(intent, data.serviceConnection, Context.BIND_AUTO_CREATE)
                }
                val listener = fragment.listener
                if (listener != null) {
                    val activity = listener as MainActivity
                    activity.testPhase = TestPhase.STARTED
                    // The queued monster dialog is cancelled only when the
                    // "pref_monster_dialog_apps" preference is off.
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
                // Gauge limits are set only while attached, since they read views and calculator
                // state owned by the fragment.
                if (FragmentUtils.isAttached(fragment)) {
                    fragment.maxPing = fragment.performanceCalculator.getThresholds(Rating.POOR).ping.toInt()
                    val calculator = fragment.performanceCalculator
                    val awesome = Rating.AWESOME
                    fragment.awesomePing = calculator.getThresholds(awesome).ping.toInt()
                    // The ping gauge spans only the range above the awesome threshold, e.g. POOR
                    // ping 200 and AWESOME ping 20 give a maximum of 180.
                    fragment.pingGauge.setMaxValue(fragment.maxPing - fragment.awesomePing)
                    fragment.pingGauge.setMaxAwesomePingValue(fragment.awesomePing)
                    // Thresholds are divided by 1000 before being used as gauge maximums, e.g.
                    // 50000 becomes 50.
                    fragment.maxDownload = (fragment.performanceCalculator.getThresholds(awesome).download / 1000L).toInt()
                    fragment.downloadGauge.setMaxValue(fragment.maxDownload)
                    fragment.maxUpload = (fragment.performanceCalculator.getThresholds(awesome).upload / 1000L).toInt()
                    fragment.uploadGauge.setMaxValue(fragment.maxUpload)
                }
                fragment.resetViews()
                // A test already in progress is resumed from its snapshot instead of being started
                // again; with no snapshot it starts fresh.
                if (!fragment.progressHolder.isTestInProgress()) {
                    fragment.startTest()
                } else {
                    val snapshot = fragment.progressHolder.snapshot
                    if (snapshot != null) {
                        fragment.currentResult = TestResult(snapshot)
                        // The furthest phase with recorded progress decides which views are restored.
                        val phase = if (snapshot.uploadProgress <= 0L && snapshot.uploadBytes <= 0L) {
                            if (snapshot.downloadProgress > 0L) Phase.DOWNLOAD else Phase.PING
                        } else {
                            Phase.UPLOAD
                        }
                        fragment.pingLabel.alpha = 0.0f
                        fragment.downloadLabel.alpha = 0.0f
                        fragment.uploadLabel.alpha = 0.0f
                        if (phase === Phase.PING) {
                            fragment.pingLabel.alpha = 1f
                        } else if (phase === Phase.DOWNLOAD) fragment.downloadLabel.alpha =
                            1f else fragment.uploadLabel.alpha = 1f
                        fragment.updatePing()
                        fragment.pingGauge.alpha = 1f
                        fragment.pingValue.alpha = 1f
                        if (phase === Phase.DOWNLOAD) {
                            fragment.handler.post(FragmentRunnable(fragment, 5))
                            fragment.updateDownload()
                            fragment.downloadGauge.alpha = 1f
                            fragment.downloadValue.alpha = 1f
                        } else if (phase === Phase.UPLOAD) {
                            fragment.handler.post(FragmentRunnable(fragment, 5))
                            fragment.updateDownload()
                            fragment.downloadGauge.alpha = 1f
                            fragment.downloadValue.alpha = 1f
                            fragment.completeDownload()
                            fragment.updateUpload()
                            fragment.uploadGauge.alpha = 1f
                            fragment.uploadValue.alpha = 1f
                        }
                        // Restarts the periodic update loop that branch "else" keeps rescheduling
                        // every 1034 ms.
                        fragment.handler.postDelayed(fragment.updateRunnable!!, 1034L)
                    } else {
                        fragment.startTest()
                    }
                }
                fragment.progressBar.alpha = 1f
                fragment.progressBar.setColor(fragment.progressColor)
                fragment.progressBar.progress = 0
                // Makes the bar indeterminate until the test reports real progress.
                fragment.progressBar.isIndeterminate = true
                fragment.progressBar.progress = 2000
            }
            4 -> fragment.refreshState()
            else -> {
                Objects.toString(fragment.testState)
                // Ping updates also refresh download, so the download gauge shows its starting
                // state before that phase begins.
                when (fragment.testState) {
                    TestState.PING_RUNNING -> {
                        fragment.updatePing()
                        fragment.updateDownload()
                    }
                    TestState.DOWNLOAD_RUNNING -> {
                        fragment.updateDownload()
                    }
                    TestState.UPLOAD_RUNNING -> {
                        fragment.updateUpload()
                    }
                    else -> {
                    }
                }
                // Reschedules itself, so the loop runs until updateRunnable's callbacks are
                // removed from the handler.
                fragment.handler.postDelayed(fragment.updateRunnable!!, 1034L)
            }
        }
    }
}
