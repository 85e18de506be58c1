package app.traceroute

/**
 * One traceroute's result: the job run and task it came from, when it was delivered, the route
 * JSON the traceroute gave, the endpoint and its address, and the job's event log.
 */
data class TracerouteResult(
    val id: Long,
    val taskId: Long,
    val taskName: String,
    val jobType: String,
    val dataEndpoint: String,
    val time: Long,
    val traceroute: String,
    val endpoint: String?,
    val ipAddress: String?
) {
    /**
     * Declared outside the constructor, so equals, hashCode and toString ignore it, and copy
     * leaves it null.
     */
    var events: String? = null
}
