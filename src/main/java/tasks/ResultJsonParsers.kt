package tasks

import jsonutils.putIfNotNull
import org.json.JSONObject
import results.ThroughputServerResponseJobResult

/**
 * A job result's JSON, the data stored beside the job's id, task and time. [kind] selects the
 * result type, as JsonParser holds one per job: 8 is the server-response (UDP) job. Texts left
 * null are left out.
 */
class ResultJsonParsers(val kind: Int) : Mapper {

    override fun map(cast: Any?): Any = when (kind) {
        8 -> {
            val result = cast as ThroughputServerResponseJobResult
            JSONObject().apply {
                put("THROUGHPUT_SERVER_RESPONSE_MIN_LATENCY", result.minLatency)
                put("THROUGHPUT_SERVER_RESPONSE_MAX_LATENCY", result.maxLatency)
                put("THROUGHPUT_SERVER_RESPONSE_AVG_LATENCY", result.avgLatency)
                put("THROUGHPUT_SERVER_RESPONSE_MIN_JITTER", result.minJitter)
                put("THROUGHPUT_SERVER_RESPONSE_MAX_JITTER", result.maxJitter)
                put("THROUGHPUT_SERVER_RESPONSE_AVG_JITTER", result.avgJitter)
                put("THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT", result.packetsSent)
                put("THROUGHPUT_SERVER_RESPONSE_PACKETS_DISCARDED", result.packetsDiscarded)
                put("THROUGHPUT_SERVER_RESPONSE_PACKETS_DISCARD_PERCENTAGE", result.packetsDiscardPercentage)
                put("THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST", result.packetsLost)
                put("THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST_PERCENTAGE", result.packetsLostPercentage)
                putIfNotNull("THROUGHPUT_SERVER_RESPONSE_TEST_SERVER", result.testServer)
                put("THROUGHPUT_SERVER_RESPONSE_CONFIG_NUMBER_OF_PACKETS", result.numberOfPackets)
                put("THROUGHPUT_SERVER_RESPONSE_CONFIG_PACKET_SIZE", result.packetSize)
                put("THROUGHPUT_SERVER_RESPONSE_CONFIG_PACKET_DELAY", result.packetDelay)
                put("THROUGHPUT_SERVER_RESPONSE_TEST_STATUS", result.testStatus)
                put("THROUGHPUT_SERVER_RESPONSE_DNS_LOOKUP_TIME", result.dnsLookupTime)
                putIfNotNull("THROUGHPUT_SERVER_RESPONSE_SENT_TIMES", result.sentTimes)
                putIfNotNull("THROUGHPUT_SERVER_RESPONSE_RECEIVED_TIMES", result.receivedTimes)
                putIfNotNull("THROUGHPUT_SERVER_RESPONSE_RECEIVED_PACKETS", result.receivedPackets)
                putIfNotNull("THROUGHPUT_SERVER_RESPONSE_EVENTS", result.events)
            }
        }
        else -> throw UnsupportedOperationException("No result JSON for kind $kind")
    }
}
