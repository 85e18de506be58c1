package networkstats

import datausage.DataUsageReader
import datetime.DateTimeRepository
import device.triggers.NetworkStateRepository
import telephony.CellInfoMonitor

/**
 * What a task's run takes to make the collector that measures its data usage: the cell and network
 * state, the clock, and the device's traffic counters of the app's uid.
 */
class TaskNetworkStatsCollectorFactory(
    val cellInfoMonitor: CellInfoMonitor,
    val dataUsageReader: DataUsageReader,
    val dateTimeRepository: DateTimeRepository,
    val networkStateRepository: NetworkStateRepository,
    val uid: Int
)
