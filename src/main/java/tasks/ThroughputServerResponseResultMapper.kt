/*
 * Turns a server-response throughput job result into a HashMap from fixed string keys to values,
 * which is what callers of this Mapper get back. map() is the only entry point. It casts its
 * input, writes the measured latency, jitter and packet figures, then the test configuration,
 * status and DNS time, and returns the map. No state is kept between calls.
 */
package tasks

import maps.MapUtil
import results.ThroughputServerResponseJobResult as ThroughputServerResult
import java.util.HashMap

/**
 * The server-response (UDP) job's result map, kind 13 of the merged io.sentry.hints.i_2 (left out):
 * each measured value under its THROUGHPUT_SERVER_RESPONSE_* key; texts left null are left out.
 */
class ThroughputServerResponseResultMapper : Mapper {
    override fun map(o: Any?): Any {
        // Any input that is not a ThroughputServerResult, null included, makes this cast throw, so
        // only server-response results may be passed here.
        val result = o as ThroughputServerResult
        val map = HashMap<String, Any?>()
        // These keys are always written; a null value is stored as a key mapped to null, unlike
        // the putIfNotNull entries below.
        map["THROUGHPUT_SERVER_RESPONSE_MIN_LATENCY"] = result.minLatency
        map["THROUGHPUT_SERVER_RESPONSE_MAX_LATENCY"] = result.maxLatency
        map["THROUGHPUT_SERVER_RESPONSE_AVG_LATENCY"] = result.avgLatency
        map["THROUGHPUT_SERVER_RESPONSE_MIN_JITTER"] = result.minJitter
        map["THROUGHPUT_SERVER_RESPONSE_MAX_JITTER"] = result.maxJitter
        map["THROUGHPUT_SERVER_RESPONSE_AVG_JITTER"] = result.avgJitter
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_SENT"] = result.packetsSent
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_DISCARDED"] = result.packetsDiscarded
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_DISCARD_PERCENTAGE"] = result.packetsDiscardPercentage
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST"] = result.packetsLost
        map["THROUGHPUT_SERVER_RESPONSE_PACKETS_LOST_PERCENTAGE"] = result.packetsLostPercentage
        MapUtil.putIfNotNull(map, "THROUGHPUT_SERVER_RESPONSE_TEST_SERVER", result.testServer)
        // The run's configured packet count, size and delay go under the CONFIG_ keys, next to the
        // measured values they produced.
        map["THROUGHPUT_SERVER_RESPONSE_CONFIG_NUMBER_OF_PACKETS"] = result.numberOfPackets
        map["THROUGHPUT_SERVER_RESPONSE_CONFIG_PACKET_SIZE"] = result.packetSize
        map["THROUGHPUT_SERVER_RESPONSE_CONFIG_PACKET_DELAY"] = result.packetDelay
        map["THROUGHPUT_SERVER_RESPONSE_TEST_STATUS"] = result.testStatus
        map["THROUGHPUT_SERVER_RESPONSE_DNS_LOOKUP_TIME"] = result.dnsLookupTime
        // The per-packet time series, received packets and events may be absent, so a reader of
        // this map must treat these four keys as optional.
        MapUtil.putIfNotNull(map, "THROUGHPUT_SERVER_RESPONSE_SENT_TIMES", result.sentTimes)
        MapUtil.putIfNotNull(map, "THROUGHPUT_SERVER_RESPONSE_RECEIVED_TIMES", result.receivedTimes)
        MapUtil.putIfNotNull(map, "THROUGHPUT_SERVER_RESPONSE_RECEIVED_PACKETS", result.receivedPackets)
        MapUtil.putIfNotNull(map, "THROUGHPUT_SERVER_RESPONSE_EVENTS", result.events)
        return map
    }
}
