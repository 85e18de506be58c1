/*
 * Runs a UDP server-response test against one server and turns the outcome into a job result for
 * the job listener. executeTest first picks the server nearest the device's last location, falling
 * back to the configured default. It then sends packets from a PacketSender while a
 * ServerTestRunner receives, and it waits on the runner's monitor until it finishes, a deadline
 * passes or sending fails. The collected ResultRecord is copied into a result object, and the
 * listeners get it through buildJobResult once resultLatch is released.
 */
package measurement

import android.content.Context
import android.location.Location
import android.os.SystemClock
import app.core.Trace
import app.core.TrafficStatTagger
import app.evrovia.ServerResponseTestConfig
import app.evrovia.ServerResponseTestServer
import app.speedtest2.ThroughputServerResponseTestResult as ThroughputServerResponseResult
import app.video.VideoComponents
import callbacks.RunnerCallback
import datetime.DateTimeRepository
import detectors.ContinuousNetworkDetector
import detectors.ServiceStateDetector
import device.triggers.LocationRepository
import events.EventRecorder
import events.EventValue
import jobs.JobIdFactory
import results.ThroughputServerResponseJobResult
import sensor.ConnectionRepository
import serverresponse.PacketSender
import serverresponse.ResultRecord
import serverresponse.ServerResponseStatus
import serverresponse.ServerTestRunner
import servertest.SystemStatus
import utils.AppUtils
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException
import java.net.UnknownHostException
import java.util.Objects
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Future
import java.util.concurrent.ThreadFactory

/**
 * The job's shared bookkeeping (job id, events, network change detection, task id and data
 * endpoint) is passed on to BaseTestJob. Only the context, test factory, clock and location
 * repository are kept here.
 */
