package sdkcore

import android.content.Intent
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Looper
import app.consent.ConsentManager
import app.core.SdkServiceLocator
import app.core.SdkTestSupport.connect
import app.core.SdkTestSupport.onCommandThread
import app.core.SdkTestSupport.receiveConfigWith
import app.evrovia.DefaultTasks
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.ConfigServer

/**
 * A task's UPDATE_CONFIG job fetches the SDK's config from the local config server; the config it
 * gets becomes the config in force and the stored tasks follow it.
 */
@RunWith(RobolectricTestRunner::class)
class ConfigUpdateJobTest {
    private val sdk get() = SdkServiceLocator.instance
    private val server = ConfigServer().useAsConfigEndpoint()

    @Before fun consent() = KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()

    @After fun stopDi() {
        server.close()
        sdk.configRepository().currentConfig = null
        stopKoin()
    }

    /** A config adds a task whose job is UPDATE_CONFIG, run on the next Wi-Fi connection. */
    private fun addUpdateTask(name: String) =
        receiveConfigWith(DefaultTasks.tasks.first { it.name == "core" }.copy(name = name, jobs = listOf("UPDATE_CONFIG")))

    private fun task(name: String, job: String, trigger: String, endpoint: String = "") = """{"name": "$name", "data_endpoint": "$endpoint", "schedule": {"schedule_type": "EVENT_BASED"},
        "jobs": ["$job"], "execution_triggers": ["$trigger"], "interruption_triggers": []}"""
    private fun config(hash: String, vararg tasks: String) = """{"content": {"config_hash": "$hash", "config": {"tasks": [${tasks.joinToString()}]}}}"""
    private fun storedTasks() = onCommandThread { sdk.taskRepository().getAllTasks() }.associateBy { it.name }
    private fun storedTriggers() = storedTasks().values
        .associate { task -> task.name to task.executeTriggers.map { it.getTrigger()?.name } }

    @Test
    fun eachServedConfigReachesTheStoredTasks() {
        // The first config adds a Wi-Fi task, another one, and an update task run when the power connects.
        val update = task("update", "UPDATE_CONFIG", "WIFI_CONNECTED")
        val updateAgain = task("update_again", "UPDATE_CONFIG", "POWER_CONNECTED")
        server.serve(config("1", update, updateAgain, task("on_wifi", "SEND_RESULTS", "WIFI_CONNECTED"), task("other", "SEND_RESULTS", "WIFI_CONNECTED")))
        addUpdateTask("update")
        connect(ConnectivityManager.TYPE_WIFI)
        val wifi = listOf("WIFI_CONNECTED")
        val power = listOf("POWER_CONNECTED")
        assertEquals(mapOf("update_config" to wifi, "core" to wifi, "update" to wifi, "update_again" to power, "on_wifi" to wifi, "other" to wifi), storedTriggers())
        assertEquals("1", sdk.configRepository().currentConfig?.configHash)

        // The second changes that task's trigger and drops the other one.
        server.serve(config("2", update, updateAgain, task("on_wifi", "SEND_RESULTS", "POWER_CONNECTED")))
        val app = RuntimeEnvironment.getApplication()
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(mapOf("update_config" to wifi, "core" to wifi, "update" to wifi, "update_again" to power, "on_wifi" to power), storedTriggers())
    }

    @Test
    fun theDefaultUpdateTaskFetchesTheConfigWhoseChangesHoldThroughTheRoundsRuns() {
        // From the app's start: the default update task fetches the first config on Wi-Fi; its power task runs on its own.
        val onPower = task("on_power", "SEND_RESULTS", "POWER_CONNECTED")
        server.serve(config("1", onPower, task("dropped", "SEND_RESULTS", "WIFI_CONNECTED"), task("moved", "SEND_RESULTS", "WIFI_CONNECTED", "old")))
        onCommandThread {} // the SDK has started with consent and stored its default tasks
        connect(ConnectivityManager.TYPE_WIFI)
        assertEquals(setOf("update_config", "core", "on_power", "dropped", "moved"), storedTasks().keys)
        val app = RuntimeEnvironment.getApplication()
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, storedTasks().getValue("on_power").schedule.executionCount)

        // The second, fetched on the next Wi-Fi connection, drops a Wi-Fi task and moves another's endpoint: both runs
        // of that round end, and the stored tasks still follow it.
        server.serve(config("2", onPower, task("moved", "SEND_RESULTS", "WIFI_CONNECTED", "new")))
        connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
        val stored = storedTasks()
        assertEquals(setOf("update_config", "core", "on_power", "moved"), stored.keys)
        assertEquals("new" to 1, stored.getValue("moved").let { it.dataEndpoint to it.schedule.executionCount })
    }

    @Test
    fun aConfigTheServerCantGiveLeavesTheCurrentOne() {
        addUpdateTask("update")
        // No config to serve: the server answers 404.
        val current = onCommandThread { sdk.configRepository().currentConfig }
        connect(ConnectivityManager.TYPE_WIFI)
        assertSame(current, onCommandThread { sdk.configRepository().currentConfig })

        server.serve("{\"content\": {\"config\": ")
        addUpdateTask("update_again")
        val next = onCommandThread { sdk.configRepository().currentConfig }
        connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
        assertSame(next, onCommandThread { sdk.configRepository().currentConfig })
    }
}
