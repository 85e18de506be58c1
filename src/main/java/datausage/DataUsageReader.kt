package datausage

/**
 * Reads a device traffic counter for one network interface kind, direction and unit.
 */
interface DataUsageReader {
    fun getDataUsage(dataInterface: DataInterface, dataDirection: DataDirection, dataUnit: DataUnit): Long
}
