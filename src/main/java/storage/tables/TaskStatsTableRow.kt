/*
 * Represents one row of per-task statistics, pairing network details with foreground and
 * background execution counts and data usage figures.
 */
package storage.tables

/**
 * Execution counts are Int, but every data usage amount is kept as a String.
 */
data class TaskStatsTableRow(
    val id: Long,
    val taskName: String,
    val networkType: Int,
    val networkConnectionType: Int,
    val networkGeneration: String,
    val consumptionForDay: String,
    val foregroundExecutionCount: Int,
    val backgroundExecutionCount: Int,
    val foregroundDataUsage: String,
    val backgroundDataUsage: String,
    val foregroundDownloadDataUsage: String,
    val backgroundDownloadDataUsage: String,
    val foregroundUploadDataUsage: String,
    val backgroundUploadDataUsage: String,
    val excludedFromSdkDataUsageLimits: Boolean
)
