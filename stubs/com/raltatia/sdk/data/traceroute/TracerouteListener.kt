package com.raltatia.sdk.data.traceroute

/**
 * Stand-in for the listener of the SDK maker's native traceroute library (not to be had): what a
 * traceroute run reports, in order: start, the endpoint and its resolved address, one progress
 * line per hop, the result JSON, and its end or error.
 */
interface TracerouteListener {
    fun onStart(logMessage: String)
    fun onEndpoint(endpoint: String)
    fun onEndpointResolved(ipAddress: String)
    fun onProgress(logMessage: String)
    fun onResult(jsonStringResult: String)
    fun onFinish(logMessage: String)
    fun onError(logMessage: String)
}
