/*
 * Builds the stats header from three dao counts, with the mobile count's share of all tests as a
 * ratio.
 */
package app.speedtest

import app.stats.HeaderStats as ResultsSummary
import logging.Logger

class ResultSummaryLambda(val owner: ServerConfigRepository) {
    suspend operator fun invoke(): ResultsSummary {
        val dao = owner.dao
        var summary = ResultsSummary(0L, 0L, 1.0f)
        try {
            val testCount = dao.countSpeedTests()
            val extraCount = dao.countLocations()
            val matchingCount = dao.countMobileSpeedTests()
            // E.g. 3 mobile of 12 tests gives 0.25; with no tests the ratio is 0.0, while a failed
            // count leaves the default ratio of 1.0.
            val ratio = if (testCount > 0L) matchingCount * 1.0f / testCount else 0.0f
            summary = ResultsSummary(testCount, extraCount, ratio)
        } catch (e: Exception) {
            Logger.logException(e, "SpeedtestResultPuller")
        }
        return summary
    }
}
