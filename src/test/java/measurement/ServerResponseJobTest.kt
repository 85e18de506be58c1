package measurement

import app.core.SdkTestSupport.connect
import app.core.SdkTestSupport.onCommandThread
import app.core.SdkTestSupport.receiveConfigWith
import android.net.ConnectivityManager
import android.net.TrafficStats
import app.config.DataUsageLimits
import app.config.SdkConfig
import app.consent.ConsentManager
import app.core.SdkServiceLocator
import app.evrovia.DefaultTasks
import app.evrovia.ServerResponseTestConfig
import app.evrovia.TaskConfig
import app.evrovia.TaskItemConfig
import app.filter.Scope
import app.evrovia.TaskSchedulerConfig
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import sdkconfig.ScheduleConfig
import serverresponse.PacketSender
import servers.ResultsUploadServer
import servers.SpeedTestServer
import results.ResultList
import tasks.JsonParser
import tasks.ResultJsonParsers
import servers.UdpEchoServer

/**
 * A config adds a task whose job is the server-response (UDP) test against the local echo server;
 * a Wi-Fi connection makes the scheduler run it, and its result is stored as the job's result JSON.
 * Its latency and packet loss follow the server's echo delay and drops, and with no echo it times
 * out; a refused upload keeps the result. A running task is not started again, and withdrawing
 * consent skips its remaining jobs. A task of the speed test jobs runs them the same way against
 * the local speed test server, and its SEND_RESULTS job posts the stored results to the local
 * results endpoint.
 */
@RunWith(RobolectricTestRunner::class)
class ServerResponseJobTest {
    @After fun stopDi() {
        sdk.configRepository().currentConfig = null
        stopKoin()
    }

    /**
     * This is a getter, so each access reads the locator's current instance rather than a cached
     * one.
     */
    private val sdk get() = SdkServiceLocator.instance
    /** The device connects to Wi-Fi (after leaving it), and the SDK's connection trigger hears it. */
    /** A config arrives adding a Wi-Fi task [name] that runs [jobs], the server-response test on 127.0.0.1 unless told. */
    private fun receiveServerResponseTask(
        name: String, jobs: List<String> = listOf("THROUGHPUT_SERVER_RESPONSE", "SEND_RESULTS"), echoWaitMs: Long = 800L,
        adjust: (TaskItemConfig) -> TaskItemConfig = { it }
    ) {
        // 10 packets of 64 bytes, 10 ms apart, echoWaitMs for the echoes; no servers listed, so the default host.
        val testConfig = ServerResponseTestConfig(arrayListOf(), 64, 10, echoWaitMs, 10, "127.0.0.1")
        // Copying the default core task keeps its other settings. Only the name, the jobs and the
        // measurement config change.
        val item = DefaultTasks.tasks.first { it.name == "core" }.copy(
            name = name, jobs = jobs,
            measurementConfig = SdkConfig(TaskSchedulerConfig(TaskConfig(), emptyList(), true), serverResponseTestConfig = testConfig)
        )
        // adjust runs last, so a caller can override any field of the finished item.
        receiveConfigWith(adjust(item), 20)
    }

    /** The task runs against [server] when the device connects to Wi-Fi; its stored result JSON. */
    private fun runTask(name: String, server: UdpEchoServer): JSONObject {
        runTaskOnWifi(name, server)
        // There is exactly one stored result, and it belongs to the server-response job.
        val row = onCommandThread(20) { sdk.jobResultRepository().results(name) }.single()
        assertEquals("THROUGHPUT_SERVER_RESPONSE", row.type)
        return JSONObject(row.data)
    }

    private fun runTaskOnWifi(name: String, server: UdpEchoServer) {
        // PacketSender.serverPort is shared and global. It is set before the task arrives so this
        // run's packets go to this echo server.
        PacketSender.serverPort = server.port
        receiveServerResponseTask(name)
        connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
    }

