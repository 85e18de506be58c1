package datausage2

import network.NetworkGeneration as EnumKind

/**
 * Data usage recorded for a single task.
 */
data class TaskDataUsage(
        val taskName: String,
        val networkType: Int,
        val networkConnectionType: Int,
        val networkGeneration: EnumKind,
        val collectionTime: Long,
        val foregroundExecutionCount: Int,
        val backgroundExecutionCount: Int,
        val foregroundDataUsage: Long,
        val backgroundDataUsage: Long,
        val foregroundDownloadDataUsage: Long,
        val backgroundDownloadDataUsage: Long,
        val foregroundUploadDataUsage: Long,
        val backgroundUploadDataUsage: Long,
        val excludedFromSdkDataUsageLimits: Boolean)
