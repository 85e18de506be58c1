package app.config

import app.core.SdkTestSupport.connect
import app.core.SdkTestSupport.onCommandThread
import app.core.SdkTestSupport.receiveConfigWith
import android.content.Context
import android.content.Intent
import android.app.job.JobScheduler
import android.media.AudioManager
import android.os.BatteryManager
import android.net.ConnectivityManager
import android.os.Looper
import app.consent.ConsentManager
import app.core.SdkServiceLocator
import app.evrovia.DefaultTasks
import app.filter.Scope
import androidx.startup.InitializationProvider
import storage.tables.TaskStatsTable
import storage.tables.TaskStatsTableRow
import java.time.Duration
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import sdkconfig.ScheduleConfig
import servers.ResultsUploadServer

/**
 * From the app's start the SDK stores its default tasks; with consent a Wi-Fi connection starts
 * them, as each task's schedule, triggers, data limit and jobs allow; a task repeats by its period, a
 * run counts in the foreground while the app is shown, and withdrawing consent stops collection.
 */
@RunWith(RobolectricTestRunner::class)
class TaskSchedulingTest {
    /**
     * Both steps run after every test, whether it passed or failed, so no stored config or
     * container is left for the next one.
     */
    @After fun stopDi() {
        // The SDK's service locator outlives the test: the next start takes the defaults again.
        sdk.configRepository().currentConfig = null
        // Koin can be started only once at a time; each test's new Application starts it again, so
        // the previous container must be stopped here.
        stopKoin()
    }

