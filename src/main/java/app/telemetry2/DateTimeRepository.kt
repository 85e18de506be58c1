/*
 * Holds many unrelated interface methods in one object, with the constructor's kind choosing which
 * conversion map() and reverse() perform. map() turns rows and result objects into domain objects
 * or string-keyed maps: kind 7 task stats, 11 bundle parameters, 12 latency results, 13 trigger
 * events, 14 traceroute, and any other kind Wi-Fi info. reverse() turns task stats back into rows,
 * and for other kinds turns job results into latency entries. The companion keeps a shared timeout
 * queue. scheduleTimeout inserts nodes sorted by fire time and starts a daemon watchdog thread
 * once, and awaitTimeout waits on the same condition and hands back the expired front node. Most
 * other overrides return fixed values or throw.
 */
package app.telemetry2

import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.telephony.ServiceState
import android.telephony.TelephonyManager
import app.time.Clock
import com.google.android.gms.location.LocationRequest
import connection.ConnectionCheck
import encoding.Encodings
import errors.ExceptionHandler
import errors.WrappedException
import io.sentry.hints.h_2
import latency.LatencyEntry
import latency.TestState
import listeners.ServiceStateListener
import listeners.SignalStateListener
import location.LocationClient
import locationupdates.LocationListenerHolder
import tasks.Mapper
import tasks.ReversibleMapper
import maps.MapUtil
import modules.ConnectionProvider
import modules.Factory
import network.EnumLookup
import parsing.UriParser
import results.BundleParams
import results.JobResult
import results.TraceRouteResult
import results.TriggerEvent
import results.WifiInfoResult
import datausage2.TaskStat
import storage.tables.TaskStatsTableRow
import telephony.TelephonyListener
import timeout.TimeoutNode
import timeout.WatchdogThread
import tokens.TokenSource
import app.net.BuildInfo
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.HashMap
import java.util.Locale
import java.util.NoSuchElementException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import org.json.JSONArray

