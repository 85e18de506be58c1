/*
 * Runs either a latency measurement or an upload-speed measurement, chosen once by which
 * constructor is used and kept in mode. runTest builds a state and a tester, registers this object
 * as the tester's listener, starts asynchronous work and then blocks on a one-shot latch. Only
 * onTestFailed or onTestCancelled count that latch down. Interim states arrive through
 * onTestResult and are pushed to resultListener. The latency branch stores its per-server results
 * in a shared repository under taskId, and the upload branch reads that map to seed its state and
 * server selection, so a latency run for the same taskId must finish first for those entries to
 * exist.
 */
package measurement

import android.content.Context
import android.text.TextUtils
import sensor.ConnectionRepository
import app.coverage.ObjectTreeReader
import app.networksignal.measurement.ContinuousNetworkDetector
import app.networksignal.measurement.ServiceStateDetector
import app.sentry.client.Logger2
import app.speedtest.config.ConfigJsonMapper
import app.speedtest.config.TelephonyFactory
import app.task.DispatchTask
import app.telemetry2.DateTimeRepository
import app.video.VideoComponents
import callbacks.UploadResultCallback
import device.triggers.NetworkStateRepository
import io.sentry.internal.debugmeta.c_2
import jobs.JobIdFactory
import nettest.LatencyCallback
import nettest.LatencyEntry
import nettest.LatencyTester
import nettest.LatencyTimerTask
import nettest.ServerSelector
import nettest.TaskUtils
import nettest.TestListener
import nettest.TestState
import nettest.TestType
import nettest.TrafficMode
import nettest.UploadProvider
import network.state.NetworkTypeTracker
import org.json.JSONException
import results.JobResult
import results.LatencyResult
import results.ServerResult
import testconfig.ServerEndpoint
import testconfig.SpeedTestConfig
import upload.AkamaiSecureUploadProvider
import upload.AkamaiUploadProvider
import upload.CloudflareSecureUploadProvider
import upload.CloudflareUploadProvider
import upload.CloudfrontSecureUploadProvider
import upload.CloudfrontUploadProvider
import upload.UploadTester
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.util.Timer
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException

/**
 * A task to handle speed tests.
 */
class SpeedTestTask : BaseTestJob, TestListener {

    /**
     * Built at the start of each runTest branch; toResult and buildSummary report network type -1
     * while it is still null.
     */
    private var networkTypeTracker: NetworkTypeTracker? = null
    /**
     * Set to a fresh state in runTest, replaced by each latency interim state, and read by
     * buildSummary, getLatencyResults and the final upload result.
     */
    private var testState: TestState? = null
    // Holds the LatencyResult in latency mode and the UploadTester in upload mode
    private var summaryResult: Any? = null
    /**
     * Set by exactly one constructor, so only 0 or 1 can occur; every callback and runTest branch
     * on it.
     */
    private val mode: Int // 0 for latency, 1 for upload
    // Latency Test Constructor
    constructor(
        sharedJobDataRepository: Logger2,
        speedTestConfigMapper: ConfigJsonMapper,
        telephonyFactory: TelephonyFactory,
        continuousNetworkDetector: ContinuousNetworkDetector,
        serviceStateDetector: ServiceStateDetector,
        eventRecorder: ObjectTreeReader,
        connectionRepository: ConnectionRepository,
        latencyResultItemMapper: DateTimeRepository,
        dateTimeRepository: DateTimeRepository,
        networkStateRepository: NetworkStateRepository,
        context: Context,
        connectionSwitcherFactory: c_2,
        testFactory: VideoComponents,
        jobIdFactory: JobIdFactory
    ) : super(
        jobIdFactory,
        eventRecorder,
        dateTimeRepository,
        continuousNetworkDetector,
        serviceStateDetector,
        connectionRepository
    ) {
        this.context = context
        this.testFactory = testFactory
        this.networkStateRepository = networkStateRepository
        this.telephonyFactory = telephonyFactory
        this.speedTestConfigMapper = speedTestConfigMapper
        this.latencyResultItemMapper = latencyResultItemMapper
        this.sharedJobDataRepository = sharedJobDataRepository
        this.dateTimeRepository = dateTimeRepository
        this.connectionSwitcherFactory = connectionSwitcherFactory
        // jobName is the label sent with every intermediate and final result and returned by
        // getTaskName, so it tells listeners which measurement produced a result.
        this.jobName = "LATENCY"
        mode = 0
    }

