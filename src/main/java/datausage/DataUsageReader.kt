package datausage

/**
 * Reads a device traffic counter for one network interface kind, direction and unit, and the
 * byte counters of one app (uid); a counter the device does not keep reads -1.
 */
interface DataUsageReader {
    /**
     * Check for -1 before doing arithmetic, since an unkept counter would otherwise skew sums and
     * differences.
     */
    fun getDataUsage(dataInterface: DataInterface, dataDirection: DataDirection, dataUnit: DataUnit): Long

    fun getUidRxBytes(uid: Int): Long

    fun getUidTxBytes(uid: Int): Long

    fun getUidBytes(uid: Int): Long
}
