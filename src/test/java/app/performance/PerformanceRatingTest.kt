package app.performance

import model.SpeedTestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The bundled performance config rates a measured result per app, as the app performance screen shows it. */
@RunWith(RobolectricTestRunner::class)
class PerformanceRatingTest {
    @After fun stopDi() = stopKoin()

    @Test
    fun aResultPassesOneAppsRequirementsAndFailsAnothers() {
        val config = PerformanceConfig(RuntimeEnvironment.getApplication())
        @Suppress("UNCHECKED_CAST")
        val apps = (config.getResults() as List<model.AppItem>).associate { it.performance.name to it.performance }
        val result = SpeedTestResult().apply { latency = 150; downloadSpeed = 3000; uploadSpeed = 600 }
        assertEquals(SpeedRating.VERY_GOOD, AppPerformance.classify(apps["Email"]!!.requirements, result))
        assertEquals(SpeedRating.POOR, AppPerformance.classify(apps["Online gaming"]!!.requirements, result))
        // A latency equal to a tier's maximum fails that tier (the comparisons are strict).
        result.latency = 100
        assertEquals(SpeedRating.VERY_GOOD, AppPerformance.classify(apps["Email"]!!.requirements, result))
    }

    @Test
    fun theSpeedPageRatesByTheStrictestAppsThresholdsSpeedsUpwardsAndLatencyDownwards() {
        // The page's gauges and labels rate with the thresholds merged over all apps.
        val page = PerformanceConfig(RuntimeEnvironment.getApplication()).apply { ensureLoaded() }.requirements
        val tiers = listOf(SpeedRating.AWESOME, SpeedRating.VERY_GOOD, SpeedRating.OK, SpeedRating.POOR)
        // Video streaming's 25000 kbit/s is the strictest awesome download; a bound met counts.
        assertEquals(tiers, listOf(25000L, 24999L, 3000L, 2999L).map { page.rateSpeed(it, MetricType.DOWNLOAD) })
        // Online gaming's 30 ms is the strictest awesome latency; a latency of 0 was not measured.
        assertEquals(tiers + SpeedRating.POOR, listOf(30L, 31L, 120L, 121L, 0L).map { page.rateSpeed(it, MetricType.LATENCY) })
    }
}
