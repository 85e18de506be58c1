/*
 * Checks that ServerConfigRepository's header stats follow the rows inserted through the
 * SpeedTestDao that Koin provides. The stats are all zero on an empty store, then match counts
 * worked out by hand for three results.
 */
package app.speedtest

import app.database.SpeedTestDao
import app.stats.HeaderStats
import kotlinx.coroutines.runBlocking
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner

/** The Map & stats header counts the stored tests, their distinct places and the share on mobile data. */
@RunWith(RobolectricTestRunner::class)
class HeaderStatsTest {
    @After fun stopDi() {
        stopKoin()
        // The shared INSTANCE is closed and then cleared so that no closed database is left behind
        // for a later test to pick up.
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    /**
     * Only latitude and connection type vary, and longitude stays fixed, so two places differ by
     * latitude alone.
     */
    private fun result(lat: Double, connectionType: Int) = SpeedTestResult().apply {
        time = System.currentTimeMillis(); latitude = lat; longitude = 13.4; this.connectionType = connectionType
        latency = 20; downloadSpeed = 5000; uploadSpeed = 1000
    }

    @Test
    fun headerStatsComeFromTheStoredResults() = runBlocking {
        val repository = KoinJavaComponent.get<ServerConfigRepository>(ServerConfigRepository::class.java)
        assertEquals(HeaderStats(0, 0, 0f), repository.getCurrentHeaderStats())
        val dao = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)
        // Two tests at one place (within 1/50 degree) on Wi-Fi, one elsewhere on mobile data (type 0).
        dao.cacheStatement.insert(result(52.500, 1))
        dao.cacheStatement.insert(result(52.501, 1))
        dao.cacheStatement.insert(result(48.1, 0))
        val stats = repository.getCurrentHeaderStats()
        assertEquals(3L, stats.totalTestsCount)
        // The results at 52.500 and 52.501 fall within one place, and 48.1 is a second place.
        assertEquals(2L, stats.totalDistinctLocationsCount)
        // One of three rows has connection type 0, so the share is the fraction 1/3, not a
        // percentage.
        assertEquals(1f / 3, stats.testsOnCellPercentage, 1e-6f)
    }
}