    // Upload Test Constructor
    constructor(
        context: Context,
        testFactory: VideoComponents,
        speedTestConfigMapper: ConfigJsonMapper,
        latencyResultItemMapper: DateTimeRepository,
        sharedJobDataRepository: Logger2,
        telephonyFactory: TelephonyFactory,
        networkStateRepository: NetworkStateRepository,
        dateTimeRepository: DateTimeRepository,
        connectionSwitcherFactory: c_2,
        serviceStateDetector: ServiceStateDetector,
        crashReporter: Logger2,
        eventRecorder: ObjectTreeReader,
        continuousNetworkDetector: ContinuousNetworkDetector,
        connectionRepository: ConnectionRepository,
        jobIdFactory: JobIdFactory
    ) : super(
        jobIdFactory,
        eventRecorder,
        dateTimeRepository,
        continuousNetworkDetector,
        serviceStateDetector,
        connectionRepository
    ) {
        this.testFactory = testFactory
        this.speedTestConfigMapper = speedTestConfigMapper
        this.latencyResultItemMapper = latencyResultItemMapper
        this.sharedJobDataRepository = sharedJobDataRepository
        this.telephonyFactory = telephonyFactory
        this.networkStateRepository = networkStateRepository
        this.dateTimeRepository = dateTimeRepository
        this.connectionSwitcherFactory = connectionSwitcherFactory
        this.context = crashReporter
        this.jobName = "UPLOAD_SPEED"
        mode = 1
    }

    /**
     * Typed Any because the two constructors assign values of different types to it.
     */
    private val context: Any
    private val testFactory: VideoComponents
    private val sharedJobDataRepository: Logger2
    private val speedTestConfigMapper: ConfigJsonMapper
    private val telephonyFactory: TelephonyFactory
    private val networkStateRepository: NetworkStateRepository
    private val latencyResultItemMapper: DateTimeRepository
    private val dateTimeRepository: DateTimeRepository
    private val connectionSwitcherFactory: c_2

    /**
     * CountDownLatch cannot be reset, so once counted down, any later await on this instance
     * returns at once.
     */
    private val finished = CountDownLatch(1) // starts at 1 = "not done"
    private val jobName: String

    private fun reset() {
    }

    /**
     * In upload mode the initial state goes through toResult, which throws if serverIp, serverHost
     * or providerName is still null.
     */
    override fun onTestStarted(initialState: TestState?) {
        when (mode) {
            0 -> {
                recordEvent(log_START)
            }
            1 -> {
                if (initialState != null) {
                    val intermediateResult = toResult(initialState)
                    resultListener?.onIntermediateResult(jobName, intermediateResult)
                }
            }
        }
    }

    /**
     * Callbacks that arrive after shouldBeRunning turns false, or that carry no state, are dropped
     * in both modes.
     */
    override fun onTestResult(intermediateState: TestState?) {
        when (mode) {
            0 -> {
                if (!shouldBeRunning) return
                if (intermediateState == null) return
                testState = intermediateState

                // The summary is rebuilt from the new state so each interim result carries the
                // current best median latency.
                buildSummary()
                // buildSummary has just assigned a LatencyResult, so the return only satisfies the
                // nullable cast.
                val lr = summaryResult as LatencyResult? ?: return
                // Push interim up to caller

                resultListener?.onIntermediateResult(jobName, lr)
            }
            1 -> {
                if (!shouldBeRunning) return
                if (intermediateState == null) return
                // Upload interim states are converted and pushed but not stored in testState.
                val intermediateResult = toResult(intermediateState)
                resultListener?.onIntermediateResult(jobName, intermediateResult)
            }
        }
    }

