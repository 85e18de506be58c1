package measurement

import org.robolectric.RuntimeEnvironment
import app.binding.CardBinding
import app.components.SystemStatus
import app.core.AppInfo
import app.core.DeviceSdkInfo
import app.core.HandlerThreadFactory
import app.core.TrafficStatTagger
import app.core.TutThreadFactory
import app.dialogs.DialogBuilder
import app.evrovia.ServerResponseTestConfig
import app.exoplayer.ExoPlayerDefaultHttpDataSourceFactoryProvider
import app.exoplayer.ExoPlayerListenerFactory
import app.exoplayer.ExoPlayerVideoPlayerFactory
import app.listeners.Media3EventListenerFactory
import app.listeners.ScheduleConfigMapper
import app.media3.Media3DefaultHttpDataSourceFactoryProvider
import app.media3.Media3VideoPlayerFactory
import app.playback.VideoPlaybackLibrarySelector
import app.video.VideoComponents
import datetime.DateTimeRepository
import detectors.ContinuousNetworkDetector
import detectors.ServiceStateDetector
import device.triggers.LocationRepository
import device.triggers.NetworkStateRepository
import events.EventRecorder
import jobs.JobIdFactory
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import results.ThroughputServerResponseJobResult
import sensor.ConnectionRepository
import servers.UdpEchoServer
import serverresponse.PacketSender
import tasks.ResultJsonParsers
import java.util.concurrent.Executors

/**
 * The server-response (UDP) job against the local echo server: its latency and packet loss
 * follow the server's echo delay and drops, and its result maps to the job's result JSON.
 * Runs the job through its own class (the SDK's scheduler path is not in the build yet).
 */
@RunWith(RobolectricTestRunner::class)
class ServerResponseJobTest {
    @After fun stopDi() = stopKoin()

    private fun runJob(server: UdpEchoServer): JSONObject {
        val context = RuntimeEnvironment.getApplication()
        val dateTime = DateTimeRepository()
        val components = VideoComponents(
            context, DialogBuilder(), SystemStatus(), CardBinding(), NetworkStateRepository(context), null,
            DeviceSdkInfo(21), dateTime, TrafficStatTagger(), AppInfo(context, DeviceSdkInfo(21)),
            Executors.defaultThreadFactory(), TutThreadFactory(), HandlerThreadFactory(), VideoPlaybackLibrarySelector(),
            Media3VideoPlayerFactory(), ExoPlayerVideoPlayerFactory(), ScheduleConfigMapper(), Media3EventListenerFactory(),
            Media3DefaultHttpDataSourceFactoryProvider(), ExoPlayerListenerFactory(), ExoPlayerListenerFactory(),
            ExoPlayerDefaultHttpDataSourceFactoryProvider()
        )
        val job = ThroughputServerResponseTest(
            context, components, dateTime, JobIdFactory(), EventRecorder(), ContinuousNetworkDetector(context),
            ServiceStateDetector(), LocationRepository(), ConnectionRepository()
        )
        PacketSender.serverPort = server.port
        // 10 packets of 64 bytes, 10 ms apart, 800 ms for the echoes; no servers listed, so the default host.
        job.setState(JobState(JobTestConfig(ServerResponseTestConfig(arrayListOf(), 64, 10, 800L, 10, "127.0.0.1"))))
        var completed: Any? = null
        job.jobListener = object : JobListener {
            override fun onResultReady(jobType: String, result: Any) {}
            override fun onJobCompleted(jobType: String, result: Any) { completed = result }
        }
        job.executeTest(7L, "server-response-task", "results", false)
        val result = completed as ThroughputServerResponseJobResult
        assertEquals(7L, result.taskId)
        assertEquals("THROUGHPUT_SERVER_RESPONSE", result.jobType)
        return ResultJsonParsers(8).map(result) as JSONObject
    }

    @Test
    fun resultFollowsTheEchoServer() {
        val prompt = UdpEchoServer(0, 0).use { runJob(it) }
        assertEquals(0, prompt.getInt("THROUGHPUT_SERVER_RESPONSE_TEST_STATUS"))
        assertEquals(10, prompt.getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT"))
        assertEquals(0, prompt.getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST"))
        assertTrue(prompt.getString("THROUGHPUT_SERVER_RESPONSE_TEST_SERVER").startsWith("127.0.0.1"))
        assertTrue(prompt.getDouble("THROUGHPUT_SERVER_RESPONSE_AVG_LATENCY") < 40.0)

        // Each echo 60 ms late, every second packet dropped.
        val slowLossy = UdpEchoServer(60, 2).use { runJob(it) }
        assertEquals(10, slowLossy.getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT"))
        assertEquals(5, slowLossy.getInt("THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST"))
        assertEquals(50.0, slowLossy.getDouble("THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST_PERCENTAGE"), 1e-9)
        assertTrue(slowLossy.getDouble("THROUGHPUT_SERVER_RESPONSE_MIN_LATENCY") >= 60.0)
        assertEquals("1,0,1,0,1,0,1,0,1,0", slowLossy.getString("THROUGHPUT_SERVER_RESPONSE_RECEIVED_PACKETS"))
        assertTrue(slowLossy.getString("THROUGHPUT_SERVER_RESPONSE_EVENTS").contains("STOP"))
    }
}
