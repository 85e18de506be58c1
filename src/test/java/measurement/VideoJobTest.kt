package measurement

import app.core.SdkTestSupport.connect
import app.core.SdkTestSupport.onCommandThread
import app.core.SdkTestSupport.receiveConfigWith
import android.net.ConnectivityManager
import android.os.Looper
import app.config.SdkConfig
import app.config.VideoConfig
import app.config.VideoConfigEntry
import app.consent.ConsentManager
import app.core.SdkServiceLocator
import app.evrovia.DefaultTasks
import app.evrovia.TaskConfig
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
import org.robolectric.Shadows.shadowOf
import servers.MediaFileServer
import servers.ResultsUploadServer
import java.io.File
import jsonutils.toItemList
import java.time.Duration

/**
 * A config adds a task whose job is the video test, playing a media file from the local media
 * server; a Wi-Fi connection makes the scheduler run it, and its result is stored as the job's JSON.
 */
@RunWith(RobolectricTestRunner::class)
class VideoJobTest {
    @After fun stopDi() {
        sdk.configRepository().currentConfig = null
        stopKoin()
    }

    private val sdk get() = SdkServiceLocator.instance

    /** A config arrives adding a Wi-Fi task [name] whose jobs [jobs] include the video test playing [url]. */
    private fun receiveVideoTask(name: String, url: String, jobs: List<String> = listOf("VIDEO")) {
        // The test plays for 3 s; 15 s is the ceiling for the whole run.
        val video = VideoConfig(listOf(VideoConfigEntry(100, "127.0.0.1", url, "SD")), testLengthMs = 3000L, globalTimeoutMs = 15000L)
        val item = DefaultTasks.tasks.first { it.name == "core" }.copy(
            name = name, jobs = jobs,
            measurementConfig = SdkConfig(TaskSchedulerConfig(TaskConfig(), emptyList(), true), videoConfig = video)
        )
        receiveConfigWith(item, 30)
    }

    /** The task named [name] plays [file] from [server] when the device connects to Wi-Fi; its stored result JSON. */
    private fun runTask(name: String, server: MediaFileServer, file: String): JSONObject {
        receiveVideoTask(name, server.urlOf(file))
        connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
        // The player only moves as the main looper is idled, so the wait has to drive that looper
        // rather than block on the command thread.
        playUntil { sdk.jobResultRepository().results(name).isNotEmpty() }
        val rows = sdk.jobResultRepository().results(name)
        assertEquals("VIDEO", rows.first().type)
        return JSONObject(rows.first().data)
    }

    /** The player's clock is the emulated one: it moves on as the main looper is idled, until [done]. */
    private fun playUntil(done: () -> Boolean) {
        // At most 100 rounds: 20 s of emulated time and at least 10 s of real time.
        for (i in 0 until 100) {
            // This moves the emulated clock 200 ms ahead and runs what falls due, including the
            // player's callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            // The real sleep gives the media server and SDK threads time to progress between
            // idles.
            Thread.sleep(100L)
            if (done()) break
        }
    }

    @Test
    fun aWifiConnectionPlaysTheVideoFromTheMediaServer() {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        MediaFileServer(File("stubs/servers/media"), 400).use { server ->
            val played = runTask("video", server, "test.mp3")
            assertEquals("", played.getString("VIDEO_ERROR"))
            assertEquals("127.0.0.1", played.getString("VIDEO_HOST"))
            assertTrue(played.getLong("VIDEO_BYTES_DOWNLOADED") > 0L)
            assertTrue(played.getLong("VIDEO_PLAYING_TIME") > 0L)
            assertTrue(played.getString("VIDEO_EVENTS").contains("PLAYER_STATE_4"))

            // A file the server lacks: the player's error ends the run, with nothing loaded.
            val missing = runTask("video_missing", server, "missing.mp4")
            assertTrue(missing.getString("VIDEO_ERROR").startsWith("PLAYER_ERROR_"))
            // The player failed before any data was loaded, so 0 bytes were downloaded.
            assertEquals(0L, missing.getLong("VIDEO_BYTES_DOWNLOADED"))
        }
    }

    @Test
    fun eachRunStoresAndSendsOneResult() {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        MediaFileServer(File("stubs/servers/media"), 400).use { server ->
            ResultsUploadServer().useAsResultsEndpoint().use { endpoint ->
                receiveVideoTask("video", server.urlOf("test.mp3"), listOf("VIDEO", "SEND_RESULTS"))
                // The results are flattened over every post and filtered to this task. The count
                // therefore grows only by new rows.
                fun sent() = endpoint.received().flatMap { JSONObject(it).getJSONArray("job_results").toItemList<JSONObject>() }.filter { it.getString("task_name") == "video" }
                for (run in 1..2) {
                    connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
                    // This waits until the run-th result has been posted.
                    playUntil { sent().size >= run }
                    // Draining the command thread lets a duplicate post arrive before the counts
                    // are checked.
                    onCommandThread { }
                    // The distinct ids equal the number of runs: each run sent one new result and
                    // nothing was resent.
                    assertEquals(run, sent().map { it.getLong("id") }.distinct().size)
                    assertEquals(List(run) { "VIDEO" }, sent().map { it.getString("type") })
                }
            }
        }
    }
}
