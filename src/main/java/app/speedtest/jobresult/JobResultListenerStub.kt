/*
 * Receives speed-test job callbacks over Binder and turns them into result and phase updates on
 * the current session's repository. onTransact reads each call's arguments from the Parcel and
 * routes codes 1 to 6 to the callback methods. Each callback reaches the repository through the
 * tracker's session and its jobWrapper, and does nothing if any link is null. The repository's
 * config holds the shared state: previousResult gathers parsed values across callbacks, and phase
 * records the last chosen phase, which onSpeedResult reads to pick the next one. Visible changes
 * go out through dialogAction.showResult.
 */
package app.speedtest.jobresult

import engine.TestPhase

import engine.TestResult as RetryPolicy

import results.ConnectionResult
import results.LatencyResult
import results.ResultList
import results.ServerResult
import results.TextResult

import tasks.ResultJsonParsers

import android.os.Binder
import android.os.IBinder
import android.os.Parcel

import app.jobs.scheduling.TaskListener

import logging.Logger

import measurement.JobType

import org.json.JSONObject

import tasks.DailyResultMapper

import tasks.TaskResult as TaskInfo

import java.lang.ref.WeakReference

internal class JobResultListenerStub(useCase: ConnectivityTracker) : Binder(), TaskListener {
    /**
     * A weak reference does not keep the tracker alive; once the tracker is collected, every
     * callback finds null here and returns without effect.
     */
    val useCaseRef: WeakReference<ConnectivityTracker> = WeakReference(useCase)

    init {
        // With the interface attached, a queryLocalInterface call for this descriptor in the same
        // process returns this object, and onTransact checks the same string.
        attachInterface(this, "com.raltatia.sdk.data.task.OnJobResultTestListener")
    }

    override fun onPingStarted(time: Long, taskName: String) {
        this.useCaseRef.get()?.session?.jobWrapper?.let { runner ->
            val repository = runner.target

            // A fresh result replaces the stored one, so values from an earlier run do not carry
            // into this run's later callbacks.
            val speedTestResult = RetryPolicy()
            repository.config.previousResult = speedTestResult

            val phase = TestPhase.PING_RUNNING
            // PING_RUNNING is shown with a second empty result, not the one just stored.
            repository.dialogAction?.showResult(phase, RetryPolicy())
        }
    }

    override fun onPhaseError(time: Long, taskName: String) {
        this.useCaseRef.get()?.session?.jobWrapper?.let { runner ->
            val repository = runner.target
            val currentPhase = repository.config.phase

            // Before any phase is stored, nothing is marked or shown. Otherwise the stored phase
            // is flagged as errored and shown again with the values gathered so far.
            if (currentPhase != null) {
                currentPhase.setError(true)

                val phaseToShow = currentPhase
                repository.dialogAction?.showResult(phaseToShow, repository.config.previousResult)
            }
        }
    }

    override fun onJobFinished(time: Long, jobId: String, result: String) {
        // The result string is not used; only the job id goes to runJob.
        this.useCaseRef.get()?.session?.jobWrapper?.runJob(jobId)
    }

    override fun onJobProgress(time: Long, jobId: String, result: String) {
        val useCase = this.useCaseRef.get()
        useCase?.session?.jobWrapper?.let { runner ->
            if (jobId == "UPLOAD_SPEED") {
                val repository = runner.target
                val dialogAction = repository.dialogAction
                val config = repository.config

                if (dialogAction != null) {
                    val phase = TestPhase.UPLOAD_FINISHED
                    dialogAction.showResult(phase, config.previousResult)
                }
                config.phase = TestPhase.UPLOAD_FINISHED
            }
        }
    }

    override fun onJobError(time: Long, jobId: String, error: String) {
        this.useCaseRef.get()?.session?.jobWrapper?.let { runner ->
            Logger.log("NewSpeedTestService", "On error for $jobId on $time")
            // Errors for other job ids are only logged; SEND_RESULTS is run again.
            if (jobId == "SEND_RESULTS") {
                runner.runJob(jobId)
            }
        }
    }

