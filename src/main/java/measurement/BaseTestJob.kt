package measurement

import app.command.TaskCommand
import datetime.DateTimeRepository
import detectors.ContinuousNetworkDetector
import detectors.ServiceStateDetector
import events.EventRecorder
import events.EventValue
import jobs.JobIdFactory
import sensor.ConnectionRepository

/**
 * The base of the SDK's measurement jobs: it holds the running task's id, name and results
 * endpoint, gives the run a job id, keeps the run's event log, and marks the run when the
 * network changes while it runs. As one of a task's jobs it is known by its test type, runs with
 * the server-response settings of the config its task hands it, and reports to its task.
 */
abstract class BaseTestJob(
    private val jobIdFactory: JobIdFactory,
    private val eventRecorder: EventRecorder,
    private val baseDateTimeRepository: DateTimeRepository,
    private val continuousNetworkDetector: ContinuousNetworkDetector,
    val serviceStateDetector: ServiceStateDetector,
    val connectionRepository: ConnectionRepository
) : TaskCommand("") {
    var jobListener: JobListener? = null
    var taskId: Long = -1L
    var dataEndpoint: String = ""
    var isManualExecution = false
    @Volatile
    var connectionChanged = false
    private var runningTaskName = ""
    private var jobId = -1L
    private var jobState: JobState? = null

    abstract fun getTestType(): String

    override val name: String get() = getTestType()

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        // The owning task becomes the listener when there is one. Otherwise a listener set earlier
        // stays.
        task?.let { jobListener = it }
        // The config's defaultJobConfig is used when present. Without a server-response config the
        // state is left as it was, and getState throws if it was never set.
        val testConfig = config?.let { it.defaultJobConfig ?: it }?.serverResponseTestConfig
        if (testConfig != null) setState(JobState(JobTestConfig(testConfig)))
        executeTest(taskId, taskName, dataEndpoint, isManualExecution)
    }

    fun getJobId(): Long = jobId

    open fun getTaskName(): String = runningTaskName

    fun getState(): JobState = jobState ?: throw IllegalStateException("No state for " + getTestType())

    fun setState(state: JobState) {
        jobState = state
    }

    open fun executeTest(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        this.taskId = taskId
        this.runningTaskName = taskName
        this.dataEndpoint = dataEndpoint
        this.isManualExecution = isManualExecution
        // Each run gets a fresh job id and clears the connection flag left by the last run.
        jobId = jobIdFactory.newJobId()
        connectionChanged = false
        continuousNetworkDetector.start {
            // Only the first network change of a run is logged.
            if (!connectionChanged) {
                connectionChanged = true
                recordEvent("CONNECTION_CHANGED")
            }
        }
    }

    open fun onCompleted(taskId: Long, taskName: String) {
        // Completion and finish both stop the detector, so either ending stops the watch.
        continuousNetworkDetector.stop()
    }

    open fun onFinish(taskId: Long, taskName: String) {
        continuousNetworkDetector.stop()
    }

    fun recordEvent(name: String, vararg values: EventValue) {
        eventRecorder.record(name, baseDateTimeRepository.currentTimeMillis(), *values)
    }

    fun recordError(e: Exception, value: EventValue) {
        eventRecorder.recordException(e, baseDateTimeRepository.currentTimeMillis(), value)
    }

    fun getEvents(): String = eventRecorder.serialize()
}
