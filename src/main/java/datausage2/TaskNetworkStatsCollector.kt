package datausage2

import datetime.DateTimeRepository
import datausage.DataUsageReader as TaskRetryPolicy
import device.triggers.NetworkStateRepository
import network.NetworkGenerationMapper
import storage.tables.TaskStatsTableRow
import telephony.CellInfoMonitor

class TaskNetworkStatsCollector(
        val telephony: CellInfoMonitor,
        val dataUsageReader: TaskRetryPolicy,
        val dateTimeRepository: DateTimeRepository,
        val networkStateRepository: NetworkStateRepository,
        val taskName: String,
        val foregroundOnly: Boolean,
        val pollIntervalSeconds: Int,
        val excludedFromLimits: Boolean) {

    // Network type read when the collector is created
    val initialNetworkType = telephony.networkType()

    /**
     * All four start at -1 until set. Only lastForegroundUsage and lastCollectionTime take part in
     * equals and hashCode. A run sets them as it starts: the app's received, sent and total byte
     * counters, and the time.
     */
    var lastForegroundUsage = -1L
    var lastBackgroundUsage = -1L
    var lastUsageReading = -1L
    var lastCollectionTime = -1L

    /**
     * The usage of the run since its start readings, read again from the counters of [uid], as the
     * task's task_stats row: all of it counted in the foreground when the app was visible as the
     * run started (foregroundOnly), else in the background.
     */
    fun collect(uid: Int): TaskStatsTableRow {
        val received = dataUsageReader.getUidRxBytes(uid) - lastForegroundUsage
        val sent = dataUsageReader.getUidTxBytes(uid) - lastBackgroundUsage
        val total = dataUsageReader.getUidBytes(uid) - lastUsageReading
        fun inForeground(usage: Long) = (if (foregroundOnly) usage else 0L).toString()
        fun inBackground(usage: Long) = (if (foregroundOnly) 0L else usage).toString()
        return TaskStatsTableRow(
            0L, taskName, initialNetworkType, networkStateRepository.connectionType(),
            NetworkGenerationMapper.getGenerationSimple(initialNetworkType).name,
            dateTimeRepository.currentTimeMillis().toString(), if (foregroundOnly) 1 else 0, if (foregroundOnly) 0 else 1,
            inForeground(total), inBackground(total), inForeground(received), inBackground(received),
            inForeground(sent), inBackground(sent), excludedFromLimits
        )
    }

    /**
     * Compares configuration, initialNetworkType and two of the mutable readings. telephony,
     * networkStateRepository, lastBackgroundUsage and lastUsageReading are ignored, so collectors
     * differing only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TaskNetworkStatsCollector

        if (dataUsageReader != other.dataUsageReader) return false
        if (dateTimeRepository != other.dateTimeRepository) return false
        if (taskName != other.taskName) return false
        if (foregroundOnly != other.foregroundOnly) return false
        if (pollIntervalSeconds != other.pollIntervalSeconds) return false
        if (initialNetworkType != other.initialNetworkType) return false
        if (lastForegroundUsage != other.lastForegroundUsage) return false
        if (lastCollectionTime != other.lastCollectionTime) return false
        if (excludedFromLimits != other.excludedFromLimits) return false

        return true
    }

    /**
     * Must use exactly the fields equals compares. Because two of them are mutable, the hash
     * changes after an update, so an instance must not be updated while held in a hashed
     * collection.
     */
    override fun hashCode(): Int {
        var result = dataUsageReader.hashCode()
        result = 31 * result + dateTimeRepository.hashCode()
        result = 31 * result + taskName.hashCode()
        result = 31 * result + foregroundOnly.hashCode()
        result = 31 * result + pollIntervalSeconds
        result = 31 * result + initialNetworkType
        result = 31 * result + lastForegroundUsage.hashCode()
        result = 31 * result + lastCollectionTime.hashCode()
        result = 31 * result + excludedFromLimits.hashCode()
        return result
    }
}
