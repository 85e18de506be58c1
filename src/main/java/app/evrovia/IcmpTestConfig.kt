/*
 * Immutable set of ping and traceroute test settings. Data-class equals, hashCode and copy use
 * only the constructor values, while the two seconds fields in the body are computed once from
 * them at construction.
 */
package app.evrovia

data class IcmpTestConfig (
    val testUrl: String,
    val testServers: List<String>,
    val testCount: Int,
    val testTimeoutMs: Long,
    val testSizeBytes: Int,
    val testPeriodMs: Int,
    val testArguments: String?,
    val tracerouteEnabled: Boolean,
    val tracerouteTestPeriodMs: Int,
    val tracerouteNodeTimeoutMs: Int,
    val tracerouteMaxHopCount: Int,
    val tracerouteTestTimeoutMs: Int,
    val tracerouteTestCount: Int,
    val tracerouteIpMaskHopCount: Int,
    val tracerouteIpV4Mask: String,
    val tracerouteIpV6Mask: String,
    val tracerouteFirstHopWifi: Int,
    val tracerouteFirstHopCellular: Int,
    val tracerouteInternalAddressForWifiEnabled: Boolean,
    val tracerouteInternalAddressForCellularEnabled: Boolean,
    val tracerouteRunOnResolvedIpAddress: Boolean,
    val tracerouteContinueOnDuplicateHops: Boolean
) {
    /**
     * Float division keeps the fraction: a testPeriodMs of 1500 gives 1.5 seconds, where integer
     * division would give 1.
     */
    val testPeriodSeconds: Float = testPeriodMs / 1000f
    /**
     * Same conversion for the traceroute period, so 250 ms gives 0.25 seconds.
     */
    val tracerouteTestPeriodSeconds: Float = tracerouteTestPeriodMs / 1000f
}
