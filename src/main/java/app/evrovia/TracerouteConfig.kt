/*
 * Traceroute settings: endpoint list, hop limit, repeat count, and minimum and maximum millisecond
 * response waits.
 */
package app.evrovia

data class TracerouteConfig(
    val endpoints: List<TracerouteEndpoint>,
    val maxHops: Int,
    val sendRequestNumberTimes: Int,
    val minWaitResponseMs: Long,
    val maxWaitResponseMs: Long,
)
