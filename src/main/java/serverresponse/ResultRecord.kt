package serverresponse

/**
 * What one server-response run gathered: the run's settings, its status, the DNS lookup time and,
 * once the replies are in, the latency, jitter and packet statistics and the raw times.
 * Latencies and jitters are in milliseconds.
 */
class ResultRecord(
    val packetCount: Int,
    val packetSize: Int,
    val packetIntervalMs: Int,
    var status: Int,
    val host: String
) {
    var hostAddress: String? = null
    var dnsLookupTimeMs: Int = 0

    var minLatency = 0.0
    var maxLatency = 0.0
    var avgLatency = 0.0
    var minJitter = 0.0
    var maxJitter = 0.0
    var avgJitter = 0.0
    var packetsSent = 0
    var packetsDiscarded = 0
    var packetsDiscardPercent = 0.0
    var packetsLost = 0
    var packetsLostPercent = 0.0

    /** Send times, receive times (ns, 0 = none) and reply counts per packet, comma-separated. */
    var sentTimes: String? = null
    var receivedTimes: String? = null
    var receivedPackets: String? = null

    /** Complete when every packet of the run was sent. */
    val isComplete: Boolean
        get() = packetCount > 0 && packetsSent == packetCount

    /**
     * A null responseCounts leaves receivedPackets null. Arrays are joined in order, e.g. [5, 0,
     * 7] gives "5,0,7".
     */
    fun addMeasurements(sendTimes: LongArray, responseTimes: LongArray, responseCounts: IntArray?) {
        sentTimes = sendTimes.joinToString(",")
        receivedTimes = responseTimes.joinToString(",")
        receivedPackets = responseCounts?.joinToString(",")
    }
}
