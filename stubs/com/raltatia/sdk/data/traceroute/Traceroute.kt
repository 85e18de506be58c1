package com.raltatia.sdk.data.traceroute

import org.json.JSONArray
import org.json.JSONObject
import java.net.InetAddress
import java.net.UnknownHostException

/**
 * Stand-in for the SDK maker's native traceroute library (not to be had). It probes the target
 * with InetAddress.isReachable at a growing time-to-live, [requestsPerHop] times per hop, until
 * the target answers or [maxHops] is passed. Without raw sockets the routers on the way are not
 * known: a hop the target does not answer at is listed as "*". The result JSON names the endpoint,
 * its address, whether it was reached, and each hop's ttl, address and round-trip times in ms
 * (null for a probe left unanswered within [timeoutMs]).
 */
class Traceroute {

    fun start(listener: TracerouteListener, endpoint: String, target: String, maxHops: Int, requestsPerHop: Int, timeoutMs: Int) {
        listener.onStart("Traceroute to $target, at most $maxHops hops")
        listener.onEndpoint(endpoint)
        val address = try {
            InetAddress.getByName(target)
        } catch (e: UnknownHostException) {
            listener.onError("Cannot resolve $target: ${e.message}")
            return
        }
        listener.onEndpointResolved(address.hostAddress!!)
        val hops = JSONArray()
        var reached = false
        var ttl = 1
        while (!reached && ttl <= maxHops) {
            val times = JSONArray()
            repeat(requestsPerHop) {
                val start = System.nanoTime()
                val answered = address.isReachable(null, ttl, timeoutMs)
                times.put(if (answered) (System.nanoTime() - start) / 1_000_000.0 else JSONObject.NULL)
                reached = reached || answered
            }
            val hop = JSONObject().put("ttl", ttl).put("ip", if (reached) address.hostAddress else "*").put("rtt_ms", times)
            hops.put(hop)
            listener.onProgress(hop.toString())
            ttl++
        }
        listener.onResult(
            JSONObject().put("endpoint", endpoint).put("ip", address.hostAddress).put("reached", reached).put("hops", hops).toString()
        )
        listener.onFinish(if (reached) "Reached $target in ${hops.length()} hops" else "$target not reached in $maxHops hops")
    }
}
