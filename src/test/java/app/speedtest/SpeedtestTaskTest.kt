/*
 * Runs SpeedtestTask in mode 3 directly on a page built by MainActivity and checks how it sets up
 * the gauges from ConnectionConfig's phase and previousResult. speedTestPage first waits for the
 * fragment's performance calculator, because the gauge ranges are read from its requirements. The
 * third test removes the gauge loop's callback, sets the fragment's state by hand and runs one
 * pass of resetRunnable to check its colour and that it reposts itself. Koin and the static
 * database are reset after each test.
 */
package app.speedtest

import android.os.Looper
import app.datastore.ConnectionConfig
import app.performance.MetricType
import app.performance.SpeedRating
import engine.TestPhase
import engine.TestResult
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ui.PerformanceColors

/** Starting a test on the speed test page (SpeedtestTask mode 3): a new run, or one resumed from the SDK's result so far. */
@RunWith(RobolectricTestRunner::class)
class SpeedtestTaskTest {
    /**
     * Stops Koin and closes and clears the database, so the next test opens a new one.
     */
    @After fun stopDi() {
        stopKoin()
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    private fun speedTestPage(): Pair<MainActivity, SpeedtestFragment> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().single()
        // The performance thresholds are loaded off the main thread (mode 0).
        val deadline = System.currentTimeMillis() + 5000
        // Polls for up to five seconds, idling the main looper, until the calculator is set. It
        // returns even on a timeout, and callers then fail on the !!.
        while (fragment.performanceCalculator == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
        return activity to fragment
    }

    @Test
    fun aNewTestStartsWithThePingPhaseAndDropsALeftoverResult() {
        val (activity, fragment) = speedTestPage()
        val config = KoinJavaComponent.get<ConnectionConfig>(ConnectionConfig::class.java)
        // Plants a leftover result with latency 35; a new run, with no phase set, must clear it.
        config.previousResult = TestResult().apply { latency = 35 }
        SpeedtestTask(fragment, 3).run()
        assertNull(config.previousResult)
        assertSame(app.ui.handlers.TestPhase.STARTED, activity.testPhase)
        assertEquals(1f, fragment.latencyCircle!!.alpha)
        assertEquals(0f, fragment.downloadCircle!!.alpha)
        // The ping gauge spans the range between the awesome and the poor latency.
        val calculator = fragment.performanceCalculator!!
        val awesome = calculator.getRequirement(SpeedRating.AWESOME).maxLatency
        val poor = calculator.getRequirement(SpeedRating.POOR).maxLatency
        // For example, if AWESOME's maxLatency is 20 and POOR's is 100, the latency circle's
        // maxValue must be 80.
        assertEquals((poor - awesome).toFloat(), fragment.latencyCircle!!.maxValue)
    }

    @Test
    fun aRunningTestResumesInTheDownloadPhaseFromItsResultSoFar() {
        val (_, fragment) = speedTestPage()
        val config = KoinJavaComponent.get<ConnectionConfig>(ConnectionConfig::class.java)
        // Setting the phase to DOWNLOAD_RUNNING makes the task resume rather than start anew,
        // carrying the latency and download speed into the fragment's testResult.
        config.phase = TestPhase.DOWNLOAD_RUNNING
        config.previousResult = TestResult().apply { latency = 35; downloadSpeed = 8000 }
        SpeedtestTask(fragment, 3).run()
        assertEquals(35L, fragment.testResult!!.latency)
        assertEquals(8000L, fragment.testResult!!.downloadSpeed)
        // Only the download phase's meteor shows; the ping and download gauges show their values.
        assertEquals(0f, fragment.latencyMeteor!!.alpha)
        assertEquals(1f, fragment.downloadMeteor!!.alpha)
        assertEquals(0f, fragment.uploadMeteor!!.alpha)
        assertEquals(1f, fragment.latencyCircle!!.alpha)
        assertEquals(1f, fragment.downloadCircle!!.alpha)
        assertEquals(0f, fragment.uploadCircle!!.alpha)
        val awesome = fragment.performanceCalculator!!.getRequirement(SpeedRating.AWESOME)
        // The download maximum is AWESOME's minDownload divided by 1000 in integer arithmetic:
        // 25000 and 25999 both give 25.0.
        assertEquals((awesome.minDownload / 1000L).toFloat(), fragment.downloadCircle!!.maxValue)
    }

    @Test
    fun whileATestRunsTheGaugeLoopShowsTheRunningPhaseAndComesBack() {
        val (_, fragment) = speedTestPage()
        SpeedtestTask(fragment, 3).run()
        // Removes the scheduled callback, so only the single pass run below changes the fragment.
        fragment.MainHandler.removeCallbacks(fragment.resetRunnable)
        fragment.testState = TestPhase.DOWNLOAD_RUNNING
        fragment.testResult = model.SpeedTestResult().apply { latency = 35; downloadSpeed = 8000 }
        fragment.resetRunnable.run()
        // The expected colour is the one PerformanceColors gives for the calculator's rating of
        // 8000 as a download speed.
        val rating = fragment.performanceCalculator!!.rateSpeed(8000, MetricType.DOWNLOAD)
        assertTrue(rating != SpeedRating.POOR) // so the colour differs from the reset one
        assertEquals(PerformanceColors.INSTANCE.getColorForPerformance(rating), fragment.currentColor)
        // The loop posts itself again, 1034 ms later.
        assertTrue(fragment.MainHandler.hasCallbacks(fragment.resetRunnable))
    }
}
