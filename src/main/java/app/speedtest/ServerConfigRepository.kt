package app.speedtest

import app.database.SpeedTestDao
import app.stats.HeaderStats
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import model.SpeedTestResult

/**
 * Reads stored speed test results for the screens; every query runs on the IO dispatcher.
 */
class ServerConfigRepository(val dao: SpeedTestDao) {

    suspend fun getById(id: Long): SpeedTestResult? =
        withContext(Dispatchers.IO) { FetchByIdLambda(this@ServerConfigRepository, id)() as SpeedTestResult? }

    suspend fun getBestResult(): SpeedTestResult? =
        withContext(Dispatchers.IO) { LatestResultQueryLambda(this@ServerConfigRepository)() }

    /** The stored test with the lowest download plus upload speed, or null when none is stored. */
    suspend fun getWorstResult(): SpeedTestResult? =
        withContext(Dispatchers.IO) { getResultsSince(0L).minByOrNull { it.downloadSpeed + it.uploadSpeed } }

    /**
     * Rows that are not SpeedTestResult are dropped. getWorstResult passes 0 to read from the
     * start.
     */
    suspend fun getResultsSince(time: Long): List<SpeedTestResult> =
        withContext(Dispatchers.IO) { dao.getSpeedTestsSince(time).filterIsInstance<SpeedTestResult>() }

    suspend fun getCurrentHeaderStats(): HeaderStats =
        withContext(Dispatchers.IO) { ResultSummaryLambda(this@ServerConfigRepository)() }
}
