/*
 * Passes a traceroute's callbacks to the Measurement held in internal. Endpoint and resolved
 * address are stored on it. Start, progress, error and finish messages go to its event log under
 * START, PROGRESS, ERROR and STOP. Each result is parsed into the measurement and wrapped, with
 * the measurement's ids and endpoint, in a TracerouteResult for its result listener. internal is
 * cast on every call, so it must hold a Measurement before the first callback arrives.
 */
package app.telemetry3

import app.measurement.Measurement
import app.traceroute.TracerouteResult
import com.raltatia.sdk.data.traceroute.TracerouteListener
import logging.Logger
import org.json.JSONException
import org.json.JSONObject

/**
 * The traceroute listener of a measurement (moved out of the merged ConnectionDetailsFetcher,
 * whose other roles read library internals): each report goes to the measurement's event log, and
 * each result, as a TracerouteResult, to its result listener.
 */
class TracerouteMeasurementListener(@JvmField var internal: Any?) : TracerouteListener {

    /**
     * The endpoint stored here and the address from onEndpointResolved are what onResult copies
     * into each TracerouteResult. A result that comes first carries whatever values the
     * measurement held then.
     */
    override fun onEndpoint(endpoint: String) {
        val measurement = internal as Measurement
        measurement.logTag() + " onEndpoint() called with: endpoint = " + endpoint
        measurement.endpoint = endpoint
    }

    override fun onEndpointResolved(ipAddress: String) {
        val measurement = internal as Measurement
        measurement.logTag() + " onEndpointResolved() called with: ipAddress = " + ipAddress
        measurement.ipAddress = ipAddress
    }

    override fun onError(logMessage: String) {
        val measurement = internal as Measurement
        measurement.logTag() + " onError() called with: logMessage = " + logMessage
        measurement.logEvent("ERROR", logMessage)
    }

    override fun onFinish(logMessage: String) {
        val measurement = internal as Measurement
        measurement.logTag() + " onFinish() called with: logMessage = " + logMessage
        measurement.logEvent("STOP", logMessage)
    }

    override fun onProgress(logMessage: String) {
        val measurement = internal as Measurement
        measurement.logTag() + " onProgress() called with: logMessage = " + logMessage
        measurement.logEvent("PROGRESS", logMessage)
    }

    override fun onResult(jsonStringResult: String) {
        val measurement = internal as Measurement
        measurement.logTag()

        // A result that fails to parse is reported and not added to results. The raw string is
        // still passed on in the TracerouteResult below.
        try {
            val j = JSONObject(jsonStringResult)
            // parseResult runs before the put, so when it throws a JSONException the object is not
            // added to results either.
            measurement.parseResult(j)
            measurement.results.put(j)
        } catch (e: JSONException) {
            Logger.logException(e, measurement.logTag())
            measurement.logTag()
            e.toString()
        }
        val endpoint = measurement.endpoint
        val ipAddress = measurement.ipAddress
        val now = measurement.resultId()
        val uuid = measurement.taskId
        val callID = measurement.taskName()
        val measurementType = measurement.dataEndpoint
        // The timestamp is taken when the result is delivered, not when the measurement ran.
        val currentTimeMillis = System.currentTimeMillis()
        val client = measurement.jobType
        val tracerouteResult = TracerouteResult(
            now,
            uuid,
            callID,
            client,
            measurementType,
            currentTimeMillis,
            jsonStringResult,
            endpoint,
            ipAddress
        )
        // jobType is passed twice: inside the TracerouteResult and as the first argument of
        // onTaskResult.
        val k = measurement.resultListener
        // Without a result listener the result is dropped after logging.
        k?.onTaskResult(measurement.jobType, tracerouteResult)
    }

    override fun onStart(logMessage: String) {
        val measurement = internal as Measurement
        measurement.logTag() + " onStart() called with: logMessage = " + logMessage
        measurement.logEvent("START", logMessage)
    }
}
