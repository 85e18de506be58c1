/*
 * Checks that a traceroute task, delivered by config and started by a Wi-Fi connection, uploads
 * the route it traced. For each of two targets the test delivers a config with a task whose jobs
 * are TRACEROUTE and then SEND_RESULTS, connects to Wi-Fi, and expects the task's stored results
 * to be empty afterwards. It then reads every upload the results server captured and checks the
 * TRACEROUTE entry of each task: its endpoint, its address, its hops and the probe times in each
 * hop. Both rounds share the SDK held by the service locator and one Koin context, and cleanup
 * resets both.
 */
package measurement

import app.config.SdkConfig
import app.consent.ConsentManager
import app.core.SdkServiceLocator
import app.core.SdkTestSupport.connect
import app.core.SdkTestSupport.onCommandThread
import app.core.SdkTestSupport.receiveConfigWith
import app.evrovia.DefaultTasks
import app.evrovia.TaskConfig
import app.evrovia.TaskSchedulerConfig
import app.evrovia.TracerouteConfig
import app.evrovia.TracerouteEndpoint
import android.net.ConnectivityManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import servers.ResultsUploadServer

/**
 * A config adds a task whose jobs are the traceroute, to this machine, and SEND_RESULTS; a Wi-Fi
 * connection makes the scheduler run it, and the upload server gets the route it traced.
 */
@RunWith(RobolectricTestRunner::class)
class TracerouteJobTest {
    @After fun stopDi() {
        // Clears the config that was delivered, so the next test does not start with this test's
        // tasks.
        sdk.configRepository().currentConfig = null
        stopKoin()
    }

    /**
     * The getter reads SdkServiceLocator.instance on every access instead of keeping one copy, so
     * it always reaches the SDK of the current Koin context.
     */
    private val sdk get() = SdkServiceLocator.instance

    @Test
    fun aWifiConnectionTracesTheRouteAndSendsIt() {
        // Consent is given through the ConsentManager that Koin provides, before any config
        // arrives.
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        val sent = ResultsUploadServer().useAsResultsEndpoint().use { endpoint ->
            // The endpoint's name, or the address the config forces; one or three probes per hop.
            for ((name, target, probes) in listOf(Triple("trace_once", TracerouteEndpoint("localhost", "127.0.0.1", true), 1),
                    Triple("trace_thrice", TracerouteEndpoint("127.0.0.1", "", false), 3))) {
                // The third argument is the probes value, 1 or 3, and the rtt_ms lengths checked
                // later follow it.
                val config = TracerouteConfig(listOf(target), 5, probes, 100L, 1000L)
                // Starts from the default task named "core" and replaces its name, its jobs and
                // its measurement config.
                receiveConfigWith(DefaultTasks.tasks.first { it.name == "core" }.copy(
                    name = name, jobs = listOf("TRACEROUTE", "SEND_RESULTS"),
                    measurementConfig = SdkConfig(TaskSchedulerConfig(TaskConfig(), emptyList(), true), tracerouteConfig = config)
                ), 20)
                connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
                // Reads the task's stored results on the SDK command thread and expects none to be
                // left once the run has sent them.
                assertTrue(onCommandThread(20) { sdk.jobResultRepository().results(name) }.isEmpty())
            }
            // Only the first job result of each upload body is kept, and the lookup below keeps
            // only the TRACEROUTE entries.
            endpoint.received().map { JSONObject(it).getJSONArray("job_results").getJSONObject(0) }
        }
        // A run that has ended lets the next connection run its task again: the first run's route.
        fun data(task: String) = sent.first { it.getString("task_name") == task && it.getString("type") == "TRACEROUTE" }.getJSONObject("data")
        val once = data("trace_once")
        assertEquals("localhost", once.getString("TR_ENDPOINT"))
        assertEquals("127.0.0.1", once.getString("TR_IP_ADDRESS"))
        // TRACEROUTE holds the route as a JSON string, so the value is parsed a second time to
        // reach its hops.
        val onceHops = JSONObject(once.getString("TRACEROUTE")).getJSONArray("hops")
        assertEquals(1, onceHops.length())
        // One probe per hop gives one round-trip time.
        assertEquals(1, onceHops.getJSONObject(0).getJSONArray("rtt_ms").length())
        assertTrue(JSONArray(once.getString("TR_EVENTS")).toString().contains("PROGRESS"))

        val thrice = data("trace_thrice")
        assertEquals("127.0.0.1", thrice.getString("TR_ENDPOINT"))
        val route = JSONObject(thrice.getString("TRACEROUTE"))
        assertTrue(route.getBoolean("reached"))
        val hop = route.getJSONArray("hops").getJSONObject(0)
        assertEquals("127.0.0.1", hop.getString("ip"))
        assertEquals(3, hop.getJSONArray("rtt_ms").length())
        // The third time exists only because this task sends 3 probes per hop.
        assertTrue(hop.getJSONArray("rtt_ms").getDouble(2) >= 0.0)
    }
}
