package engine

import android.content.Context
import app.session.SdkTestClient
import device.triggers.NetworkStateRepository
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * One run of the SDK's speed test jobs (LATENCY, DOWNLOAD_SPEED, UPLOAD_SPEED, then SEND_RESULTS)
 * against the speed test server, reporting each phase and the result so far to the listeners.
 * Latency is the median time to the first byte of the server's latency probe; download and upload
 * speeds are the bits moved per millisecond (kbit/s) over a timed transfer (the upload as a row of
 * bodies, each counted once the server has read it). The server's base URL comes from the system
 * property speedtest.server.url: the server lists of the SDK's speed test config arrive with its
 * API config, which the SDK does not get here.
 * A job that finds no connection, no server or a failing transfer flags its phase with an error;
 * the results are reported COMPLETED at SEND_RESULTS, flagged with an error when a job failed.
 */
class SpeedTestRun(
    private val context: Context,
    private val listeners: List<SdkTestClient.TaskCallback>
) {
    private val result = TestResult()
    /**
     * Null fails every job, since open then throws before any connection.
     */
    private val server: String? = System.getProperty("speedtest.server.url")
    private var failed = false

    /**
     * Jobs run in list order and unknown names are skipped; SEND_RESULTS only sees failures of
     * jobs before it.
     */
    fun run(jobs: List<String>) {
        result.timestamp = System.currentTimeMillis()
        for (job in jobs) {
            when (job) {
                "LATENCY" -> latency()
                "DOWNLOAD_SPEED" -> download()
                "UPLOAD_SPEED" -> upload()
                "SEND_RESULTS" -> report(TestPhase.COMPLETED, failed)
            }
        }
    }

    private fun latency() {
        report(TestPhase.PING_RUNNING, false)
        try {
            // Each time covers opening the connection and the first byte, in whole ms.
            val times = (1..PINGS).map {
                val start = System.nanoTime()
                val connection = open("/latency")
                connection.inputStream.use { it.read() }
                (System.nanoTime() - start) / 1_000_000L
            }.sorted()
            // The middle of the five sorted times, e.g. [12, 15, 18, 40, 90] gives 18.
            result.latency = times[times.size / 2]
        } catch (e: IOException) {
            // One failed ping drops them all, so latency stays -1.
            fail(TestPhase.PING_RUNNING)
        }
    }

    private fun download() {
        if (!connected()) {
            // The download phase ends in error: the screen tells of a failed download there.
            fail(TestPhase.UPLOAD_PREPARING)
            return
        }
        result.downloadDuration = DURATION_MS
        report(TestPhase.DOWNLOAD_PREPARING, false)
        try {
            // More bytes than the timed read can take at any rate the server is set to.
            val connection = open("/download?bytes=$DOWNLOAD_BYTES")
            val buffer = ByteArray(8192)
            val start = System.currentTimeMillis()
            var lastReport = start
            var bytes = 0L
            connection.inputStream.use { input ->
                while (true) {
                    val now = System.currentTimeMillis()
                    // Checked before each read, so a slow read can run past DURATION_MS; the speed
                    // uses the real elapsed time.
                    if (now - start >= DURATION_MS) break
                    val n = input.read(buffer)
                    if (n < 0) break
                    bytes += n
                    if (now - lastReport >= REPORT_EVERY_MS) {
                        lastReport = now
                        result.downloadSpeed = kbps(bytes, now - start)
                        report(TestPhase.DOWNLOAD_RUNNING, false)
                    }
                }
            }
            connection.disconnect()
            result.downloadSpeed = kbps(bytes, System.currentTimeMillis() - start)
            result.downloadSize = bytes
            report(TestPhase.UPLOAD_PREPARING, false)
        } catch (e: IOException) {
            fail(TestPhase.UPLOAD_PREPARING)
        }
    }

    private fun upload() {
        if (!connected()) {
            fail(TestPhase.UPLOAD_STARTED)
            return
        }
        result.uploadDuration = DURATION_MS
        report(TestPhase.UPLOAD_STARTED, false)
        try {
            // One body after another, each counted once the server has read it all and answered
            // with its size (header Upload-Bytes), so that no data still in the socket's buffers counts.
            val body = ByteArray(UPLOAD_BODY_BYTES)
            val start = System.currentTimeMillis()
            var lastReport = start
            var bytes = 0L
            var now = start
            // A body started just before the deadline is still sent and counted, so the phase can
            // run longer.
            while (now - start < DURATION_MS) {
                val connection = open("/upload")
                connection.requestMethod = "POST"
                connection.doOutput = true
                // The length is known up front, so the body streams without being buffered to size
                // it.
                connection.setFixedLengthStreamingMode(body.size)
                connection.outputStream.use { it.write(body) }
                connection.inputStream.use { it.readBytes() }
                // A missing header becomes "", whose toLong throws NumberFormatException and fails
                // the phase.
                bytes += (connection.getHeaderField("Upload-Bytes") ?: "").toLong()
                now = System.currentTimeMillis()
                result.uploadSpeed = kbps(bytes, now - start)
                result.uploadSize = bytes
                if (now - lastReport >= REPORT_EVERY_MS) {
                    lastReport = now
                    report(TestPhase.UPLOAD_RUNNING, false)
                }
            }
            // The finished test is reported once, COMPLETED, when its results are handed on.
            report(TestPhase.UPLOAD_RUNNING, false)
        } catch (e: IOException) {
            fail(TestPhase.UPLOAD_STARTED)
        } catch (e: NumberFormatException) {
            fail(TestPhase.UPLOAD_STARTED)
        }
    }

    private fun connected(): Boolean = NetworkStateRepository(context).connectionType() != -1

    private fun open(path: String): HttpURLConnection {
        // Checked on every open, so a connection lost mid-run fails the next ping or body.
        if (server == null || !connected()) throw IOException("No speed test server reachable")
        // The base URL must not end in a slash, as every path starts with one.
        val connection = URL(server + path).openConnection() as HttpURLConnection
        connection.connectTimeout = TIMEOUT_MS
        connection.readTimeout = TIMEOUT_MS
        connection.useCaches = false
        return connection
    }

    private fun fail(phase: TestPhase) {
        failed = true
        report(phase, true)
    }

    private fun report(phase: TestPhase, error: Boolean) {
        // The flag sits on the shared enum constant, so listeners read it during the call; the
        // next report of that phase overwrites it.
        phase.setError(error)
        for (listener in listeners) {
            listener.onTestUpdate(phase, result)
        }
    }

    /**
     * Bits per ms is kbit/s: 1,875,000 bytes in 1500 ms give 15,000,000 / 1500 = 10,000; the max
     * avoids dividing by 0.
     */
    private fun kbps(bytes: Long, ms: Long): Long = bytes * 8L / Math.max(1L, ms)

    companion object {
        const val PINGS = 5
        const val DURATION_MS = 1500L
        const val REPORT_EVERY_MS = 250L
        const val DOWNLOAD_BYTES = 1L shl 30
        const val UPLOAD_BODY_BYTES = 65536
        const val TIMEOUT_MS = 5000
    }
}