    override fun onSpeedResult(time: Long, jobId: String, result: String) {
        val runner = this.useCaseRef.get()?.session?.jobWrapper ?: return

        if (result == null) return

        val repository = runner.target
        val collector = repository.parser
        val taskType = JobType.fromJobId(jobId)
        val jsonObject = JSONObject(result)

        var parsedResult: TaskInfo? = null

        // Determine the parser based on the task type
        try {
            // Job types not listed give null. An exception thrown by any parser also leaves null,
            // so no result field changes below, while the phase step still runs.
            parsedResult = when (taskType) {
                JobType.CORE -> collector.coreResultMapper.parseResult(jsonObject)
                JobType.DAILY_USAGE -> DailyResultMapper.parseResult(jsonObject)
                JobType.PUBLIC_IP -> ResultJsonParsers.parsePublicIpResult(jsonObject)
                JobType.LATENCY -> collector.latencyResultMapper.parseLatencyResult(jsonObject)
                JobType.DOWNLOAD_SPEED -> ResultJsonParsers.parseDownloadResult(jsonObject)
                JobType.UPLOAD_SPEED -> ResultJsonParsers.parseUploadResult(jsonObject)
                JobType.VOICE -> ResultJsonParsers.parseFirstThenResumeOrOriginal(jsonObject)
                JobType.VIDEO -> ResultJsonParsers.parseVideoResult(jsonObject)
                JobType.THROUGHPUT_SERVER_RESPONSE -> ResultJsonParsers.parseThroughputServerResponseResult(jsonObject)
                JobType.THROUGHPUT_DOWNLOAD -> ResultJsonParsers.parseThroughputDownloadResult(jsonObject)
                JobType.THROUGHPUT_UPLOAD -> ResultJsonParsers.parseThroughputUploadResult(jsonObject)
                JobType.WIFI_INFORMATION_ELEMENTS -> ResultJsonParsers.parseWifiInformationElementsResult(jsonObject)
                JobType.ASSISTANT -> ResultJsonParsers.parseAssistantResult(jsonObject)
                JobType.FLUSH_CONNECTION_INFO -> collector.flushConnectionInfoJobResultMapper.parseFlushConnectionInfoResult(jsonObject)
                JobType.UDP_PROGRESS -> ResultJsonParsers.parseUdpProgressResult(jsonObject)
                JobType.WIFI_SCAN -> collector.wifiScanResultMapper.parseWifiScanResult(jsonObject)
                JobType.TRACEROUTE_PROGRESS -> ResultJsonParsers.parseTracerouteProgressResult(jsonObject)
                JobType.ICMP -> ResultJsonParsers.parseIcmpResult(jsonObject)
                JobType.HTTP_HEAD_LATENCY -> collector.httpHeadLatencyJobResultMapper.parseHttpHeadLatencyResult(jsonObject)
                else -> null
            }
        } catch (e: Exception) { /* Swallow parsing errors */ }

        // The phase comes from the raw job id, not from taskType. Any other id gives null, which
        // hides the update and also clears config.phase below.
        val nextPhase = when (jobId) {
            "SEND_RESULTS" -> TestPhase.COMPLETED
            "LATENCY" -> TestPhase.PING_RUNNING
            "DOWNLOAD_SPEED" -> TestPhase.DOWNLOAD_RUNNING
            "UPLOAD_SPEED" -> TestPhase.UPLOAD_RUNNING
            else -> null
        }

        val config = repository.config
        // Reusing the stored result lets each callback add its fields to one object. Only
        // onPingStarted starts a new one.
        val speedTestResult = config.previousResult ?: RetryPolicy()

        when (parsedResult) {
            is ResultList -> {
                // An item with meta.flag true wins over list order. For items [A with flag false,
                // B with flag true], B is used; with no flagged item, A is used.
                val firstItem = parsedResult.items.firstOrNull { item -> item.meta?.flag == true } ?: parsedResult.items.first()
                speedTestResult.timestamp = firstItem.timestamp
                // Server id and name are overwritten with -1 and "" when missing. Address, host,
                // value and deviation keep their earlier values instead.
                speedTestResult.serverId = firstItem.serverInfo?.id ?: -1
                // The IPv4 address arrives as an integer and is formatted as dotted text.
                speedTestResult.serverIp = firstItem.serverAddress?.ipv4?.let { ip ->
                    android.text.format.Formatter.formatIpAddress(ip)
                } ?: speedTestResult.serverIp
                speedTestResult.serverName = firstItem.serverInfo?.name ?: ""
                speedTestResult.serverHost = firstItem.serverAddress?.host ?: speedTestResult.serverHost

                speedTestResult.value = firstItem.speedValue?.value ?: speedTestResult.value
                speedTestResult.deviation = firstItem.speedValue?.deviation ?: speedTestResult.deviation
            }
            is TextResult -> speedTestResult.text = parsedResult.text ?: speedTestResult.text
            is ConnectionResult -> {
                speedTestResult.hasConnection = true
                speedTestResult.ispName = parsedResult.ispName
                speedTestResult.ipAddress = parsedResult.ipAddress
                speedTestResult.networkType = parsedResult.networkType
            }
            is ServerResult -> {
                speedTestResult.hasServer = true
                speedTestResult.serverLabel = parsedResult.label
                speedTestResult.serverAddress = parsedResult.address
                speedTestResult.serverSpeed = parsedResult.speed
                speedTestResult.serverStatus = parsedResult.status
            }
            is LatencyResult -> {
                speedTestResult.hasLatency = true
                // A missing latency is stored as 0, while hasLatency still becomes true.
                speedTestResult.latencyMs = parsedResult.latencyMs ?: 0
            }
        }

        val phaseToShow = when (nextPhase) {
            // Download needs two results to reach running. From a null or PING_RUNNING phase the
            // first result shows DOWNLOAD_PREPARING, and the next, seeing DOWNLOAD_PREPARING,
            // shows DOWNLOAD_RUNNING.
            TestPhase.DOWNLOAD_RUNNING -> when (config.phase) {
                null, TestPhase.PING_RUNNING -> TestPhase.DOWNLOAD_PREPARING
                TestPhase.DOWNLOAD_PREPARING -> TestPhase.DOWNLOAD_RUNNING
                else -> TestPhase.DOWNLOAD_RUNNING
            }
            // For SEND_RESULTS the repository chooses the phase, so COMPLETED itself is never
            // shown from here.
            TestPhase.COMPLETED -> repository.resolveNextPhase()
            else -> nextPhase // Use phase based on jobId
        }

        config.previousResult = speedTestResult
        // Stored even when null. For example, a PUBLIC_IP result clears the phase, so a later
        // download result starts again at DOWNLOAD_PREPARING.
        config.phase = phaseToShow

        if (phaseToShow != null) {
            repository.dialogAction?.showResult(phaseToShow, speedTestResult)
        }
    }

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        // For codes 1 through 16777215, the descriptor the caller wrote is checked first. A
        // mismatch throws before any argument is read.
        if (code in 1..16777215) {
            data.enforceInterface("com.raltatia.sdk.data.task.OnJobResultTestListener")
        }
        val n = "com.raltatia.sdk.data.task.OnJobResultTestListener"
        // This code is answered with the descriptor string rather than by a callback.
        if (code == 1598968902) {
            reply?.writeString(n)
            return true
        }
        when (code) {
            1 -> {
                val time = data.readLong()
                // A null string is read as "", so the callbacks always get non-null ids.
                val jobId = data.readString() ?: ""
                onPingStarted(time, jobId)
                reply?.writeNoException()
                return true
            }
            2 -> {
                val time = data.readLong()
                val jobId = data.readString() ?: ""
                onPhaseError(time, jobId)
                reply?.writeNoException()
                return true
            }
            3 -> {
                val time = data.readLong()
                val jobId = data.readString() ?: ""
                val result = data.readString()
                // A null result skips onSpeedResult, but the caller still gets a normal reply.
                if (result != null) onSpeedResult(time, jobId, result)
                reply?.writeNoException()
                return true
            }
            4 -> {
                val time = data.readLong()
                val jobId = data.readString() ?: ""
                val result = data.readString() ?: ""
                onJobProgress(time, jobId, result)
                reply?.writeNoException()
                return true
            }
            5 -> {
                val time = data.readLong()
                val jobId = data.readString() ?: ""
                val result = data.readString() ?: ""
                onJobFinished(time, jobId, result)
                reply?.writeNoException()
                return true
            }
            6 -> {
                val time = data.readLong()
                val jobId = data.readString() ?: ""
                val error = data.readString() ?: ""
                onJobError(time, jobId, error)
                reply?.writeNoException()
                return true
            }
            else -> return super.onTransact(code, data, reply, flags)
        }
    }

    override fun asBinder(): IBinder = this
}