    @Test
    fun aWifiConnectionRunsTheTaskAgainstTheEchoServer() {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        // The second argument n drops every n-th packet: 0 drops none, 2 drops every second one, 1
        // drops them all.
        val prompt = UdpEchoServer(0, 0).use { runTask("server_response", it) }
        assertEquals(0, prompt.getInt("THROUGHPUT_SERVER_RESPONSE_TEST_STATUS"))
        assertEquals(10, prompt.getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT"))
        assertEquals(0, prompt.getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST"))
        assertTrue(prompt.getString("THROUGHPUT_SERVER_RESPONSE_TEST_SERVER").startsWith("127.0.0.1"))
        // There is no echo delay on loopback, so 10 packets average well under 40 ms.
        assertTrue(prompt.getDouble("THROUGHPUT_SERVER_RESPONSE_AVG_LATENCY") < 40.0)

        // Each echo 60 ms late, every second packet dropped; the results endpoint refuses the upload,
        // so the result stays stored.
        val slowLossy = ResultsUploadServer().use { endpoint ->
            System.setProperty("sdk.results.url", endpoint.url + "/refused")
            // The endpoint refuses the upload, so it received nothing and the result stays stored
            // for runTask to read.
            UdpEchoServer(60, 2).use { runTask("server_response_slow", it) }.also { assertTrue(endpoint.received().isEmpty()) }
        }
        assertEquals(10, slowLossy.getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT"))
        // 10 packets with every second one dropped: 5 lost, which is 5 / 10 = 50%.
        assertEquals(5, slowLossy.getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST"))
        assertEquals(50.0, slowLossy.getDouble("THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST_PERCENTAGE"), 1e-9)
        // Every echo waits 60 ms, so no round trip can be shorter.
        assertTrue(slowLossy.getDouble("THROUGHPUT_SERVER_RESPONSE_MIN_LATENCY") >= 60.0)
        // One flag per packet in send order: packets 1, 3, 5, 7 and 9 came back.
        assertEquals("1,0,1,0,1,0,1,0,1,0", slowLossy.getString("THROUGHPUT_SERVER_RESPONSE_RECEIVED_PACKETS"))
        assertTrue(slowLossy.getString("THROUGHPUT_SERVER_RESPONSE_EVENTS").contains("STOP"))
        // No echo comes back before the deadline: the run ends as timed out.
        val silent = UdpEchoServer(0, 1).use { runTask("server_response_silent", it) }
        // Status 0 is a normal run; 2 is the timeout, reached here because no packet was echoed.
        assertEquals(2, silent.getInt("THROUGHPUT_SERVER_RESPONSE_TEST_STATUS"))
    }

    @Test
    fun aRunningTaskIsNotStartedAgainAndWithdrawingConsentSkipsItsRemainingJobs() {
        val consent = KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java)
        consent.optIn()
        // Each echo 5 s late: each of the task's two jobs runs about 5 s.
        val rows = UdpEchoServer(5000, 0).use { server ->
            PacketSender.serverPort = server.port
            // The echo wait of 10 s is longer than the 5 s delay, so each job waits for its echoes
            // and the task runs about 10 s.
            receiveServerResponseTask("slow_twice", listOf("THROUGHPUT_SERVER_RESPONSE", "THROUGHPUT_SERVER_RESPONSE"), 10_000L)
            connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
            val running = sdk.taskRepository().runningTaskDatasource.values
            val deadline = System.currentTimeMillis() + 20_000
            // The scheduler changes the running set from its own threads, so each check holds its
            // lock. The loop polls for up to 20 s until the task has started.
            while (synchronized(running) { running.none { it.name == "slow_twice" } } && System.currentTimeMillis() < deadline) Thread.sleep(20)
            // While its first job runs, the next connection does not start the task again, and consent is withdrawn.
            connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
            // This leaves the second connection time to be handled while the first job is still
            // running.
            Thread.sleep(1000)
            consent.optOut()
            onCommandThread(30) { sdk.jobResultRepository().results("slow_twice") }
        }
        // One row: the first job finished, the second was skipped after optOut, and the task was
        // not started a second time.
        assertEquals(1, rows.size)
    }

    @Test
    fun aWifiConnectionRunsTheSpeedTaskAndSendsItsResults() {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        val sent = ResultsUploadServer().useAsResultsEndpoint().use { endpoint ->
            for ((name, rate) in listOf("speed_slow" to 2000, "speed_fast" to 16000)) {
                SpeedTestServer(rate).useAsSpeedTestServer().use {
                    receiveServerResponseTask(name, listOf("LATENCY", "DOWNLOAD_SPEED", "UPLOAD_SPEED", "SEND_RESULTS"))
                    connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
                    // An empty list means SEND_RESULTS removed the stored results once they were
                    // posted.
                    assertTrue(onCommandThread(20) { sdk.jobResultRepository().results(name) }.isEmpty())
                }
            }
            endpoint.received().map { JSONObject(it).getJSONArray("job_results") }
                .flatMap { results -> (0 until results.length()).map { results.getJSONObject(it) } }
        }
        // useAsSpeedTestServer leaves this property set, so it is cleared before other tests run.
        System.clearProperty("speedtest.server.url")
        // Each job's result JSON, read back as the app's job-result listener reads it.
        fun data(task: String, type: String) = sent.first { it.getString("task_name") == task && it.getString("type") == type }.getJSONObject("data")
        fun speed(task: String, type: String) = (ResultJsonParsers.parseDownloadResult(data(task, type)) as ResultList).items.single().speedValue!!.value
        for (task in listOf("speed_slow", "speed_fast")) {
            assertEquals(task, JsonParser().latencyResultMapper.parseLatencyResult(data(task, "LATENCY")).taskName)
            assertTrue(data(task, "LATENCY").getJSONArray("LATENCY_RESULTS").getJSONObject(0).getDouble("JOB_RESULT_MEDIAN") >= 0.0)
        }
        val (slowDown, fastDown) = speed("speed_slow", "DOWNLOAD_SPEED") to speed("speed_fast", "DOWNLOAD_SPEED")
        val (slowUp, fastUp) = speed("speed_slow", "UPLOAD_SPEED") to speed("speed_fast", "UPLOAD_SPEED")
        // The slow server serves at 2000, and the measured download must fall within 1500..2200 of
        // that.
        assertTrue("download $slowDown", slowDown in 1500..2200)
        // The real ratio is 8; requiring more than 4 leaves room for timing noise.
        assertTrue("$slowDown vs $fastDown", fastDown > 4 * slowDown)
        assertTrue("$slowUp vs $fastUp", fastUp > 4 * slowUp)
    }

    @Test
    fun aTaskDelayedThreeSecondsRunsWhenDueAndSendsItsResult() {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        val decidedAt = System.currentTimeMillis()
        val sent = ResultsUploadServer().useAsResultsEndpoint().use { endpoint ->
            UdpEchoServer(0, 0).use { server ->
                PacketSender.serverPort = server.port
                receiveServerResponseTask("delayed") { it.copy(schedule = ScheduleConfig(3000L, 3000L, 0, false, true, "ROLLING_WINDOW", 0L)) }
                // The connection decides the task: it is due in 3 s, and nothing else happens until it has run.
                connect(ConnectivityManager.TYPE_WIFI)
                onCommandThread(20) { sdk.jobResultRepository().results("delayed") }
            }.also { assertTrue(it.isEmpty()) }
            endpoint.received().map { JSONObject(it).getJSONArray("job_results").getJSONObject(0) }.single { it.getString("task_name") == "delayed" }
        }
        assertEquals("THROUGHPUT_SERVER_RESPONSE", sent.getString("type"))
        assertEquals(10, sent.getJSONObject("data").getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT"))
        // The post comes 3 s after the decision, plus the run and upload time. That allows up to 8
        // s in all.
        assertTrue(sent.getLong("time_in_millis") - decidedAt in 3000L..8000L)
    }

    @Test
    @Config(shadows = [AppTrafficShadow::class])
    fun aRunRecordsItsDataUsageAndATaskOverItsLimitIsThenHeldBack() {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        // A cellular task limited to 1000 KB a day in the background; each echo 1 s late.
        val posts = ResultsUploadServer().useAsResultsEndpoint().use { endpoint ->
            UdpEchoServer(1000, 0).use { server ->
                PacketSender.serverPort = server.port
                // The echo wait of 3 s is longer than the 1 s echo delay, so the job is still
                // running while the counters move.
                receiveServerResponseTask("metered", echoWaitMs = 3000L) {
                    // Setting excludedFromSdkDataUsageLimits to false makes this task's usage
                    // count toward its limit.
                    it.copy(executionTriggers = listOf("CELLULAR_CONNECTED"), dataUsageLimits = DataUsageLimits(1000L, 1L, Scope.BACKGROUND), excludedFromSdkDataUsageLimits = false)
                }
                connect(ConnectivityManager.TYPE_MOBILE, leaveFirst = true)
                // While its job runs, the app receives 3 MB and sends 1 MB.
                val running = sdk.taskRepository().runningTaskDatasource.values
                val deadline = System.currentTimeMillis() + 20_000
                // This waits until the run has taken its first counter reading (lastCollectionTime
                // > 0), so the bytes added next fall within the run. A null context reads as -1.
                while (synchronized(running) { running.none { it.name == "metered" && it.context?.lastCollectionTime ?: -1L > 0L } } && System.currentTimeMillis() < deadline) Thread.sleep(20)
                AppTrafficShadow.rxBytes += 3_000_000L
                AppTrafficShadow.txBytes += 1_000_000L
                val usage = onCommandThread(20) { sdk.taskStatsRepository().getTaskStats() }.single()
                // The row records TYPE_MOBILE (0), one background run, and 3,000,000 + 1,000,000 =
                // 4,000,000 bytes, with nothing in the foreground.
                assertEquals(listOf("metered", 0, 1, 4_000_000L, 3_000_000L, 1_000_000L, 0L, false), with(usage) {
                    listOf(taskName, networkConnectionType, backgroundExecutionCount, backgroundDataUsage, backgroundDownloadDataUsage,
                        backgroundUploadDataUsage, foregroundDataUsage, excludedFromSdkDataUsageLimits)
                })
                // Its results were sent; the next connection leaves it be, its 4000 KB over its limit.
                connect(ConnectivityManager.TYPE_MOBILE, leaveFirst = true)
                // There is still one stats row, and the 4000 KB used is over the 1000 KB limit.
                assertEquals(1, onCommandThread(20) { sdk.taskStatsRepository().getTaskStats().size })
            }
            endpoint.received()
        }
        // Only the first run posted. The second connection did not run the task.
        assertEquals(1, posts.size)
    }
}

/** The app's own traffic counters, which Robolectric's TrafficStats does not keep: the test moves them. */
@Implements(TrafficStats::class)
class AppTrafficShadow {
    companion object {
        @Volatile var rxBytes = 0L
        @Volatile var txBytes = 0L

        /**
         * The uid is ignored; every uid sees the test's counters.
         */
        @JvmStatic @Implementation fun getUidRxBytes(uid: Int): Long = rxBytes

        @JvmStatic @Implementation fun getUidTxBytes(uid: Int): Long = txBytes
    }
}
