package results

/** A finished server-response job: who ran it and when, the run's statistics and its events. */
data class ThroughputServerResponseJobResult(
    val jobId: Long,
    val taskId: Long,
    val taskName: String,
    val timeOfResult: Long,
    val dataEndpoint: String,
    val jobType: String,
    val minLatency: Double,
    val maxLatency: Double,
    val avgLatency: Double,
    val minJitter: Double,
    val maxJitter: Double,
    val avgJitter: Double,
    val packetsSent: Int,
    val packetsDiscarded: Int,
    val packetsDiscardPercentage: Double,
    val packetsLost: Int,
    val packetsLostPercentage: Double,
    val testServer: String?,
    val numberOfPackets: Int,
    val packetSize: Int,
    val packetDelay: Int,
    val testStatus: Int,
    val dnsLookupTime: Int,
    val sentTimes: String?,
    val receivedTimes: String?,
    val receivedPackets: String?,
    val events: String?
)
