package sdkcore

import android.content.Intent
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Looper
import app.consent.ConsentManager
import app.core.SdkServiceLocator
import app.core.SdkTestSupport.connect
import app.core.SdkTestSupport.onCommandThread
import android.net.ConnectivityManager.TYPE_WIFI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.json.JSONObject
import serverresponse.PacketSender
import servers.MediaFileServer
import servers.ResultsUploadServer
import servers.UdpEchoServer
import java.io.File
import java.time.Duration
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
 * gets becomes the config in force and the stored tasks follow it, and its jobs measure with its
 * settings (a task's config_overrides over them).
 */
@RunWith(RobolectricTestRunner::class)
class ConfigUpdateJobTest {
    private val sdk get() = SdkServiceLocator.instance
    /**
     * JUnit makes a new instance per test, so each test gets its own config server, closed in
     * stopDi.
     */
    private val server = ConfigServer().useAsConfigEndpoint()

    @Before fun consent() {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        onCommandThread {} // the SDK has started with consent and stored its default tasks
    }

    @After fun stopDi() {
        server.close()
        // Cleared so that a config fetched in this test does not carry into the next one.
        sdk.configRepository().currentConfig = null
        stopKoin()
    }

    /**
     * Values are pasted into the JSON unescaped, so names and endpoints must hold no quotes. The
     * endpoint defaults to an empty string.
     */
    private fun task(name: String, job: String, trigger: String, endpoint: String = "") = """{"name": "$name", "data_endpoint": "$endpoint", "schedule": {"schedule_type": "EVENT_BASED"},
        "jobs": ["$job"], "execution_triggers": ["$trigger"], "interruption_triggers": []}"""
    /**
     * joinToString puts ", " between tasks, which keeps the array valid JSON. No tasks gives
     * "tasks": [].
     */
    private fun config(hash: String, vararg tasks: String) = """{"content": {"config_hash": "$hash", "config": {"tasks": [${tasks.joinToString()}]}}}"""
    /**
     * Read on the command thread, where the SDK writes tasks. associateBy keeps only the last task
     * of a duplicated name.
     */
    private fun storedTasks() = onCommandThread { sdk.taskRepository().getAllTasks() }.associateBy { it.name }
    /**
     * A trigger whose getTrigger() is null shows as a null entry in its task's list.
     */
    private fun storedTriggers() = storedTasks().values
        .associate { task -> task.name to task.executeTriggers.map { it.getTrigger()?.name } }

    @Test
    fun eachServedConfigReachesTheStoredTasks() {
        // The first config adds a Wi-Fi task, another one, and an update task run when the power connects.
        val update = task("update", "UPDATE_CONFIG", "WIFI_CONNECTED")
        val updateAgain = task("update_again", "UPDATE_CONFIG", "POWER_CONNECTED")
        server.serve(config("1", update, updateAgain, task("on_wifi", "SEND_RESULTS", "WIFI_CONNECTED"), task("other", "SEND_RESULTS", "WIFI_CONNECTED")))
        // The Wi-Fi trigger runs the default update_config task, which fetches config "1".
        connect(ConnectivityManager.TYPE_WIFI)
        val wifi = listOf("WIFI_CONNECTED")
        val power = listOf("POWER_CONNECTED")
        // update_config and core are the SDK's own tasks: they stay although config "1" does not
        // list them.
        assertEquals(mapOf("update_config" to wifi, "core" to wifi, "update" to wifi, "update_again" to power, "on_wifi" to wifi, "other" to wifi), storedTriggers())
        assertEquals("1", sdk.configRepository().currentConfig?.configHash)

        // The second changes that task's trigger and drops the other one.
        server.serve(config("2", update, updateAgain, task("on_wifi", "SEND_RESULTS", "POWER_CONNECTED")))
        val app = RuntimeEnvironment.getApplication()
        // Sent before POWER_CONNECTED, so any reader of the sticky battery status already sees
        // charging when that broadcast arrives.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        // update_again's power trigger fetches config "2".
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        // "other" is gone and on_wifi now runs on power, while the SDK's own tasks stay.
        assertEquals(mapOf("update_config" to wifi, "core" to wifi, "update" to wifi, "update_again" to power, "on_wifi" to power), storedTriggers())
    }

    @Test
    fun theDefaultUpdateTaskFetchesTheConfigWhoseChangesHoldThroughTheRoundsRuns() {
        // From the app's start: the default update task fetches the first config on Wi-Fi; its power task runs on its own.
        val onPower = task("on_power", "SEND_RESULTS", "POWER_CONNECTED")
        server.serve(config("1", onPower, task("dropped", "SEND_RESULTS", "WIFI_CONNECTED"), task("moved", "SEND_RESULTS", "WIFI_CONNECTED", "old")))
        connect(ConnectivityManager.TYPE_WIFI)
        assertEquals(setOf("update_config", "core", "on_power", "dropped", "moved"), storedTasks().keys)
        val app = RuntimeEnvironment.getApplication()
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        app.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        shadowOf(Looper.getMainLooper()).idle()
        // The power connection alone ran on_power once.
        assertEquals(1, storedTasks().getValue("on_power").schedule.executionCount)

        // The second, fetched on the next Wi-Fi connection, drops a Wi-Fi task and moves another's endpoint: both runs
        // of that round end, and the stored tasks still follow it.
        server.serve(config("2", onPower, task("moved", "SEND_RESULTS", "WIFI_CONNECTED", "new")))
        connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
        val stored = storedTasks()
        assertEquals(setOf("update_config", "core", "on_power", "moved"), stored.keys)
        // The stored task takes the new endpoint and still counts one run.
        assertEquals("new" to 1, stored.getValue("moved").let { it.dataEndpoint to it.schedule.executionCount })
    }

    @Test
    fun aConfigTheServerCantGiveLeavesTheCurrentOne() {
        // No config to serve: the server answers 404.
        val current = onCommandThread { sdk.configRepository().currentConfig }
        connect(ConnectivityManager.TYPE_WIFI)
        // assertSame: a 404 must leave the very same object in force, not a reparsed copy.
        assertSame(current, onCommandThread { sdk.configRepository().currentConfig })

        // A cut-off body that cannot be parsed.
        server.serve("{\"content\": {\"config\": ")
        val next = onCommandThread { sdk.configRepository().currentConfig }
        connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
        assertSame(next, onCommandThread { sdk.configRepository().currentConfig })
    }

    @Test
    fun theServedSettingsReachEachTasksJobs() {
        // use closes each server even when an assertion throws. The results are read before the
        // results server closes.
        val sent = ResultsUploadServer().useAsResultsEndpoint().use { results ->
            fun firstResults() = results.received().map { JSONObject(it).getJSONArray("job_results").getJSONObject(0) }
            UdpEchoServer(0, 0).use { echo -> MediaFileServer(File("stubs/servers/media"), 400).use { media ->
                PacketSender.serverPort = echo.port
                fun measure(name: String, job: String, overrides: String = "{}") = """{"name": "$name", "schedule": {"schedule_type": "EVENT_BASED"},
                    "jobs": ["$job", "SEND_RESULTS"], "execution_triggers": ["WIFI_CONNECTED"], "interruption_triggers": [], "config_overrides": $overrides}"""
                val settings = """"server_response_test_config": {"packet_size_bytes": 64, "packet_count": 6, "timeout_ms": 800,
                        "packet_delay_ms": 10, "test_server_default": "127.0.0.1", "test_servers": []},
                    "traceroute_config": {"endpoints": [{"endpoint": "127.0.0.1"}], "max_hops": 3, "send_request_number_times": 2,
                        "min_wait_response_ms": 100, "max_wait_response_ms": 1000},
                    "video_config": {"items": [{"probability": 100, "host": "127.0.0.1", "resource": "${media.urlOf("test.mp3")}",
                        "quality": "SD", "routine": "plain"}], "test_length_ms": 3000, "global_timeout_ms": 15000}"""
                // One task's overrides send fewer packets; another's traceroute section is no object, so it keeps the config's.
                server.serve("""{"content": {"config_hash": "m", "config": {$settings, "tasks": [${task("update", "UPDATE_CONFIG", "WIFI_CONNECTED")},
                    ${measure("udp", "THROUGHPUT_SERVER_RESPONSE")},
                    ${measure("udp_fewer", "THROUGHPUT_SERVER_RESPONSE", """{"server_response_test_config": {"packet_count": 3, "test_servers": []}}""")},
                    ${measure("trace", "TRACEROUTE", """{"traceroute_config": "none"}""")}, ${measure("video", "VIDEO")}]}}}""")
                        // The first connection fetches the config, whose tasks then run on the next.
                connect(TYPE_WIFI)
                assertEquals("m", onCommandThread { sdk.configRepository().currentConfig?.configHash })
                connect(TYPE_WIFI, leaveFirst = true)
                // The player's clock is the emulated one: it moves on as the main looper is idled.
                for (i in 0 until 300) {
                    if (firstResults().map { it.getString("task_name") }.containsAll(listOf("udp", "udp_fewer", "trace", "video"))) break
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
                    Thread.sleep(100L)
                }
            } }
            firstResults()
        }
        // first() takes a task's earliest upload when it ran more than once.
        fun data(task: String) = sent.first { it.getString("task_name") == task }.getJSONObject("data")
        assertEquals(6, data("udp").getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT"))
        // The echo server answers every packet, so none count as lost.
        assertEquals(0, data("udp").getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST"))
        assertEquals(3, data("udp_fewer").getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT"))
        assertEquals("127.0.0.1", data("trace").getString("TR_ENDPOINT"))
        // Each hop holds two round-trip times, one per request (send_request_number_times 2).
        assertEquals(2, JSONObject(data("trace").getString("TRACEROUTE")).getJSONArray("hops").getJSONObject(0).getJSONArray("rtt_ms").length())
        assertEquals("", data("video").getString("VIDEO_ERROR"))
        assertTrue(data("video").getLong("VIDEO_BYTES_DOWNLOADED") > 0L)
    }
}
