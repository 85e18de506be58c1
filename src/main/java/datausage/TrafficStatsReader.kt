/*
 * Maps each interface, direction and unit to a TrafficStats counter. Mobile counters are read
 * directly. Wi-Fi has no counter of its own, so it is derived as the total minus the mobile
 * counter.
 */
package datausage

import android.net.TrafficStats

/** The device's traffic counters as android.net.TrafficStats keeps them. */
class TrafficStatsReader : DataUsageReader {

    override fun getUidRxBytes(uid: Int): Long {
        return TrafficStats.getUidRxBytes(uid)
    }

    override fun getUidTxBytes(uid: Int): Long {
        return TrafficStats.getUidTxBytes(uid)
    }

    override fun getUidBytes(uid: Int): Long {
        // Two separate reads summed: 300 bytes received and 200 sent give 500.
        val uidRxBytes = TrafficStats.getUidRxBytes(uid)
        return TrafficStats.getUidTxBytes(uid) + uidRxBytes
    }

    override fun getDataUsage(dataInterface: DataInterface, dataDirection: DataDirection, dataUnit: DataUnit): Long {
        return when (dataInterface) {
            DataInterface.CELL -> when (dataDirection) {
                DataDirection.TX -> when (dataUnit) {
                    DataUnit.BYTES -> TrafficStats.getMobileTxBytes()
                    DataUnit.PACKETS -> TrafficStats.getMobileTxPackets()
                    // Dropped packets are not read from TrafficStats; every DROPPED case returns
                    // 0.
                    DataUnit.DROPPED -> 0L
                }
                DataDirection.RX -> when (dataUnit) {
                    DataUnit.BYTES -> TrafficStats.getMobileRxBytes()
                    DataUnit.PACKETS -> TrafficStats.getMobileRxPackets()
                    DataUnit.DROPPED -> 0L
                }
            }
            DataInterface.WIFI -> when (dataDirection) {
                DataDirection.TX -> when (dataUnit) {
                    // Wi-Fi is everything that is not mobile: a total of 5000 bytes sent with 1200
                    // of them mobile gives 3800.
                    DataUnit.BYTES -> TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes()
                    DataUnit.PACKETS -> TrafficStats.getTotalTxPackets() - TrafficStats.getMobileTxPackets()
                    DataUnit.DROPPED -> 0L
                }
                DataDirection.RX -> when (dataUnit) {
                    DataUnit.BYTES -> TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes()
                    DataUnit.PACKETS -> TrafficStats.getTotalRxPackets() - TrafficStats.getMobileRxPackets()
                    DataUnit.DROPPED -> 0L
                }
            }
        }
    }
}
