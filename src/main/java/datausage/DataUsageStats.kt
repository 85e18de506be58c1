/*
 * Takes two snapshots of per-interface traffic counters. captureStart fills the Start fields and
 * captureEnd fills the End fields, and each reads bytes, packets and dropped counts for WIFI and
 * CELL, TX and RX, from the DataUsageReader, plus a monotonic timestamp. All results sit in public
 * nullable fields that stay null until the matching capture runs. diff subtracts one reading from
 * another, so callers pair an End field with its Start field to get usage over the interval, and
 * captureStart must run before captureEnd for those pairs to mean anything.
 */
package datausage

import android.os.SystemClock
import datetime.DateTimeRepository
import datausage.DataInterface as LocationPermissionAction
import datausage.DataDirection as Action
import datausage.DataUnit as MetricKind

class DataUsageStats(val reader: DataUsageReader, dateTimeRespository: DateTimeRepository) {
    /**
     * Each Start and End field holds whatever getDataUsage returned, so null means either no
     * capture has run yet or the reader returned null for that counter.
     */
    var cellRxBytesStart: Long? = null
    var cellTxBytesStart: Long? = null
    var wifiRxBytesStart: Long? = null
    var wifiTxBytesStart: Long? = null
    var cellRxBytesEnd: Long? = null
    var cellTxBytesEnd: Long? = null
    var wifiRxBytesEnd: Long? = null
    var wifiTxBytesEnd: Long? = null


    /**
     * Both times come from SystemClock.elapsedRealtime, which keeps counting through deep sleep
     * and ignores wall-clock changes, so endTimeMillis minus startTimeMillis is the interval
     * length.
     */
    var startTimeMillis: Long? = null
    var endTimeMillis: Long? = null

    var cellRxPacketsStart: Long? = null
    var cellTxPacketsStart: Long? = null
    var wifiRxPacketsStart: Long? = null
    var wifiTxPacketsStart: Long? = null
    var cellRxDroppedStart: Long? = null
    var cellTxDroppedStart: Long? = null
    var wifiRxDroppedStart: Long? = null
    var wifiTxDroppedStart: Long? = null
    var cellRxPacketsEnd: Long? = null
    var cellTxPacketsEnd: Long? = null
    var wifiRxPacketsEnd: Long? = null
    var wifiTxPacketsEnd: Long? = null
    var cellRxDroppedEnd: Long? = null
    var cellTxDroppedEnd: Long? = null
    var wifiRxDroppedEnd: Long? = null
    var wifiTxDroppedEnd: Long? = null

    companion object {

        @JvmStatic
        fun diff(l: Long?, l2: Long?): Long? {
            return if (l == null || l2 == null) null else l - l2
        }
    }


    fun captureStart() {
        wifiTxBytesStart = reader.getDataUsage(LocationPermissionAction.WIFI, Action.TX, MetricKind.BYTES)
        wifiRxBytesStart = reader.getDataUsage(LocationPermissionAction.WIFI, Action.RX, MetricKind.BYTES)
        cellTxBytesStart = reader.getDataUsage(LocationPermissionAction.CELL, Action.TX, MetricKind.BYTES)
        cellRxBytesStart = reader.getDataUsage(LocationPermissionAction.CELL, Action.RX, MetricKind.BYTES)

        // The timestamp is taken after the four byte counters and before the packet and dropped
        // counters, and captureEnd reads in the same order, so each counter is sampled at the same
        // relative point on both sides.
        startTimeMillis = SystemClock.elapsedRealtime()

        wifiTxDroppedStart = reader.getDataUsage(LocationPermissionAction.WIFI, Action.TX, MetricKind.DROPPED)
        wifiTxPacketsStart = reader.getDataUsage(LocationPermissionAction.WIFI, Action.TX, MetricKind.PACKETS)
        cellTxDroppedStart = reader.getDataUsage(LocationPermissionAction.CELL, Action.TX, MetricKind.DROPPED)
        cellTxPacketsStart = reader.getDataUsage(LocationPermissionAction.CELL, Action.TX, MetricKind.PACKETS)

        wifiRxDroppedStart = reader.getDataUsage(LocationPermissionAction.WIFI, Action.RX, MetricKind.DROPPED)
        wifiRxPacketsStart = reader.getDataUsage(LocationPermissionAction.WIFI, Action.RX, MetricKind.PACKETS)
        cellRxDroppedStart = reader.getDataUsage(LocationPermissionAction.CELL, Action.RX, MetricKind.DROPPED)
        cellRxPacketsStart = reader.getDataUsage(LocationPermissionAction.CELL, Action.RX, MetricKind.PACKETS)
    }

    /**
     * Overwrites every End field on each call, so calling it again moves the end of the interval
     * without touching the Start values.
     */
    fun captureEnd() {
        wifiTxBytesEnd = reader.getDataUsage(LocationPermissionAction.WIFI, Action.TX, MetricKind.BYTES)
        wifiRxBytesEnd = reader.getDataUsage(LocationPermissionAction.WIFI, Action.RX, MetricKind.BYTES)
        cellTxBytesEnd = reader.getDataUsage(LocationPermissionAction.CELL, Action.TX, MetricKind.BYTES)
        cellRxBytesEnd = reader.getDataUsage(LocationPermissionAction.CELL, Action.RX, MetricKind.BYTES)

        endTimeMillis = SystemClock.elapsedRealtime()

        wifiTxDroppedEnd = reader.getDataUsage(LocationPermissionAction.WIFI, Action.TX, MetricKind.DROPPED)
        wifiTxPacketsEnd = reader.getDataUsage(LocationPermissionAction.WIFI, Action.TX, MetricKind.PACKETS)
        cellTxDroppedEnd = reader.getDataUsage(LocationPermissionAction.CELL, Action.TX, MetricKind.DROPPED)
        cellTxPacketsEnd = reader.getDataUsage(LocationPermissionAction.CELL, Action.TX, MetricKind.PACKETS)

        wifiRxDroppedEnd = reader.getDataUsage(LocationPermissionAction.WIFI, Action.RX, MetricKind.DROPPED)
        wifiRxPacketsEnd = reader.getDataUsage(LocationPermissionAction.WIFI, Action.RX, MetricKind.PACKETS)
        cellRxDroppedEnd = reader.getDataUsage(LocationPermissionAction.CELL, Action.RX, MetricKind.DROPPED)
        cellRxPacketsEnd = reader.getDataUsage(LocationPermissionAction.CELL, Action.RX, MetricKind.PACKETS)
    }

}
