package job

import app.evrovia.TracerouteConfig
import app.measurement.Measurement
import app.telemetry3.TracerouteMeasurementListener
import app.traceroute.TracerouteResult
import com.raltatia.sdk.data.traceroute.Traceroute
import datetime.DateTimeRepository
import detectors.ContinuousNetworkDetector
import detectors.ServiceStateDetector
import events.EventRecorder
import jobs.JobIdFactory
import org.json.JSONObject
import sensor.ConnectionRepository

/**
 * The traceroute job: traces the route to each endpoint of the traceroute config its task hands
 * it (the endpoint's address where the config forces it), and gives its task one result per
 * endpoint, with the run's event log.
 */
class TracerouteJob(
    dateTimeRepository: DateTimeRepository,
    private val traceroute: Traceroute,
    eventRecorder: EventRecorder,
    serviceStateDetector: ServiceStateDetector,
    jobIdFactory: JobIdFactory,
    continuousNetworkDetector: ContinuousNetworkDetector,
    connectionRepository: ConnectionRepository
) : Measurement(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository) {

    override fun getTestType(): String = "TRACEROUTE"

    override fun executeTest(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.executeTest(taskId, taskName, dataEndpoint, isManualExecution)
        // The default job config, when set, takes over from the config itself. Without a
        // traceroute config the job finishes with no results.
        val settings: TracerouteConfig = config?.let { it.defaultJobConfig ?: it }?.tracerouteConfig ?: return onFinish(taskId, taskName)
        val delivered = ArrayList<TracerouteResult>()
        // Results are held until after onCompleted, so each one carries the events of the whole
        // run.
        resultListener = Measurement.ResultListener { _, result -> delivered.add(result as TracerouteResult) }
        for (target in settings.endpoints) {
            // Cleared per target so one endpoint's address doesn't carry into the next.
            endpoint = null
            ipAddress = null
            traceroute.start(
                TracerouteMeasurementListener(this), target.endpoint,
                if (target.forceUseIpAddress) target.ipAddress else target.endpoint,
                settings.maxHops, settings.sendRequestNumberTimes, settings.maxWaitResponseMs.toInt()
            )
        }
        onCompleted(taskId, taskName)
        for (result in delivered) {
            result.events = getEvents()
            jobListener?.onJobCompleted(jobType, result)
        }
    }

    /** A traceroute result lists the hops probed. */
    override fun parseResult(result: JSONObject) {
        // Throws JSONException when the result has no hops array.
        result.getJSONArray("hops")
    }
}
