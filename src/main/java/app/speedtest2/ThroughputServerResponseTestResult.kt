/*
 * Carries the latency, jitter and packet-loss statistics from one server response test, along with
 * its packet settings and raw timing strings.
 */
package app.speedtest2

data class ThroughputServerResponseTestResult(
    val minLatency: Double,
    val maxLatency: Double,
    val avgLatency: Double,
    val minJitter: Double,
    val maxJitter: Double,
    val avgJitter: Double,
    val packetsSent: Int,
    val packetsDiscarded: Int,
    val packetsDiscardPercent: Double,
    val packetsLost: Int,
    val packetsLostPercent: Double,
    val testServer: String?,
    val numberOfPackets: Int,
    val packetSize: Int,
    val packetDelay: Int,
    val testStatus: Int,
    val dnsLookupTime: Int,
    val sentTimes: String?,
    val receivedTimes: String?,
    val receivedPackets: String?,
)    {
    /**
     * Builds an empty result in which every number is 0, status included, and every string is
     * null.
     */
    constructor() : this(0.0,0.0,0.0,0.0,0.0,0.0,0,0,0.0,0,0.0,null as String?,0,0,0,0,0,null as String?,null as String?,null as String?)
}