    private val sdk get() = SdkServiceLocator.instance
    /**
     * single() fails the test when no task, or more than one task, is named "core", so a duplicate
     * default task is caught.
     */
    private fun storedCoreTask(): Task = onCommandThread { sdk.taskRepository().getAllTasks() }.single { it.name == "core" }
    /** How many runs of each stored task have ended. */
    private fun runs(): Map<String, Int> = onCommandThread { sdk.taskRepository().getAllTasks() }.associate { it.name to it.schedule.executionCount }
    /**
     * Consent goes through the app's ConsentManager, not the SDK directly; the assertion checks it
     * has reached the SDK's privacy repository once queued commands ran.
     */
    private fun setConsent(given: Boolean) {
        val consent = KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java)
        if (given) consent.optIn() else consent.optOut()
        assertEquals(given, onCommandThread { sdk.privacyRepository().isConsentGiven() })
    }

    @Test
    fun theAppStartStoresTheDefaultTasks() {
        val task = storedCoreTask()
        assertEquals(TaskState.READY, task.state)
        // The order counts: the run's results are sent after the CORE command.
        assertEquals(listOf("CORE", "SEND_RESULTS"), task.commands.map { it.value() })
        assertEquals("WIFI_CONNECTED", task.executeTriggers.single().getTrigger()?.name)
    }

    @Test
    fun aTaskOverItsDataLimitIsHeldBackUnlessExcludedFromTheLimits() {
        // The default tasks require consent; without it none of them would run on the connection.
        setConsent(true)
        // A config adds a task limited to 1 KB a day; today its stats show 5 KB used in the background.
        val limited = DefaultTasks.tasks.first { it.name == "core" }.copy(
            name = "limited", dataUsageLimits = DataUsageLimits(1L, 1L, Scope.BACKGROUND), excludedFromSdkDataUsageLimits = false
        )
        // The same limit and usage for a task excluded from the SDK's data limits.
        val exempt = limited.copy(name = "exempt", excludedFromSdkDataUsageLimits = true)
        // The stats rows go in before the configs arrive, so the first check at the connection
        // already counts the 5 KB. The timestamp is now, so the rows fall within today.
        onCommandThread {
            val stats = TaskStatsTable()
            for (name in listOf("limited", "exempt")) {
                val usage = TaskStatsTableRow(
                    0L, name, 0, 0, "UNKNOWN", System.currentTimeMillis().toString(), 0, 1, "0", "5000", "0", "0", "0", "0", false
                )
                sdk.dataSource().insert(stats, stats.toContentValues(usage))
            }
        }
        receiveConfigWith(limited)
        receiveConfigWith(exempt)
        connect(ConnectivityManager.TYPE_WIFI)
        // The two default tasks run once each; "limited" and "exempt" have the same usage, and
        // only the exemption lets "exempt" run.
        assertEquals(mapOf("update_config" to 1, "core" to 1, "limited" to 0, "exempt" to 1), runs())
    }

    @Test
    fun aWifiConnectionDecidesEachTaskByItsScheduleTriggersAndJobs() {
        setConsent(true)
        val core = DefaultTasks.tasks.first { it.name == "core" }
        // A rolling-window schedule whose initial delay and period are both delay ms.
        fun window(delay: Long) = ScheduleConfig(delay, delay, -1, false, true, "ROLLING_WINDOW", 0L)
        for (item in listOf(
            core.copy(name = "now", schedule = window(0L)),
            // A window task waits out its initial delay.
            core.copy(name = "later", schedule = window(60_000L)),
            // Every trigger must hold, and the power is not connected.
            core.copy(name = "waiting", executionTriggers = listOf("WIFI_CONNECTED", "POWER_CONNECTED")),
            // No interruption trigger may hold, and the power is disconnected.
            core.copy(name = "interrupted", interruptionTriggers = listOf("POWER_DISCONNECTED")),
            // A network-intensive task waits while data saver is on.
            core.copy(name = "intensive", isNetworkIntensive = true),
            // No job name is known: the run fails at once.
            core.copy(name = "no_jobs", jobs = listOf("NO_SUCH_JOB"))
        )) receiveConfigWith(item)
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Data saver is on from here, before the connection that starts the checks.
        shadowOf(connectivity).setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
        connect(ConnectivityManager.TYPE_WIFI)
        // Read on the command thread, so every run the connection started has ended.
        val states = onCommandThread { sdk.taskRepository().getAllTasks() }.associate { it.name to it.state }
        // A run that ends leaves its task READY for the next, or in ERROR.
        assertEquals(mapOf("update_config" to TaskState.READY, "core" to TaskState.READY, "now" to TaskState.READY, "later" to TaskState.SCHEDULED,
            "waiting" to TaskState.WAITING_FOR_TRIGGERS, "interrupted" to TaskState.WAITING_FOR_TRIGGERS, "intensive" to TaskState.READY, "no_jobs" to TaskState.ERROR), states)
        // "no_jobs" counts one run although it failed: a failed run still ends. "intensive" stays
        // READY without a run.
        assertEquals(mapOf("update_config" to 1, "core" to 1, "now" to 1, "later" to 0, "waiting" to 0, "interrupted" to 0, "intensive" to 0, "no_jobs" to 1), runs())
    }

    @Test
    fun aTaskDueInAMinuteIsBookedWithTheJobServiceAndRunsWhenItsJobRuns() {
        setConsent(true)
        receiveConfigWith(DefaultTasks.tasks.first { it.name == "core" }.copy(name = "later", schedule = ScheduleConfig(60_000L, 60_000L, -1, false, true, "ROLLING_WINDOW", 0L)))
        connect(ConnectivityManager.TYPE_WIFI)
        val scheduler = RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
        // The read waits for queued commands, so the booking made at the connection is visible; !!
        // fails the test if no job was booked.
        val job = onCommandThread { scheduler.getPendingJob(BackgroundJobScheduler.TASKS_JOB_ID) }!!
        // The time between the config and the booking comes off the minute, so the latency is
        // allowed up to 10 s less.
        assertTrue(job.minLatencyMillis in 50_000L..60_000L)
        // The minute passes, and the system runs the booked job's command as the job service does.
        onCommandThread {
            val task = sdk.taskRepository().getAllTasks().single { it.name == "later" }
            // Moving the schedule time 1 ms into the past makes the task due without waiting out
            // the minute.
            sdk.taskRepository().replaceTask(task.copy(schedule = task.schedule.copy(scheduleTimeMillis = System.currentTimeMillis() - 1)))
            // The job's transient extras must be enough for the controller to rebuild the command;
            // !! fails the test when they are not.
            sdk.serviceController().commandFor(job.transientExtras)!!.run()
        }
        assertEquals(1, runs()["later"])
    }

    @Test
    fun aTaskWithARepeatPeriodRunsAgainByItselfWhenThePeriodHasPassed() {
        setConsent(true)
        // use() closes the endpoint once the results are read, even if the block throws.
        val sent = ResultsUploadServer().useAsResultsEndpoint().use { endpoint ->
            // A window task that runs on Wi-Fi and repeats once, 2 s after its run.
            receiveConfigWith(DefaultTasks.tasks.first { it.name == "core" }.copy(name = "repeating", schedule = ScheduleConfig(0L, 2000L, 1, false, true, "ROLLING_WINDOW", 0L)))
            connect(ConnectivityManager.TYPE_WIFI)
            // The poll is bounded: if the second run never comes, the loop ends and the size check
            // below fails.
            val deadline = System.currentTimeMillis() + 20_000
            while (runs()["repeating"] != 2 && System.currentTimeMillis() < deadline) Thread.sleep(100)
            // Other tasks send results too, so only uploads whose first job result names
            // "repeating" are kept.
            endpoint.received().map { JSONObject(it).getJSONArray("job_results").getJSONObject(0) }.filter { it.getString("task_name") == "repeating" }
        }
        assertEquals(2, sent.size)
        // The repeat may come late but never before its 2000 ms period.
        assertTrue(sent[1].getLong("time_in_millis") - sent[0].getLong("time_in_millis") >= 2000L)
    }

    @Test
    // ProcessLifecycleOwner follows only the first app that its class loader starts: this config gives the test a class loader of its own.
    @Config(instrumentedPackages = ["com.raltatia.sdk.domain"])
    fun aRunWhileTheAppIsShownIsCountedInTheForegroundAndOneAfterItIsHiddenInTheBackground() {
        // Android creates the manifest's startup provider as the process starts; Robolectric leaves that to the test.
        Robolectric.buildContentProvider(InitializationProvider::class.java).create()
        setConsent(true)
        val stats = ResultsUploadServer().useAsResultsEndpoint().use {
            // setup() takes the activity to resumed, so the app counts as shown for the first run.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            connect(ConnectivityManager.TYPE_WIFI)
            // Waits for the first run to end while the activity is still resumed.
            onCommandThread { }
            // The user leaves the app: once its last activity has stopped for a moment, the app counts as hidden.
            main.pause().stop()
            // ProcessLifecycleOwner reports the app as stopped only after a short delay (700 ms)
            // following the last activity's stop; one second covers it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            // Losing the network first makes this a new connection, so WIFI_CONNECTED holds again.
            connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
            onCommandThread { sdk.taskStatsRepository().getTaskStats() }.filter { it.taskName == "core" }
        }
        // One stats row per run, in run order: the first counted only in the foreground, the
        // second only in the background.
        assertEquals(listOf(1 to 0, 0 to 1), stats.map { it.foregroundExecutionCount to it.backgroundExecutionCount })
    }

    @Test
    fun connectingThePowerStartsATaskThatWaitsForIt() {
        setConsent(true)
        receiveConfigWith(DefaultTasks.tasks.first { it.name == "core" }.copy(name = "on_power", executionTriggers = listOf("POWER_CONNECTED")))
        val app = RuntimeEnvironment.getApplication()
        // The sticky battery broadcast makes the charging state readable by anyone who registers
        // for it, not only by receivers that are already listening.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        // Delivers both broadcasts to their receivers on the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        // No network connects in this test, so the Wi-Fi tasks stay at zero and only the power
        // trigger starts a run.
        assertEquals(mapOf("update_config" to 0, "core" to 0, "on_power" to 1), runs())
    }

    @Test
    fun aPhoneCallStartsATaskThatWaitsForIt() {
        setConsent(true)
        receiveConfigWith(DefaultTasks.tasks.first { it.name == "core" }.copy(name = "in_call", executionTriggers = listOf("AUDIO_ON_TELEPHONY_CALL")))
        val audio = RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audio.mode = AudioManager.MODE_IN_CALL
        // Delivers the audio mode change to its listeners.
        shadowOf(Looper.getMainLooper()).idle()
        // The mode listener runs on the SDK's command thread and queues the scheduler's check after it.
        assertEquals(AudioManager.MODE_IN_CALL, onCommandThread { sdk.audioStateTrigger().mode })
        assertEquals(1, runs()["in_call"])
    }

    @Test
    fun consentGatesTheTasksThatRequireItAndWithdrawingItStopsCollection() {
        // Without consent only a task that does not require it runs.
        val free = DefaultTasks.tasks.first { it.name == "core" }.let { it.copy(name = "free", schedule = it.schedule.copy(consentRequired = false)) }
        // Consent has not been given yet in this test.
        receiveConfigWith(free)
        connect(ConnectivityManager.TYPE_WIFI)
        assertEquals(mapOf("update_config" to 0, "core" to 0, "free" to 1), runs())
        setConsent(true)
        // The connection has to be new after consent for WIFI_CONNECTED to hold again and start
        // the consent tasks.
        connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
        assertTrue(storedCoreTask().schedule.executionCount > 0)

        // Opting out must remove the stored tasks, stop the running ones and unregister the
        // network callbacks.
        setConsent(false)
        assertTrue(onCommandThread { sdk.taskRepository().getAllTasks() }.isEmpty())
        assertTrue(onCommandThread { sdk.taskRepository().runningTaskDatasource.values.isEmpty() })
        // The network is no longer followed: no trigger hears the next connection.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).networkCallbacks.isEmpty())
    }
}