class ThroughputServerResponseTest(
    private val context: Context,
    private val testFactory: VideoComponents,
    private val dateTimeRepository: DateTimeRepository,
    jobIdFactory: JobIdFactory,
    eventRecorder: EventRecorder,
    continuousNetworkDetector: ContinuousNetworkDetector,
    serviceStateDetector: ServiceStateDetector,
    private val locationRepository: LocationRepository,
    connectionRepository: ConnectionRepository
) : BaseTestJob(jobIdFactory, eventRecorder, dateTimeRepository, continuousNetworkDetector, serviceStateDetector, connectionRepository) {

    /**
     * Set to an empty result at the start of each run, then replaced at the end of executeTest
     * with the result built from the ResultRecord before it is reported.
     */
    lateinit var throughputServerResponseTestResult: ThroughputServerResponseResult
    lateinit var test: SystemStatus

    private val testType = "THROUGHPUT_SERVER_RESPONSE"
    /**
     * Has a count of one, so it releases the await in executeTest only after the single countDown
     * that follows the final result assignment.
     */
    private val resultLatch = CountDownLatch(1)

    override fun getTestType(): String {
        return testType
    }

    override fun executeTest(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        super.executeTest(taskId, taskName, dataEndpoint, isManualExecution)
        // The server list, default host, packet count, size, delay and timeout all come from this
        // config in the job state.
        val serverResponseTestConfig = getState().testConfig.serverResponseTestConfig
        throughputServerResponseTestResult = ThroughputServerResponseResult()

        // Builds the server response test from the test factory's parts
        val newTest = SystemStatus()
        newTest.config = serverResponseTestConfig
        newTest.locationRepository = locationRepository
        newTest.trafficStatTagger = testFactory.trafficStatTagger
        newTest.threadFactory = testFactory.threadFactory
        test = newTest
        // Both listeners point back at this job, so the later casts to
        // ThroughputServerResponseTest give this same instance.
        newTest.resultListener = this
        newTest.errorListener = this

        val currentTest = test
        AppUtils.appContext = context
        val startResult = ThroughputServerResponseResult()
        val startListener = currentTest.resultListener as ThroughputServerResponseTest?
        if (startListener != null) {
            startListener.recordEvent("START")
        }

        // Picks the server closest to the last known device location
        val deviceLocation = (currentTest.locationRepository as LocationRepository).lastLocation
        val config = currentTest.config as ServerResponseTestConfig
        var closestServer: ServerResponseTestServer? = null
        try {
            val servers = config.testServers
            // Ranks servers only when there is at least one server and the device has a location,
            // and both locations pass AppUtils.isValidLocation. Servers whose latitude or
            // longitude is exactly 0.0 are skipped. Because the comparison is strict, the first
            // server wins a tie: with distances of 1200 m, 800 m and 800 m, the second server is
            // chosen.
            if (!servers.isEmpty() && deviceLocation.hasLocation()) {
                val location = Location("LastDevLoc")
                location.latitude = deviceLocation.latitude
                location.longitude = deviceLocation.longitude
                if (AppUtils.isValidLocation(location)) {
                    var minDistance = Double.MAX_VALUE
                    for (server in servers) {
                        if (server.latitude != 0.0 && server.longitude != 0.0) {
                            val serverLocation = Location("Server Loc")
                            serverLocation.latitude = server.latitude
                            serverLocation.longitude = server.longitude
                            if (AppUtils.isValidLocation(serverLocation)) {
                                val distance = serverLocation.distanceTo(location).toDouble()
                                if (distance < minDistance) {
                                    minDistance = distance
                                    closestServer = server
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // keeps the closest server found before the failure
        }
        // Uses testServerDefault when no server qualified, including when the list is empty or
        // there is no device location.
        val serverHost = if (closestServer != null) {
            closestServer.server
        } else {
            config.testServerDefault
        }

        val runner = ServerTestRunner()
        runner.socket = null
        runner.finished = false
        val runnerConfig = currentTest.config as ServerResponseTestConfig
        val trafficStatTagger = currentTest.trafficStatTagger as TrafficStatTagger
        val threadFactory = currentTest.threadFactory as ThreadFactory
        val errorListener = currentTest.errorListener as ThroughputServerResponseTest?
        val record: ResultRecord = synchronized(runner) {
            // Starts with the ERROR status, so an exception that is neither a DNS nor a socket
            // failure still reports ERROR.
            val record = ResultRecord(runnerConfig.packetCount, runnerConfig.packetSizeBytes, runnerConfig.packetDelayMs, ServerResponseStatus.ERROR.value, serverHost)
            runner.finished = false
            val callback = RunnerCallback(runner, 4)
            // A single shared cell of send progress. In the loop, zero means nothing has been
            // recorded, a negative value means sending failed, and -1 is told apart from the other
            // negative codes.
            runner.sendState = LongArray(1)
            val thread = Thread.currentThread()
            var sender: PacketSender? = null
            var future: Future<*>? = null
            try {
                trafficStatTagger.tag(thread)
                val socket = DatagramSocket()
                runner.socket = socket
                // Caps each blocking receive on this socket at 2000 ms.
                socket.soTimeout = 2000
                val lookupStart = SystemClock.elapsedRealtime()
                val serverAddress = InetAddress.getByName(serverHost)
                // Measures only the InetAddress.getByName call, in elapsed-realtime milliseconds.
                record.dnsLookupTimeMs = (SystemClock.elapsedRealtime() - lookupStart).toInt()
                record.hostAddress = serverAddress.hostAddress
                runner.startReceiver(runnerConfig.packetCount, runnerConfig.timeoutMs, runnerConfig.packetSizeBytes, threadFactory)
                // Counted from after DNS and receiver start-up. With timeoutMs of 5000, the loop
                // gives up about 5 s after this point.
                val deadline = SystemClock.elapsedRealtime() + runnerConfig.timeoutMs
                val packetSender = PacketSender(runner.socket, serverAddress, runnerConfig.packetCount, runnerConfig.packetSizeBytes, runnerConfig.packetDelayMs, callback, threadFactory)
                sender = packetSender
                future = packetSender.start()

                // Waits for the receiver to finish, the deadline to pass or sending to fail
                while (!runner.finished) {
                    val hasResponse = runner.sendState[0] != 0L
                    val sendFailed = runner.sendState[0] < 0L
                    if (SystemClock.elapsedRealtime() < deadline && !sendFailed) {
                        (runner as Object).wait(20L)
                        continue
                    }
                    if (sendFailed) {
                        if (runner.sendState[0] == -1L) {
                            record.status = ServerResponseStatus.ERROR.value
                        } else {
                            record.status = ServerResponseStatus.SEND_PACKET_ERROR.value
                        }
                    } else if (!hasResponse) {
                        record.status = ServerResponseStatus.ERROR.value
                    } else {
                        record.status = ServerResponseStatus.TIMEOUT.value
                    }
                    return@synchronized record
                }

                // Reached only when the runner reports finished. Statistics are computed only if
                // the first response time is non-zero. Otherwise the status reported in the bundle
                // is kept, with ERROR as the default.
                val bundle = runner.resultBundle
                val reportedStatus = bundle.getInt("srtest_5", ServerResponseStatus.ERROR.value)
                val responseTimes = runner.resultBundle.getLongArray("srtest_2")
                if (responseTimes != null && responseTimes[0] != 0L) {
                    val responseCounts = runner.resultBundle.getIntArray("srtest_3")
                    record.addMeasurements(runner.sendState, responseTimes, responseCounts)
                    ServerTestRunner.calculateStatistics(runnerConfig, responseTimes, runner.sendState, responseCounts, record)
                    // Even with measurements present, an incomplete record is reported as ERROR
                    // rather than COMPLETED.
                    if (record.isComplete) {
                        record.status = ServerResponseStatus.COMPLETED.value
                    } else {
                        record.status = ServerResponseStatus.ERROR.value
                    }
                } else {
                    record.status = reportedStatus
                }
            } catch (e: Exception) {
                // UnknownHostException maps to DNS_ERROR and SocketException to
                // SOCKET_OPEN_FAILURE. Any other exception leaves the record's status unchanged
                // but is still reported with the ERROR status.
                var status = ServerResponseStatus.ERROR.value
                if (e is UnknownHostException) {
                    status = ServerResponseStatus.DNS_ERROR.value
                    record.status = status
                } else if (e is SocketException) {
                    status = ServerResponseStatus.SOCKET_OPEN_FAILURE.value
                    record.status = status
                }
                errorListener?.recordError(e, EventValue(status, "THROUGHPUT_SERVER_RESPONSE_TEST_STATUS"))
            } finally {
                // Cleanup runs on every path. It releases the runner, closes the socket if still
                // open, cancels the send task without interrupting it, shuts the sender's executor
                // down and removes the traffic tag from this thread.
                runner.release()
                val openSocket = runner.socket
                if (openSocket != null && !openSocket.isClosed) {
                    openSocket.close()
                }
                future?.cancel(false)
                sender?.executor?.shutdown()
                trafficStatTagger.untag(thread)
            }
            record
        }

        // Copies the record field by field. The test server field joins the host name and its
        // resolved address.
        val result = ThroughputServerResponseResult(
            record.minLatency,
            record.maxLatency,
            record.avgLatency,
            record.minJitter,
            record.maxJitter,
            record.avgJitter,
            record.packetsSent,
            record.packetsDiscarded,
            record.packetsDiscardPercent,
            record.packetsLost,
            record.packetsLostPercent,
            AppUtils.join(arrayOf(record.host, record.hostAddress)),
            record.packetCount,
            record.packetSize,
            record.packetIntervalMs,
            record.status,
            record.dnsLookupTimeMs,
            record.sentTimes,
            record.receivedTimes,
            record.receivedPackets
        )
        // Since the result listener is this job, this stores the final result in the field read
        // below, records STOP and releases resultLatch.
        val stopListener = currentTest.resultListener as ThroughputServerResponseTest?
        if (stopListener != null) {
            stopListener.throughputServerResponseTestResult = result
            stopListener.recordEvent("STOP")
            stopListener.resultLatch.countDown()
        }

        resultLatch.await()
        // The result is built twice, once for onResultReady and once for onJobCompleted, with
        // onCompleted in between. Each build stamps its own current time.
        jobListener?.onResultReady(testType, buildJobResult(throughputServerResponseTestResult, getEvents()))
        super.onCompleted(taskId, taskName)
        Objects.toString(throughputServerResponseTestResult)
        Trace.debug()
        val jobResult = buildJobResult(throughputServerResponseTestResult, getEvents())
        jobListener?.onJobCompleted(testType, jobResult)
    }

    /**
     * Adds nothing to the base class behaviour.
     */
    override fun onFinish(taskId: Long, taskName: String) {
        super.onFinish(taskId, taskName)
    }

    /**
     * Combines the job's identity, the task's id, name and endpoint, the current time and the
     * recorded events with the measured values. The test status is replaced by CONNECTION_CHANGED
     * whenever connectionChanged is set, whatever status the run produced.
     */
    fun buildJobResult(result: ThroughputServerResponseResult, events: String): ThroughputServerResponseJobResult {
        Objects.toString(result)
        Trace.debug()
        return ThroughputServerResponseJobResult(
            getJobId(),
            taskId,
            getTaskName(),
            dateTimeRepository.currentTimeMillis(),
            dataEndpoint,
            testType,
            result.minLatency,
            result.maxLatency,
            result.avgLatency,
            result.minJitter,
            result.maxJitter,
            result.avgJitter,
            result.packetsSent,
            result.packetsDiscarded,
            result.packetsDiscardPercent,
            result.packetsLost,
            result.packetsLostPercent,
            result.testServer,
            result.numberOfPackets,
            result.packetSize,
            result.packetDelay,
            if (connectionChanged) ServerResponseStatus.CONNECTION_CHANGED.value else result.testStatus,
            result.dnsLookupTime,
            result.sentTimes,
            result.receivedTimes,
            result.receivedPackets,
            events
        )
    }
}
