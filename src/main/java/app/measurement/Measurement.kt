package app.measurement

import datetime.DateTimeRepository
import detectors.ContinuousNetworkDetector
import detectors.ServiceStateDetector
import events.EventRecorder
import events.EventValue
import jobs.JobIdFactory
import measurement.BaseTestJob
import org.json.JSONArray
import org.json.JSONObject
import sensor.ConnectionRepository

/**
 * A measurement job whose engine reports through a listener: it keeps the endpoint measured and
 * its resolved address, logs the engine's events in the job's event log, keeps each result that
 * parses, and hands the results to its result listener.
 */
abstract class Measurement(
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    dateTimeRepository: DateTimeRepository,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    connectionRepository: ConnectionRepository
) : BaseTestJob(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository) {
    var endpoint: String? = null
    var ipAddress: String? = null
    /**
     * A single array kept for the job's whole life. Only results for which parseResult does not
     * throw are added to it.
     */
    val results = JSONArray()
    var resultListener: ResultListener? = null

    val jobType: String get() = getTestType()

    /**
     * Test type with the job id in brackets: type "X" and id 42 give "X(42)".
     */
    fun logTag(): String = "${getTestType()}(${getJobId()})"

    fun logEvent(type: String, message: String) = recordEvent(type, EventValue(message, "MESSAGE"))

    /**
     * The job id doubles as the result id, so every result of one job has the same id.
     */
    fun resultId(): Long = getJobId()

    fun taskName(): String = getTaskName()

    /** Reads a result the engine gave; a result that lacks what the job needs throws JSONException. */
    abstract fun parseResult(result: JSONObject)

    /**
     * A fun interface, so Kotlin callers can pass a lambda.
     */
    fun interface ResultListener {
        fun onTaskResult(jobType: String, result: Any)
    }
}