    /**
     * Failure releases the wait in runTest in both modes, so the mode switch does not change the
     * behaviour.
     */
    override fun onTestFailed() {
        when (mode) {
            0 -> {
                finished.countDown()
            }
            1 -> {
                finished.countDown()
            }
        }
    }

    override fun onTestCancelled() {
        when (mode) {
            // A cancel releases the wait in runTest in both modes.
            0 -> {
                finished.countDown()
            }
            1 -> {
                finished.countDown()
            }
        }
    }

    @Throws(
        IOException::class,
        InterruptedException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        JSONException::class
    )
    /**
     * Blocks the calling thread until the tester reports failure or cancellation, then publishes
     * the final result through resultListener; the checked exceptions declared above pass through
     * unchanged.
     */
    override fun runTest(testId: Long, taskName: String, dataEndpoint: String, useServerId: Boolean) {
        when (mode) {
            0 -> {
                // ----- Latency -----
                super.runTest(testId, taskName, dataEndpoint, useServerId)

                val config = jobConfig().settings.speedTest
                val sc: SpeedTestConfig = speedTestConfigMapper.toSpeedTestConfig(config)

                // The two constructor arguments are cast to the tracker's parameter types; a
                // ClassCastException is thrown if they have other runtime types.
                networkTypeTracker = NetworkTypeTracker(
                    connectionSwitcherFactory.r as NetworkStateRepository,
                    connectionSwitcherFactory.s as TelephonyFactory
                )

                val dc = networkStateRepository.connectionState()
                val carrier = telephonyFactory.telephony().dataNetworkType()
                // Starts with an empty entry list, which the loop below fills.
                val state = TestState(
                    dc,
                    carrier,
                    ArrayList<LatencyEntry>()
                )
                testState = state

                // The server count falls back to 0 when the config has no latency server list.
                val tester = LatencyTester(
                    sc.latencyTestDuration,
                    sc.latencyServers?.size ?: 0,
                    sc,
                    testFactory.usageHelper,
                    testFactory.measurementClient,
                    testFactory.threadFactory
                )
                tester.testListener = this
                tester.errorListener = this

                tester.prepare(TestType.LATENCY, state)

                // The state is pointed at the tester's own entry list, so entries added below are
                // also visible through testState and getLatencyResults.
                val latencyEntries = tester.latencyEntries
                tester.state.latencyEntries = latencyEntries

                tester.begin()
                // Timeout timer is scheduled only once per tester
                if (!tester.timerStarted.getAndSet(true)) {
                    val timer = Timer()
                    tester.timer = timer
                    try {
                        timer.schedule(LatencyTimerTask(tester, 0), tester.timeoutMs)
                    } catch (e: Exception) {
                    }
                }
                // Each entry is added to the shared list before host resolution starts, so the
                // callback always works on an entry that is already listed.
                for (endpoint in tester.endpoints) {
                    val entry = LatencyEntry(endpoint)
                    latencyEntries.add(entry)
                    TaskUtils.resolveHost(entry.endpoint.url, LatencyCallback(tester, entry))
                }

                // Wait for completion
                finished.await()

                // The last interim summary is sent once more before the base class finishes the
                // task.
                val lr = summaryResult as LatencyResult?
                if (lr != null) {
                    resultListener?.onIntermediateResult(jobName, lr)
                }
                super.finishTask(testId, taskName)

                // The summary is rebuilt after finishing so the final result reflects every entry
                // collected.
                buildSummary()
                val latencyResults = getLatencyResults()

                // An empty run stores nothing, so an earlier list under the same taskId stays in
                // place for the upload branch.
                if (latencyResults.isNotEmpty()) {
                    val jobIdKey = taskId
                    // Writes lock on the map itself, matching the lock taken by the upload branch
                    // when it reads the map.
                    synchronized(sharedJobDataRepository.latencyResults) {
                        sharedJobDataRepository.latencyResults[jobIdKey] = latencyResults
                    }
                }
                resultListener?.onResult(jobName, summaryResult as LatencyResult?)
            }
            1 -> {
                // ----- Upload -----
                super.runTest(testId, taskName, dataEndpoint, useServerId)

                val config = jobConfig().settings.speedTest

                val sc: SpeedTestConfig = speedTestConfigMapper.toSpeedTestConfig(config)

                networkTypeTracker = NetworkTypeTracker(
                    connectionSwitcherFactory.r as NetworkStateRepository,
                    connectionSwitcherFactory.s as TelephonyFactory
                )

                val dc = networkStateRepository.connectionState()
                val carrier = telephonyFactory.telephony().dataNetworkType()
                // Read past latency results from repository
                val jobIdKey = taskId
                // When no latency run stored results for this taskId, the lookup is null and the
                // upload state starts with no latency entries.
                val results = synchronized(sharedJobDataRepository.latencyResults) {
                    sharedJobDataRepository.latencyResults[jobIdKey]
                }
                val entries = results?.map { r: JobResult -> latencyResultItemMapper.toLatencyEntry(r) as LatencyEntry } ?: emptyList()
                val state = TestState(
                    dc,
                    carrier,
                    entries
                )
                testState = state

                // When useServerId is true, connection type 1 picks the wifi duration and any
                // other type picks the cellular one; when it is false, the default duration is
                // used.
                val tester = UploadTester(
                    if (useServerId)
                        if (testFactory.connectionTypeSource.connectionType() == 1) sc.uploadDurationWifi else sc.uploadDurationCellular
                    else sc.uploadDurationDefault,
                    sc.uploadChunkSize,
                    sc,
                    testFactory.systemStatus,
                    sc.uploadThreads,
                    sc.uploadMinPacketSize,
                    sc.uploadIoLatencySamples,
                    sc.uploadRttSamples,
                    this,
                    testFactory.measurementClient,
                    testFactory.threadFactory
                )
                // Holding the tester here lets the code after the wait detach this task's
                // listeners from it.
                summaryResult = tester

                tester.testListener = this
                tester.errorListener = this
                tester.prepare(TestType.UPLOAD, state)
                // Async uploader threads
                val roundCount = tester.threadCount
                // Parties are the uploader threads, this thread, and the traffic monitor when OS
                // traffic is used; for example, 4 threads with OS traffic gives 6 parties. The
                // barrier trips only when all of them have awaited, so this count must match the
                // threads started below.
                tester.startBarrier = CyclicBarrier(roundCount + 1 + (if (tester.usesOsTraffic()) 1 else 0))

                // The latency entries seeded from the repository become the candidate servers for
                // selection.
                val servers = tester.state.latencyEntries
                val status = tester.systemStatus
                val selector = ServerSelector(
                    status.context,
                    status.telephonyManager,
                    status.dialogBuilder,
                    tester.config,
                    servers,
                    status.serverSettings,
                    status.serverPreferences
                )
                val serverNames = selector.serverNames
                selector.selectedServer = selector.selectServer(serverNames)
                // If selection reports an invalid name, a random name from the list is used, or an
                // error marker when the list is empty.
                if (selector.selectedServer == "invalid-server-name") {
                    selector.selectedServer = if (serverNames.isEmpty()) "server-list-empty-error"
                    else serverNames[selector.random.nextInt(serverNames.size)]
                }
                val url = selector.buildUrl(selector.selectedServer, TestType.UPLOAD)
                val selectedServerName = selector.selectedServer
                val endpoint = ServerEndpoint(selectedServerName, url)
                // The URL scheme chooses between the secure and plain variant of each provider.
                val secure = url.startsWith("https://")
                // The first matching name prefix picks the provider; an empty name gives null, and
                // any unmatched name uses the same classes as the second prefix branch.
                val provider: UploadProvider? = when {
                    TextUtils.isEmpty(selectedServerName) -> {
                        null
                    }
                    selectedServerName.startsWith("akamai") -> {
                        // A time string that parses as a number is used as seconds; a null or
                        // non-numeric reply falls back to device time, for example 5_500 ms
                        // becomes 5 s.
                        var unixTimeSeconds: Long
                        // Server time in seconds, system time as fallback
                        val serverTime = status.timeSource.fetchTime("https://time.akamai.com")
                        try {
                            if (serverTime != null) {
                                unixTimeSeconds = java.lang.Long.parseLong(serverTime)
                            } else {
                                // Fallback to system time in seconds
                                unixTimeSeconds = System.currentTimeMillis() / 1000L
                            }
                        } catch (e: NumberFormatException) {
                            // Fallback to system time in seconds
                            unixTimeSeconds = System.currentTimeMillis() / 1000L
                        }

                        if (secure) {
                            AkamaiSecureUploadProvider(endpoint, unixTimeSeconds)
                        } else {
                            AkamaiUploadProvider(endpoint, unixTimeSeconds)
                        }
                    }
                    selectedServerName.startsWith("cloudflare") -> {
                        if (secure)
                            CloudflareSecureUploadProvider(endpoint)
                        else
                            CloudflareUploadProvider(endpoint)
                    }
                    selectedServerName.startsWith("cloudfront") -> {
                        if (secure)
                            CloudfrontSecureUploadProvider(endpoint)
                        else
                            CloudfrontUploadProvider(endpoint)
                    }
                    else -> {
                        if (secure)
                            CloudflareSecureUploadProvider(endpoint)
                        else
                            CloudflareUploadProvider(endpoint)
                    }
                }
                tester.uploadProvider = provider
                if (provider != null) {
                    state.providerName = provider.name()
                    tester.uploadProvider!!.host()

                    // OS traffic mode counts bytes through the traffic monitor; otherwise bytes
                    // are counted at the buffer.
                    tester.state.trafficMode = if (tester.usesOsTraffic()) TrafficMode.OS_TRAFFIC
                    else TrafficMode.SENT_TO_BUFFER_OR_REC_FROM_BUFFER

                    // Each worker gets its own thread from the tester's factory and is registered
                    // with the tester before it starts.
                    for (idx in 0 until tester.threadCount) {
                        val uploadTask = DispatchTask(tester, tester.uploadProvider, tester.state, 4)
                        val threadName = "UPLOAD-THREAD-$idx"
                        val worker = tester.threadFactory.newThread(uploadTask)
                        worker.name = threadName
                        tester.addThread(worker)
                        worker.start()
                    }
                    if (tester.usesOsTraffic()) {
                        val trafficTask = tester.trafficMonitor
                        val trThread = tester.threadFactory.newThread(trafficTask)
                        trThread.name = "UPLOAD-DATATRAFFIC-THREAD"
                        tester.addThread(trThread)
                        trThread.start()
                    }

                    // This thread joins the barrier as the last party; interruption or a broken
                    // barrier is ignored and host resolution still starts.
                    try {
                        tester.startBarrier.await()
                    } catch (_: InterruptedException) {
                    } catch (_: BrokenBarrierException) {
                    }

                    // Host resolution is handed an UploadResultCallback tied to this tester.
                    val cb = UploadResultCallback(tester, 1)
                    TaskUtils.resolveHost(tester.uploadProvider!!.host(), cb)
                } else {
                    // With no provider the test is failed at once; the listener set above is this
                    // task, so onTestCancelled counts down the latch and the wait below returns
                    // immediately.
                    tester.reportError(NullPointerException("Upload service provider is null"))
                    tester.failed = true
                    tester.stop()
                    tester.testListener?.let { (it as TestListener).onTestCancelled() }
                    tester.release()
                }

                // Wait for completion
                finished.await()

                // After this point the tester no longer holds references to this task as its test
                // or error listener.
                super.finishTask(testId, taskName)
                val uploadTester = summaryResult as UploadTester?
                if (uploadTester != null) {
                    uploadTester.testListener = null
                }
                if (uploadTester != null) {
                    uploadTester.errorListener = null
                }

                // This is the state assigned before the tester was built, because upload interim
                // states never replace it.
                val finalState = testState
                val currentJobName = jobName
                if (finalState != null) {
                    val speedTestResult = toResult(finalState)
                    val host = speedTestResult.host
                    val ip = speedTestResult.ip

                    val hostKey = taskId
                    val existingHost = synchronized(sharedJobDataRepository.serverHosts) {
                        sharedJobDataRepository.serverHosts[hostKey]
                    }
                    val ipKey = taskId
                    val existingIp = synchronized(sharedJobDataRepository.serverIps) {
                        sharedJobDataRepository.serverIps[ipKey]
                    }

                    // Host and IP are saved only when neither is already stored for this taskId,
                    // so the first server recorded for a task is kept.
                    val shouldSaveServer = (existingHost.isNullOrBlank() && existingIp.isNullOrBlank())

                    if (shouldSaveServer) {
                        sharedJobDataRepository.saveServerHost(taskId, host)
                        sharedJobDataRepository.saveServerIp(taskId, ip)
                    }

                    resultListener?.onResult(currentJobName, speedTestResult)
                } else {
                    resultListener?.onError(currentJobName, "Speed measurement result is null")
                }
            }
        }
    }

