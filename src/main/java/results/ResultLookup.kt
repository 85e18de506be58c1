package results

import model.SpeedTestResult

/** Finds a stored result by its id. */
object ResultLookup {
    @JvmStatic
    fun find(results: List<SpeedTestResult>, item: SpeedTestResult): SpeedTestResult? =
        results.firstOrNull { it.id == item.id }
}
