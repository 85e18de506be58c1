/*
 * Holds the state and timings of one video test run and turns them into a VideoMeasurement.
 * Subclasses supply the player library, play the resolved URL and feed playback events into these
 * counters. progressRunnable polls every 200 ms until the played time reaches testLengthMs, and
 * scheduleTimeout posts phase checks on the player's handler thread. Whichever of these, or an
 * ended playback, calls finish first wins through resultReported, and the measurement goes to
 * connectionDetailsFetcher. release stops the progress thread, the traffic poller and the handler
 * thread.
 */
package permission

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import app.analytics.TrafficStatsPoller
import callback.ConnectionDetailsFetcher
import config.PlayerSettings
import dependencies.FailedRouteStore
import device.triggers.NetworkStateRepository
import measurement.VideoTestJob
import platform.Platform
import playerlib.PlayerLibrary
import testconfig.VideoTestConfig
import videoplayer.ResolvedUrl
import videoplayer.VideoMeasurement
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The video test that a VideoTestComponents set belongs to: the player of one run. Its library's
 * listener records the playback here (load, first frame, buffering, format, errors); when the test
 * length has played, a timeout fires or an error ends the run, [finish] hands the measurement to
 * the job.
 */
abstract class CoarsePermissionState(
    val context: Context,
    val networkDetector: NetworkStateRepository,
    val threadFactory: ThreadFactory
) {
    val dependenciesChecker = FailedRouteStore()
    var testLengthMs = 0L
    lateinit var testConfig: VideoTestConfig
    var videoContentResolutions = IntArray(4)
    var playerSettings = PlayerSettings()
    var platform = Platform.UNKNOWN
    var testJob: VideoTestJob? = null
    var connectionDetailsFetcher: ConnectionDetailsFetcher? = null
    var stateListener: VideoTestJob? = null
    val resultReported = AtomicBoolean(false)
    var errorMessage: String? = null
    var videoUrl = ""
    var host: String? = null
    var ipAddress: String? = null
    var preparationStartTime = 0L
    var initialisationStartTime = 0L
    var globalTimeoutMs = 0L
    var initialisationTimeoutMs = 0L
    var bufferingTimeoutMs = 0L
    var videoInfoRequestTimeoutMs = 0L
    var progressThread: Thread? = null
    var trafficStatsPoller: TrafficStatsPoller? = null
    var trafficBytes = 0L
    /**
     * The handler thread starts when the object is built, so scheduleTimeout can post to its
     * looper at once; release quits it.
     */
    val handlerThread = HandlerThread("VIDEO-PLAYER-THREAD").apply { start() }

    /**
     * startTimeMs, bufferingStartMs and playingSinceMs use -1 for "not begun", and finish and
     * measurement test >= 0 before using them. timeToFirstFrameMs is passed as it is, so a run
     * without a first frame reports -1 and -0.001 seconds.
     */
    var startTimeMs = -1L
    var initialised = false
    var timeToFirstFrameMs = -1L
    var bufferingStartMs = -1L
    var bufferingTimeMs = 0L
    var bufferingCount = 0
    var playingSinceMs = -1L
    var playingTimeMs = 0L
    var bytesDownloaded = 0L
    var downloadDurationMs = 0L
    var loadErrors = 0
    var bitrateEstimate = 0L
    var droppedFrames = 0
    var qualityChanges = 0
    var mimeType: String? = null
    var codec: String? = null
    var bitrate = 0
    var videoWidth = 0
    var videoHeight = 0
    var playbackSpeed = 1f
    var errorCode = 0
    val events = StringBuilder()

    /** Ends the run once the test length has been played. */
    val progressRunnable = Runnable {
        try {
            while (!Thread.currentThread().isInterrupted) {
                Thread.sleep(200L)
                // Played time is the closed intervals in playingTimeMs plus the open one since
                // playingSinceMs. For example, 4000 ms banked plus 1200 ms of current play gives
                // 5200; with testLengthMs 5000 the range 1..5200 holds and finish runs. A
                // testLengthMs of 0 never matches, so the loop then runs until interrupted.
                val playing = playingTimeMs + if (playingSinceMs >= 0) SystemClock.elapsedRealtime() - playingSinceMs else 0L
                if (testLengthMs in 1..playing) {
                    finish()
                    return@Runnable
                }
            }
        } catch (e: InterruptedException) {
        }
    }

    /** The library that plays [url]: the plain player, or its DASH or HLS source. */
    abstract fun libraryFor(url: ResolvedUrl): PlayerLibrary

    abstract fun play(url: ResolvedUrl)

    /** Runs one of the player's steps on its thread: 2 makes the player, 3 starts the global timer. */
    open fun runTask(kind: Int) {
        // The base method only logs the global timer start for kind 3; other kinds do nothing
        // unless a subclass overrides it.
        if (kind == 3) logEvent("GLOBAL_TIMER_STARTED", null)
    }

    fun isLibraryAvailable(url: ResolvedUrl): Boolean = dependenciesChecker.isAvailable(libraryFor(url))

    fun setError(message: String) {
        // Only the first message is kept; later calls leave it unchanged, so the measurement
        // reports whichever error came first.
        if (errorMessage == null) errorMessage = message
    }

    fun logEvent(name: String, timeMs: Long?) {
        synchronized(events) {
            // Events form a comma-separated list of "name":time pairs that measurement wraps in
            // braces. For example, START at 1500 then STOP at 2100 gives
            // {"START":1500,"STOP":2100}. Without a time, the current elapsedRealtime is written.
            if (events.isNotEmpty()) events.append(',')
            events.append('"').append(name).append("\":").append(timeMs ?: SystemClock.elapsedRealtime())
        }
    }

    fun onInitialisationStarted() {
        startTimeMs = SystemClock.elapsedRealtime()
    }

    /** A timeout ends the run only while its phase lasts: before the player is ready, or while buffering. */
    fun scheduleTimeout(timeoutMs: Int, name: String) {
        // The phase is tested when the delay ends, not when it is scheduled. An
        // INITIALISATION_TIMEOUT that fires after initialised became true does nothing, and
        // neither does a BUFFERING_TIMEOUT that fires after buffering stopped. Unknown names never
        // apply. After release, the quitSafely call drops timeouts still pending on the looper.
        Handler(handlerThread.looper).postDelayed({
            val applies = when (name) {
                "GLOBAL_TIMEOUT" -> true
                "INITIALISATION_TIMEOUT" -> !initialised
                "BUFFERING_TIMEOUT" -> bufferingStartMs >= 0
                else -> false
            }
            if (applies && !resultReported.get()) {
                setError(name)
                finish()
            }
        }, timeoutMs.toLong())
    }

    /** Called when the playback has ended. */
    open fun onPlaybackEnded() {
        finish()
    }

    open fun release() {
        progressThread?.interrupt()
        trafficStatsPoller?.stop()
        handlerThread.quitSafely()
    }

    /** Reports the run's measurement to the job, once. */
    fun finish() {
        // getAndSet lets only one caller through, even when the progress thread and the handler
        // thread call finish at the same moment.
        if (resultReported.getAndSet(true)) return
        val now = SystemClock.elapsedRealtime()
        // Open intervals are closed first, so the measurement counts playing and buffering time up
        // to now. For example, buffering since 3000 with now at 3800 adds 800 to bufferingTimeMs.
        if (playingSinceMs >= 0) playingTimeMs += now - playingSinceMs
        playingSinceMs = -1L
        if (bufferingStartMs >= 0) bufferingTimeMs += now - bufferingStartMs
        bufferingStartMs = -1L
        connectionDetailsFetcher?.onMeasurement(measurement(now))
    }

    open fun measurement(now: Long): VideoMeasurement {
        // Duration counts from onInitialisationStarted. The buffering ratio divides
        // bufferingTimeMs by it, so 800 of 10000 ms gives 0.08, and 0.0 when no start was
        // recorded. testConfig is lateinit, so it must be set before the first finish. The events
        // string is read under the same lock that logEvent writes with.
        val duration = if (startTimeMs >= 0) now - startTimeMs else 0L
        return VideoMeasurement(
            timeToFirstFrameMs, bufferingTimeMs, bufferingCount, 0L, playingTimeMs, duration, videoUrl,
            testConfig.quality, if (videoHeight > 0) "${videoHeight}p" else "", mimeType ?: "", bitrate,
            errorMessage ?: "", false, host ?: "", ipAddress ?: "", bytesDownloaded, downloadDurationMs,
            codec ?: "", videoWidth, videoHeight, testConfig.resolution ?: "", droppedFrames, qualityChanges,
            timeToFirstFrameMs / 1000.0, playbackSpeed, if (duration > 0) bufferingTimeMs.toDouble() / duration else 0.0,
            loadErrors, 0, bufferingCount, playerVersion(), 0, 0L, synchronized(events) { "{$events}" },
            usesMedia3()
        )
    }

    abstract fun playerVersion(): String

    abstract fun usesMedia3(): Boolean
}