// kind selects which conversion map() and reverse() perform.
open class DateTimeRepository(@JvmField val kind: Int) : TelephonyListener, SignalStateListener, ServiceStateListener, ExceptionHandler,
    Mapper, Clock, ReversibleMapper, com.raltatia.sdk.common.measurements.base.f, UriParser, TokenSource, h_2, Factory {

    /**
     * The no-argument form uses kind 6, so map() takes its Wi-Fi info branch and reverse() takes
     * its job-result branch.
     */
    constructor() : this(6) {
        SimpleDateFormat("dd-MM-yyyy hh:mm:ss", Locale.US)
    }

    override fun onEnable() {
    }

    /**
     * No cell info is gathered; the telephony manager is never read and the result is always an
     * empty list.
     */
    override fun getCellInfos(telephonyManager: TelephonyManager?): List<*> {
        return emptyList<Any>() }
    /**
     * The service state is ignored and no network type is derived, so callers always get null.
     */
    override fun getNetworkType(serviceState: ServiceState?): Int? {
        return null
    }

    /**
     * No timestamp is ever recorded here, so this always throws NoSuchElementException instead of
     * returning a value.
     */
    override fun getLastTimestamp(): Long {
        throw NoSuchElementException()    }

    /**
     * Kind 7 converts a TaskStat into a TaskStatsTableRow. Every other kind treats obj as a
     * JobResult and builds a LatencyEntry from its endpoint id, name, time, status and results
     * JSON.
     */
    override fun reverse(obj: Any?): Any? {
        when (kind) {
            7 -> {
                // A null stat is accepted for kind 7 and produces a null row rather than an
                // exception.
                val actionVisitCycleEntity = obj as TaskStat?
                var taskStatsTableRow: TaskStatsTableRow? = null
                if (actionVisitCycleEntity != null) {
                    // The enum is stored by name and the longs via toString, so that map() with
                    // kind 7 can parse them back with EnumLookup.fromName and Long.parseLong; for
                    // example, a collectionTime of 1700 is stored as "1700" and read back as 1700.
                    val networkGeneration = actionVisitCycleEntity.networkGeneration.name
                    val collectionTime = actionVisitCycleEntity.collectionTime.toString()
                    val foregroundDataUsage = actionVisitCycleEntity.foregroundDataUsage.toString()
                    val backgroundDataUsage = actionVisitCycleEntity.backgroundDataUsage.toString()
                    val foregroundDownloadDataUsage = actionVisitCycleEntity.foregroundDownloadDataUsage.toString()
                    val backgroundDownloadDataUsage = actionVisitCycleEntity.backgroundDownloadDataUsage.toString()
                    val foregroundUploadDataUsage = actionVisitCycleEntity.foregroundUploadDataUsage.toString()
                    val backgroundUploadDataUsage = actionVisitCycleEntity.backgroundUploadDataUsage.toString()
                    val backgroundExecutionCount = actionVisitCycleEntity.backgroundExecutionCount
                    val excludedFromSdkDataUsageLimits = actionVisitCycleEntity.excludedFromSdkDataUsageLimits
                    val taskName = actionVisitCycleEntity.taskName
                    val networkType = actionVisitCycleEntity.networkType
                    val networkConnectionType = actionVisitCycleEntity.networkConnectionType
                    val foregroundExecutionCount = actionVisitCycleEntity.foregroundExecutionCount
                    // The row id is always -1 here. Fields are passed by position, so their order
                    // must match the TaskStatsTableRow constructor exactly, which is not the order
                    // they were read above.
                    taskStatsTableRow = TaskStatsTableRow(
                        -1L,
                        taskName,
                        networkType,
                        networkConnectionType,
                        networkGeneration,
                        collectionTime,
                        foregroundExecutionCount,
                        backgroundExecutionCount,
                        foregroundDataUsage,
                        backgroundDataUsage,
                        foregroundDownloadDataUsage,
                        backgroundDownloadDataUsage,
                        foregroundUploadDataUsage,
                        backgroundUploadDataUsage,
                        excludedFromSdkDataUsageLimits
                    )
                }
                return taskStatsTableRow
            }

            else -> {
                // This is a non-null cast, so a null or non-JobResult obj throws here.
                val job = obj as JobResult
                return LatencyEntry(job.endpointId, job.endpointName, job.time, job.status, job.resultsJson)
            }
        }
    }

    /**
     * The value is returned unchanged, treating the input as already in milliseconds.
     */
    override fun convertToMillis(time: Long): Long {
        return time}

    /**
     * The service state is ignored and the result is always null.
     */
    override fun getSignalStrength(serviceState: ServiceState?): Int? {
        return null
    }

    companion object {
        /**
         * Returns l only for an agent type other than "core" that does not use the core primary
         * data source, and 0 otherwise. A null agentType counts as non-core; for example, (null,
         * false) gives l and ("core", false) gives 0.
         */
        @JvmStatic
        fun selectNonCoreValue(l: Long, agentType: String?, useCorePrimaryDataSource: Boolean): Long {
            return if (agentType == "core" || useCorePrimaryDataSource) 0L else l
        }

        /**
         * Counterpart of selectNonCoreValue: l survives only when the agent is not "core" and the
         * flag is set. For a non-core agent, exactly one of the two functions returns l; a "core"
         * agent gets 0 from both.
         */
        @JvmStatic
        fun selectValueIfFlag(l: Long, agentType: String?, useCorePrimaryDataSource: Boolean): Long {
            return if (agentType == "core" || !useCorePrimaryDataSource) 0L else l
        }

        /**
         * Sets node.timeoutAt as an absolute System.nanoTime value, then links the node into the
         * singly linked list after TimeoutNode.head, kept in ascending order of time remaining.
         */
        @JvmStatic
        fun scheduleTimeout(node: TimeoutNode, timeoutNanos: Long, hasDeadline: Boolean) {
            val lock = TimeoutNode.lock
            // The first call creates the sentinel head and starts the watchdog. The thread is a
            // daemon, so it does not keep the process alive on its own.
            if (TimeoutNode.head === null) {
                TimeoutNode.head = TimeoutNode()
                WatchdogThread("Okio Watchdog").apply {
                    isDaemon = true
                    start()
                }
            }

            val now = System.nanoTime()
            when {
                timeoutNanos != 0L && hasDeadline -> {
                    // Compute the earliest event; either timeout or deadline. Because nanoTime can
                    // wrap around, consider only time left to end of deadline, and if timeout is
                    // less than or equal to this, use timeout.
                    node.timeoutAt = now + min(timeoutNanos, node.deadlineNanos() - now)
                }
                // With only a timeout, the node fires that many nanoseconds from now; for example,
                // now 1000 and timeout 500 give timeoutAt 1500.
                timeoutNanos != 0L -> {
                    node.timeoutAt = now + timeoutNanos
                }
                hasDeadline -> {
                    // Cancel at the deadline.
                    node.timeoutAt = node.deadlineNanos()
                }
                else -> {
                    // At least one of a timeout or a deadline is required; scheduling with neither
                    // fails here.
                    throw AssertionError()
                }
            }

            // Insert the node in sorted order.
            val remainingNanos = node.timeoutAt - now
            // Ordering compares time remaining relative to now instead of raw timeoutAt, so
            // wrapped nanoTime values still sort correctly. For example, a remaining time of 50
            // against nodes with 30 and 80 left lands between them. Equal times go after existing
            // nodes because the test is strictly less-than.
            var prev = TimeoutNode.head!!
            while (true) {
                when {
                    prev.next === null || remainingNanos < prev.next!!.timeoutAt - now -> {
                        break
                    }
                }
                prev = prev.next!!
            }
            node.next = prev.next
            prev.next = node
            when {
                // Only a new front node changes how long the watchdog should sleep, so inserts
                // further back do not signal.
                prev === TimeoutNode.head -> {
                    TimeoutNode.condition.signal() // Wake up the watchdog when inserting at the front.
                }
            }
        }

        /** Returns the timed-out node, if any node timed out.  */
        @JvmStatic
        @Throws(InterruptedException::class)
        fun awaitTimeout(): TimeoutNode? {
            // Get the next eligible node.
            val node = TimeoutNode.head!!.next

            // The queue is completely empty. Let's see if it stays that way.
            when {
                // On an empty queue this waits up to idleTimeoutMillis. It returns the head
                // sentinel itself only if the queue is still empty and the full idle period has
                // passed. An early wake returns null so the caller checks again.
                node === null -> {
                    val startNanos = System.nanoTime()
                    TimeoutNode.condition.await(TimeoutNode.idleTimeoutMillis, TimeUnit.MILLISECONDS)
                    return when {
                        TimeoutNode.head!!.next === null && System.nanoTime() - startNanos >= TimeoutNode.idleTimeoutNanos -> {
                            TimeoutNode.head // The idle timeout elapsed.
                        }
                        else -> {
                            null // The situation has changed.
                        }
                    }
                }
            }

            // A value of zero or less means the front node's time has already passed.
            val waitNanos = node.timeoutAt - System.nanoTime()

            // The head of the queue hasn't timed out yet. Await that.
            when {
                waitNanos > 0 -> {
                    // Wait until the head times out. Eventually we will wake up by ourselves or because a
                    // new element is inserted at the head of the queue.
                    @Suppress("BlockingMethodInNonBlockingContext")
                    TimeoutNode.condition.await(waitNanos, TimeUnit.NANOSECONDS)
                    // This returns null after waiting rather than the node, because the front of
                    // the queue may have changed meanwhile; the caller must call again.
                    return null
                }
            }

            // The head of the queue has timed out. Remove it.
            TimeoutNode.head!!.next = node.next
            // The removed node is detached from the list and given state 2 before it is returned.
            node.next = null
            node.state = 2
            return node
        }

        /**
         * Forwards the request unchanged, and updates are delivered on the given looper. The
         * missing-permission warning is suppressed, so the caller must check location permission
         * before calling.
         */
        @JvmStatic
        @Suppress("MissingPermission")
        fun requestLocationUpdates2(fusedLocationProviderClient: LocationClient, request: LocationRequest, locationCallback: LocationListenerHolder, looper: Looper) {
            fusedLocationProviderClient.requestLocationUpdates(request, locationCallback, looper)
        }

        /**
         * A shared instance slot; nothing in this class assigns it.
         */
        @JvmField var instance: DateTimeRepository? = null
    }

    /**
     * Always false, so the object never reports a next element.
     */
    override fun next(): Boolean {
        return false
    }

    /**
     * packageName must be non-null, because !! throws otherwise. An unknown package throws
     * NameNotFoundException. The signatures come from the GET_SIGNATURES query.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun getSigningSignatures(packageManager: PackageManager, packageName: String?): Array<Signature>? {
        return packageManager.getPackageInfo(packageName!!, PackageManager.GET_SIGNATURES).signatures
    }

    /**
     * Only the first line of the stream is read, and the uri is ignored. The reader uses the
     * platform default charset, and an empty stream passes a null line to BuildInfo.fromLine.
     */
    @Throws(IOException::class)
    override fun parse(uri: Uri, stream: InputStream): Any? {
        val reader = BufferedReader(InputStreamReader(stream))
        val line = reader.readLine()
        return BuildInfo.fromLine(line)
    }

    /**
     * Never unwraps anything: the same exception is rethrown as is.
     */
    override fun unwrap(exception: WrappedException): Any? {
        throw exception
    }

    /**
     * Elapsed realtime counts from boot, including sleep. It never goes backwards and is
     * unaffected by wall-clock changes.
     */
    override fun getTimeMillis(): Long {
        return SystemClock.elapsedRealtime()
    }

    /**
     * Asks the provider for a primary level, then for a secondary level whose boolean argument is
     * true only when the primary level is 0. selection is 0 when both levels are 0, -1 when
     * primary is at least secondary, and 1 otherwise. For example, primary 3 with secondary 2
     * gives -1, and primary 0 with secondary 2 gives 1. connectionProvider must be non-null.
     */
    override fun checkConnectivity(context: Context?, packageName: String?, connectionProvider: ConnectionProvider?): ConnectionCheck? {
        val defaultNetwork = ConnectionCheck()
        defaultNetwork.primaryLevel = connectionProvider!!.getPrimaryLevel(context, packageName)
        if (defaultNetwork.primaryLevel != 0) {
            defaultNetwork.secondaryLevel = connectionProvider!!.getSecondaryLevel(
                context,
                packageName,
                false
            )
        } else {
            defaultNetwork.secondaryLevel = connectionProvider!!.getSecondaryLevel(
                context,
                packageName,
                true
            )
        }

        val getsecondary = defaultNetwork.primaryLevel == 0 && defaultNetwork.secondaryLevel == 0

        if (getsecondary)
            defaultNetwork.selection = 0
        else if (defaultNetwork.primaryLevel >= defaultNetwork.secondaryLevel) {
            defaultNetwork.selection = -1
        } else {
            defaultNetwork.selection = 1
        }
        return defaultNetwork
    }

    /**
     * Dispatches on kind. Each branch casts input to one type, so a different type throws
     * ClassCastException. Kinds 11, 13 and the default build string-keyed maps, kinds 7 and 12
     * build domain objects, and kind 14 delegates.
     */
    override fun map(input: Any?): Any? {
        val entry : LatencyEntry
        val date: TriggerEvent
        val waypoint: TraceRouteResult
        val event: WifiInfoResult
        val args : BundleParams
        val task : TaskStatsTableRow?
        when(kind) {
            7 -> {
                // The inverse of reverse() with kind 7: strings are parsed back to longs and the
                // enum by name. A non-numeric string throws NumberFormatException, and a null row
                // gives null.
                task = input as TaskStatsTableRow?
                return task?.let { row ->
                    TaskStat(
                        taskName = row.taskName,
                        networkType = row.networkType,
                        networkConnectionType = row.networkConnectionType,
                        networkGeneration = EnumLookup.fromName(row.networkGeneration), // Converts to enum
                        collectionTime = java.lang.Long.parseLong(row.collectionTime), // Parse the collection time
                        foregroundExecutionCount = row.foregroundExecutionCount,
                        backgroundExecutionCount = row.backgroundExecutionCount,
                        foregroundDataUsage = java.lang.Long.parseLong(row.foregroundDataUsage),
                        backgroundDataUsage = java.lang.Long.parseLong(row.backgroundDataUsage),
                        foregroundDownloadDataUsage = java.lang.Long.parseLong(row.foregroundDownloadDataUsage),
                        backgroundDownloadDataUsage = java.lang.Long.parseLong(row.backgroundDownloadDataUsage),
                        foregroundUploadDataUsage = java.lang.Long.parseLong(row.foregroundUploadDataUsage),
                        backgroundUploadDataUsage = java.lang.Long.parseLong(row.backgroundUploadDataUsage),
                        excludedFromSdkDataUsageLimits = row.excludedFromSdkDataUsageLimits
                    )
                }
            }

            // The traceroute result's row values moved to app.telemetry2.TracerouteResultMapper.
            14 -> return TracerouteResultMapper().map(input)
            13 -> {
                // Only TRIGGER_TYPE is written, through MapUtil.putIfNotNull.
                date = input as TriggerEvent
                val values: MutableMap<String, Any?> = HashMap()
                MapUtil.putIfNotNull(values, "TRIGGER_TYPE", date.triggerType)
                return values
            }
            12 -> {
                entry = input as LatencyEntry
                val endpoint = entry.endpoint
                val endpointId = endpoint.id
                val time = entry.time
                val quality = entry.quality()

                val values = entry.results

                var latency = -1.0f

                if (values != null && values.size != 0) {
                    // The median is taken as the 50th percentile, then truncated toward zero to
                    // three decimals: 12.34567 becomes 12345 / 1000 = 12.345. With no results,
                    // latency stays -1.
                    latency = TestState.percentile(50, values)
                }
                latency = (1000 * latency).toInt() / 1000.0f

                // Smallest non-negative result.
                var min = -1.0f
                // When no result is non-negative, min stays Float.MAX_VALUE and Math.round clamps
                // it to Int.MAX_VALUE. A null or empty list gives -1.
                if (values != null && values.size != 0) {
                    min = Float.MAX_VALUE
                    for (value in values) {
                        if (value >= 0.0f && value < min) {
                            min = value
                        }
                    }
                }
                val minValue = Math.round(min)
                // Unlike min, max also considers negative results, and it is rounded to the
                // nearest int, so 12.5 gives 13.
                val MaxValue = if (values != null && values.size != 0) Collections.max(values) else -1.0f
                val maxValue = Math.round(MaxValue)
                // Results must be non-null from here on, because !! throws otherwise.
                val size = values!!.size
                // listData keeps the raw floats as a JSON array, while latencyList below is a
                // fixed three-decimal text form.
                val jsonArray = JSONArray()
                for (value in values) {
                    jsonArray.put(value.toFloat())
                }
                val listData = jsonArray.toString()

                val status = entry.status

                // Share of results that are not positive.
                val packetLoss: Float = if (values == null || values.isEmpty()) {
                    -1.0f
                } else {
                    // Zero and negative results count as lost: results [10, -1, 0, 20] give 2 / 4
                    // = 0.5.
                    values.map { if (it > 0) 0 else 1 }.sum().toFloat() / values.size
                }

                // DecimalFormat follows the default locale, so it may use a comma as the decimal
                // separator; the comma is replaced with a dot below. For example, 12.3456 becomes
                // "12.346".
                val decimalFormat = DecimalFormat("0.000")
                val charset = Encodings.DEFAULT
                val latencyListStringBuilder = StringBuilder()
                val latencyListLast = values.size - 1
                for (index in 0..latencyListLast) {
                    val latencyValue = values[index]
                    var latencyString = latencyValue.toString()
                    try {
                        latencyString = decimalFormat.format(latencyValue)
                    } catch (_ignored: IllegalArgumentException) {
                    }
                    latencyString = latencyString.replace(",", ".")
                    latencyListStringBuilder.append(latencyString)

                    if (index < latencyListLast) {
                        latencyListStringBuilder.append(", ")
                    }
                }
                // Spaces are stripped, so the text reads like [1.000,2.500], and an empty result
                // list yields [].
                val latencyList = "[${latencyListStringBuilder.toString().replace(" ", "")}]"
                val endpointName = endpoint.name

                // Arguments are positional, so their order must match the JobResult constructor.
                return JobResult(
                    endpointId,
                    endpointName,
                    time,
                    quality,
                    latency,
                    minValue,
                    maxValue,
                    size,
                    latencyList,
                    status,
                    packetLoss, listData
                )
            }

            11 -> {
                // Identifiers and version fields are set directly, so their keys exist even when
                // the value is null. The remaining fields go through MapUtil.putIfNotNull.
                args = input as BundleParams
                val params: MutableMap<String, Any?> = HashMap()
                params["_id"] = args.id
                params["TIME"] = args.time
                params["NAME"] = args.name
                params["APP_VRS_CODE"] = args.appVersionCode
                params["DC_VRS_CODE"] = args.dcVersionCode
                params["DB_VRS_CODE"] = args.dbVersionCode
                params["ANDROID_VRS"] = args.androidVersion
                params["ANDROID_SDK"] = args.androidSdk
                params["CLIENT_VRS_CODE"] = args.clientVersionCode
                params["COHORT_ID"] = args.cohortId
                params["REPORT_CONFIG_REVISION"] = args.reportConfigRevision
                params["REPORT_CONFIG_ID"] = args.reportConfigId
                params["CONFIG_HASH"] = args.configHash
                params["CONNECTION_ID"] = args.connectionId
                MapUtil.putIfNotNull(params, "CONNECTION_START_TIME", args.connectionStartTime)
                MapUtil.putIfNotNull(params, "CONNECTION_END_TIME", args.connectionEndTime)
                MapUtil.putIfNotNull(params, "DEVICE_CONNECTION_TYPE", args.connectionType)
                MapUtil.putIfNotNull(params, "DEVICE_CONNECTION_MOBILE_SUBTYPE", args.mobileSubtype)
                MapUtil.putIfNotNull(params, "DEVICE_CONNECTION_WIFI_BSSID", args.wifiBssid)
                // The cell tower is serialized to a JSON string, and a missing tower passes null.
                MapUtil.putIfNotNull(
                    params, "DEVICE_CONNECTION_CELL_TOWER",
                    if (args.cellTower != null) args.cellTower!!.toJson().toString() else null
                )
                // Roaming is stored as 1 or 0.
                params["DEVICE_CONNECTION_IS_ROAMING"] = if (args.isRoaming) 1 else 0
                MapUtil.putIfNotNull(params, "DEVICE_CONNECTION_NETWORK_ID_SIM", args.networkIdSim)
                MapUtil.putIfNotNull(params, "DEVICE_CONNECTION_NETWORK_NAME_SIM", args.networkNameSim)
                // Location keys are written only when both latitude and longitude are present. A
                // fix missing either one drops every location field, including altitude and
                // accuracy.
                if (args.location != null && args.location!!.latitude != null && args.location!!.longitude != null) {
                    MapUtil.putIfNotNull(params, "ALTITUDE", args.location!!.altitude)
                    MapUtil.putIfNotNull(params, "LATITUDE", args.location!!.latitude)
                    MapUtil.putIfNotNull(params, "LONGITUDE", args.location!!.longitude)
                    MapUtil.putIfNotNull(params, "LOC_ACCURACY", args.location!!.accuracy)
                    MapUtil.putIfNotNull(params, "LOC_AGE", args.location!!.age)
                    // The mocking flag maps true to 1, false to 0 and unknown to null.
                    MapUtil.putIfNotNull(
                        params, "LOC_MOCKING_ENABLED",
                        if (args.location!!.mockingEnabled != null) if (args.location!!.mockingEnabled!!) 1 else 0 else null
                    )
                    MapUtil.putIfNotNull(params, "LOC_SPEED", args.location!!.speed)
                    MapUtil.putIfNotNull(params, "LOC_TIME", args.location!!.time)
                    MapUtil.putIfNotNull(params, "LOC_PROVIDER", args.location!!.provider)
                    MapUtil.putIfNotNull(params, "LOC_MSL_ALTITUDE_METERS", args.location!!.mslAltitudeMeters)
                    MapUtil.putIfNotNull(params, "LOC_MSL_ALTITUDE_ACCURACY_METERS", args.location!!.mslAltitudeAccuracyMeters)
                    MapUtil.putIfNotNull(params, "ALTITUDE_ACCURACY_METERS", args.location!!.altitudeAccuracyMeters)
                }
                MapUtil.putIfNotNull(params, "DEVICE_CONNECTION_NR_STATE", args.nrState)
                MapUtil.putIfNotNull(params, "DEVICE_CONNECTION_LAST_TASK_TIME", args.lastTaskTime)
                return params
            }
            else -> {
                // This branch serves every kind not listed above, including 6 from the no-argument
                // constructor.
                event = input as WifiInfoResult
                val params: MutableMap<String, Any?> = HashMap()
                MapUtil.putIfNotNull(params, "WF_INFORMATION_ELEMENTS", event.informationElements)
                return params
            }
        }
    }

    /**
     * Like getLastTimestamp, there is no stored duration, so this always throws
     * NoSuchElementException.
     */
    override fun getLastDuration(): Long {
        throw NoSuchElementException()
    }
}