    /**
     * Both modes defer to the base class in the same way.
     */
    override fun prepareTask(taskKey: Long, taskName: String) {
        when (mode) {
            0 -> super.prepareTask(taskKey, taskName)
            1 -> super.prepareTask(taskKey, taskName)
        }
    }

    /** Maps a [TestState] to a flat [ServerResult]. */
    fun toResult(result: TestState): ServerResult {
        // Network type is -1 while no tracker has been built, as before runTest.
        val netType = networkTypeTracker?.currentNetworkType() ?: -1
        val id = resultId()
        val currentTaskId = taskId
        val name = currentTaskName()
        val endpoint = dataEndpoint
        val timestamp = System.currentTimeMillis()

        // Bits are divided by the recorded duration and rounded; for example, 1000 bytes over a
        // duration of 20 gives 8000 / 20 = 400. The value is -1 in buffer mode or when the
        // duration is zero.
        val osTrafficSpeed: Long = if (result.trafficMode == TrafficMode.OS_TRAFFIC) {
            val duration = result.osTrafficDuration
            if (duration == 0L) -1L
            else Math.round((result.osTrafficBytes * 8L).toFloat() / duration).toLong()
        } else -1L

        val trafficMode = result.trafficMode
        val osTimeSamples = result.osTimeSamples
        val osByteSamples = result.osByteSamples
        // In OS mode the speed is the 10th percentile of per-sample throughput scaled by 8; in
        // buffer mode it is the state's buffer throughput.
        val speed: Long = if (trafficMode == TrafficMode.OS_TRAFFIC)
            Math.round(TestState.percentile(10, TestState.throughputSamples(osByteSamples, osTimeSamples)) * 8.0f).toLong()
        else result.bufferThroughput()

        val transferredBytes = if (result.trafficMode == TrafficMode.OS_TRAFFIC) result.osTrafficBytes else result.bufferBytes

        // Null when there are no OS time samples; otherwise the last one.
        val lastTimeSample: Long? = if (osTimeSamples != null && osTimeSamples.size != 0) {
            osTimeSamples[osTimeSamples.size - 1]
        } else {
            null
        }
        val metadata = metadata()

        val serverHost = result.serverHost
        val peers = result.peerCount
        val bufferByteSamples = result.bufferByteSamples
        // The main sample series follow the traffic mode, while the buffer series below are always
        // serialized as well.
        val byteSamplesJson = TestState.serialize(if (result.trafficMode != TrafficMode.OS_TRAFFIC) bufferByteSamples else osByteSamples)
        val bufferTimeSamples = result.bufferTimeSamples
        val timeSamplesJson = TestState.serialize(if (result.trafficMode != TrafficMode.OS_TRAFFIC) bufferTimeSamples else osTimeSamples)
        val bufferBytesJson = TestState.serialize(bufferByteSamples)
        val bufferTimesJson = TestState.serialize(bufferTimeSamples)

        val providerName = result.providerName
        val serverIp = result.serverIp
        val elapsedTime = result.elapsedTime
        val traceModeInt = result.trafficMode.value

        val bufferDuration = result.bufferDuration
        // Computed like osTrafficSpeed but from buffer bytes and buffer duration, with -1 for a
        // zero duration.
        val bufferSpeed: Long = if (bufferDuration == 0L) -1L
        else Math.round((result.bufferBytes * 8L).toFloat() / bufferDuration).toLong()

        val bufferThroughput = result.bufferThroughput()
        val tripDuration = result.tripDuration

        return ServerResult(
            id,
            currentTaskId,
            name,
            jobName,
            endpoint,
            timestamp,
            elapsedTime,
            osTrafficSpeed,
            speed,
            transferredBytes,
            lastTimeSample,
            byteSamplesJson,
            timeSamplesJson,
            serverIp!!,
            serverHost!!,
            peers,
            providerName!!,
            netType,
            metadata,
            traceModeInt,
            bufferSpeed,
            bufferThroughput,
            tripDuration,
            bufferBytesJson,
            bufferTimesJson
        )
    }

    /**
     * Maps each latency entry through the mapper in list order; returns an empty list when there
     * is no state or no entry list, and throws on a null entry.
     */
    fun getLatencyResults(): List<JobResult> {
        val base = this.testState
        if (base != null) {
            val lat = base.latencyEntries
            if (lat != null) {
                val list = ArrayList<JobResult>()
                for (entry in lat) {
                    list.add(latencyResultItemMapper.toResultItem(entry!!) as JobResult)
                }
                return list
            }
        }
        return emptyList()
    }

    /**
     * Stores in summaryResult a LatencyResult whose best latency is the lowest positive per-server
     * median, rounded. For example, medians 0, 35.4 and 28.6 give 29, because zero is skipped. The
     * best latency is -1 when there are no entries or no positive median, and null when there is
     * no state.
     */
    fun buildSummary() {
        val id = resultId()
        val currentTaskId = taskId
        val name = currentTaskName()
        val endpoint = dataEndpoint
        val timestamp = System.currentTimeMillis()
        var best = -1
        val networkType = networkTypeTracker?.currentNetworkType() ?: -1

        val ts = testState
        val bestLatency: Int?
        if (ts != null) {
            val size = ts.latencyEntries.size
            val medianPerServer = arrayOfNulls<Float>(size)
            val entries = ts.latencyEntries
            if (entries != null && entries.size != 0) {
                for (i in 0 until ts.latencyEntries.size) {
                    medianPerServer[i] = TestState.percentile(50, ts.latencyEntries[i].latencies)
                }
                // Lowest positive median over all servers
                var mne = Float.MAX_VALUE
                for (i in 0 until size) {
                    val m = medianPerServer[i]
                    if (m != null && m < mne && m > 0f) mne = m
                }
                best = Math.round(if (mne == Float.MAX_VALUE) -1.0f else mne)
            }
            bestLatency = best
        } else {
            bestLatency = null
        }

        val metadata = metadata()
        val latencyResults = getLatencyResults()

        summaryResult = LatencyResult(
            id, currentTaskId, name, jobName, endpoint, timestamp,
            networkType, bestLatency, latencyResults, metadata
        )
    }

    companion object {
        /**
         * Event name recorded when a latency test starts.
         */
        private const val log_START = "START"
    }

    /**
     * Returns the measurement label fixed by the constructor.
     */
    override fun getTaskName(): String {
        return jobName
    }
}
