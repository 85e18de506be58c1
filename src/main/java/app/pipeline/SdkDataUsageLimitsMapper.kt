/*
 * Acts as one implementation behind many interfaces, and the constructor's kind value decides how
 * map converts its input. map turns a CompletedTask into a result record, or flattens
 * connectivity-assistant, latency, download-throughput, UDP and base measurement results into
 * string-keyed HashMaps. Its default branch and reverse convert a TaskInfo to and from a Bundle
 * under the same keys. The companion holds stateless helpers: JSON conversion for
 * SdkDataUsageLimits with per-field fallbacks, a trigger check, a settings factory and a routine
 * that deletes emoji spans around a collapsed text cursor. The other overrides return fixed
 * values, delegate to ModuleVersions or System.currentTimeMillis, do nothing, or throw, and
 * because kind is the only field, calls need no particular order.
 */
package app.pipeline

import android.content.Context
import android.media.MediaDrmException
import android.os.Bundle
import android.text.Editable
import android.text.Selection
import android.view.View
import androidx.emoji2.text.EmojiSpan
import androidx.fragment.app.c0_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.assistant.ConnectivityAssistantData
import app.time.Clock
import app.concurrent.QueuedExecutor
import app.config.Task
import app.crash.StackTraceTrimmer
import app.crash.settings.FeatureFlags
import app.crash.settings.SessionSettings
import app.crash.settings.Settings
import app.crash.settings.SettingsParser
import app.filter.Scope
import app.filter.SdkDataUsageLimits
import app.inject.InstanceProvider
import app.input.EditBatchConnection
import app.json.Logger2
import app.logging.DebugLog
import tasks.Mapper
import tasks.ReversibleMapper
import app.measurement.BaseResult
import app.measurement.JobResult
import app.measurement.LatencyResult
import app.measurement.ThroughputDownloadResult
import app.measurement.UdpResult
import app.media.crypto.CryptoConfig
import app.media.drm.DrmEventListener
import app.media.drm.KeyRequest
import app.media.drm.MediaDrmAdapter
import app.media.drm.ProvisionRequest
import app.media.extractor.DiscardingTrackSink
import app.media.extractor.ExtractorInputSource
import app.media.extractor.ExtractorSink
import app.media.extractor.SeekIndex
import app.media.extractor.TrackSink
import app.media.extractor.UnseekableIndex
import app.media.ogg.StreamSeeker
import app.model.Record
import app.modules.ModuleVersionSource
import app.modules.ModuleVersions
import app.evrovia.TaskInfo
import app.records.Details
import app.records.Kind
import app.records.KindedRecord
import app.records.RecordFactory
import app.results.ResultRecord
import app.schedule.TaskData
import app.session.SessionHook
import app.support.SyntheticHelpers
import app.tasks.CompletedTask
import app.time.TimeProvider
import app.trigger.AbstractTrigger
import app.util.ValueHelpers
import com.raltatia.sdk.common.measurements.base.c_2
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.Objects
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * kind is set once at construction and read only by map. Values other than 6 and 10 through 15
 * fall to map's else branch, which expects a TaskInfo.
 */
class SdkDataUsageLimitsMapper(val kind: Int) :
    StackTraceTrimmer, SettingsParser, Clock, RecordFactory, Mapper, InstanceProvider, ReversibleMapper,
    SessionHook, ViewModelProvider.Factory, MediaDrmAdapter, ExtractorSink, ModuleVersionSource,
    c_2, StreamSeeker {

    /**
     * Ignores the view and uses kind 9, which has no case of its own in map, so such an instance
     * converts TaskInfo to Bundle.
     */
    constructor(view: View) : this(9)

    /**
     * Inverse of map's else branch, reading back the keys written there. A missing task string
     * becomes an empty string, and a non-Bundle argument throws ClassCastException at the cast.
     */
    override fun reverse(o: Any?): Any {
        val b = o as Bundle
        // Only the presence of key_initial_delay decides whether schedule data exists. When it is
        // absent the whole TaskData becomes TaskData.DEFAULT. When it is present, any other absent
        // numeric key reads as 0 through Bundle's default getters.
        return TaskInfo(
            b.getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID"),
            b.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK") ?: "",
            if (b.containsKey("key_initial_delay")) TaskData(
                initialDelay = b.getLong("key_initial_delay"),
                repeatPeriod = b.getLong("key_repeat_period"),
                repeatCount = b.getInt("key_repeat_count"),
                lastSuccessfulExecutionTime = b.getLong("key_last_successful_execution_time"),
                scheduleExecutionTime = b.getLong("key_schedule_execution_time"),
                currentExecutionCount = b.getInt("key_current_execution_count")
            ) else TaskData.DEFAULT
        )
    }

    /**
     * Dispatches on kind, not on the runtime type of t, and each branch casts t to the type it
     * expects. Handing the wrong input type to an instance therefore throws ClassCastException
     * instead of choosing another branch.
     */
    override fun map(t: Any?): Any {
        return when (kind) {
            6 -> {
                val task = t as CompletedTask
                ResultRecord(task.taskId, "result", task.taskName, task.timeInMillis, -1)
            }
            10 -> {
                val data = t as ConnectivityAssistantData
                HashMap<String, Any?>().apply {
                    // Result codes go into the array in list order, and an empty result list still
                    // stores an empty JSONArray under this key.
                    put("CONNECTIVITY_ASSISTANT_RESULTS", JSONArray().apply { data.results.forEach { put(it.resultCode) } })
                    put("CONNECTIVITY_ASSISTANT_ENTITY_ID", data.entityId)
                }
            }
            11 -> {
                // This mapping always fails.
                SyntheticHelpers.checkCast(t)
                throw NullPointerException()
            }
            12 -> {
                val result = t as LatencyResult
                HashMap<String, Any?>().apply {
                    ValueHelpers.putIfNotNull(this, "SP_LAT_UNRELIABLE", result.unreliable)
                    ValueHelpers.putIfNotNull(this, "SP_LAT_EVENTS", result.events)
                    // Each entry must be a JobResult. Its index is built into every key, so
                    // entries never overwrite each other: index 2 with suffix _MEAN gives
                    // SP_HTTP_LAT_2_MEAN.
                    result.results.forEachIndexed { i, o -> val j = o as JobResult
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_NAME"), j.name)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_URL"), j.url)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_MEAN"), j.mean)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_MEDIAN"), j.median)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_SUCC"), j.success)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_MAX"), j.max)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_MIN"), j.min)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_FULL"), j.full)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_NR"), j.count)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_IP"), j.ip)
                        ValueHelpers.putIfNotNull(this, indexedKey(i, "_HOST"), j.host)
                    }
                }
            }
            13 -> {
                val result = t as ThroughputDownloadResult
                HashMap<String, Any?>().apply {
                    put("THROUGHPUT_DOWNLOAD_SPEED", result.speed)
                    put("THROUGHPUT_DOWNLOAD_SPEED_TEST_BYTES_ONLY", result.speedTestBytesOnly)
                    ValueHelpers.putIfNotNull(this, "THROUGHPUT_DOWNLOAD_TEST_SERVER", result.testServer)
                    ValueHelpers.putIfNotNull(this, "THROUGHPUT_DOWNLOAD_AWS_DIAGNOSTIC", result.awsDiagnostic)
                    put("THROUGHPUT_DOWNLOAD_TEST_SIZE", result.testSize)
                    put("THROUGHPUT_DOWNLOAD_TEST_STATUS", result.testStatus)
                    put("THROUGHPUT_DOWNLOAD_DNS_LOOKUP_TIME", result.dnsLookupTime)
                    put("THROUGHPUT_DOWNLOAD_TTFA", result.ttfa)
                    put("THROUGHPUT_DOWNLOAD_TTFB", result.ttfb)
                    ValueHelpers.putIfNotNull(this, "THROUGHPUT_DOWNLOAD_AWS_EDGE_LOCATION", result.awsEdgeLocation)
                    ValueHelpers.putIfNotNull(this, "THROUGHPUT_DOWNLOAD_AWS_X_CACHE", result.awsXCache)
                    ValueHelpers.putIfNotNull(this, "THROUGHPUT_DOWNLOAD_TIMES", result.times)
                    ValueHelpers.putIfNotNull(this, "THROUGHPUT_DOWNLOAD_CUMULATIVE_BYTES", result.cumulativeBytes)
                    ValueHelpers.putIfNotNull(this, "THROUGHPUT_DOWNLOAD_EVENTS", result.events)
                }
            }
            14 -> {
                val result = t as UdpResult
                HashMap<String, Any?>().apply {
                    // roundToLong rounds ties toward positive infinity, so 2.5 becomes 3 and -2.5
                    // becomes -2. It throws IllegalArgumentException for NaN.
                    put("UDP_ECHO_FACTOR", result.echoFactor.roundToLong())
                    ValueHelpers.putIfNotNull(this, "UDP_EVENTS", result.events)
                    ValueHelpers.putIfNotNull(this, "UDP_HOST", result.host)
                    ValueHelpers.putIfNotNull(this, "UDP_IP", result.ip)
                    // Stores the flag as the integer 1 or 0 rather than as a Boolean.
                    put("UDP_NETWORK_CHANGED", if (result.networkChanged) 1 else 0)
                    put("UDP_PACKETS_SENT", result.packetsSent)
                    put("UDP_PAYLOAD_SIZE", result.payloadSize)
                    ValueHelpers.putIfNotNull(this, "UDP_RECEIVED_TIMES", result.receivedTimes)
                    ValueHelpers.putIfNotNull(this, "UDP_SENT_TIMES", result.sentTimes)
                    put("UDP_TARGET_SEND_KBPS", result.targetSendKbps)
                    put("UDP_TEST_NAME", result.testName)
                }
            }
            15 -> {
                val result = t as BaseResult
                HashMap<String, Any?>().apply {
                    result.toString()
                    DebugLog.trace()
                    put("_id", result.id)
                    put("TIME", result.time)
                    put("NAME", result.name)
                    put("APP_VRS_CODE", result.appVersionCode)
                    put("DC_VRS_CODE", result.dcVersionCode)
                    put("DB_VRS_CODE", result.dbVersionCode)
                    put("ANDROID_VRS", result.androidVersion)
                    put("ANDROID_SDK", result.androidSdk)
                    put("CLIENT_VRS_CODE", result.clientVersionCode)
                    put("COHORT_ID", result.cohortId)
                    put("REPORT_CONFIG_REVISION", result.reportConfigRevision)
                    put("REPORT_CONFIG_ID", result.reportConfigId)
                    put("CONFIG_HASH", result.configHash)
                    ValueHelpers.putIfNotNull(this, "CONNECTION_ID", result.connectionId)
                    ValueHelpers.putIfNotNull(this, "CONNECTION_START_TIME", result.connectionStartTime)
                    // Location keys are written only when both latitude and longitude are present.
                    // A location missing either one adds none of these keys, not even altitude or
                    // provider.
                    result.location?.let { l ->
                        val latitude = l.latitude
                        val longitude = l.longitude
                        if (latitude != null && longitude != null) {
                            ValueHelpers.putIfNotNull(this, "ALTITUDE", l.altitude)
                            ValueHelpers.putIfNotNull(this, "LATITUDE", latitude)
                            ValueHelpers.putIfNotNull(this, "LONGITUDE", longitude)
                            ValueHelpers.putIfNotNull(this, "LOC_ACCURACY", l.accuracy)
                            ValueHelpers.putIfNotNull(this, "LOC_AGE", l.age)
                            // The nullable flag maps to 1, 0 or null, so an unknown mocking state
                            // is not turned into 0.
                            ValueHelpers.putIfNotNull(this, "LOC_MOCKING_ENABLED", l.mockingEnabled?.let { if (it) 1 else 0 })
                            ValueHelpers.putIfNotNull(this, "LOC_SPEED", l.speed)
                            ValueHelpers.putIfNotNull(this, "LOC_TIME", l.time)
                            ValueHelpers.putIfNotNull(this, "LOC_PROVIDER", l.provider)
                            ValueHelpers.putIfNotNull(this, "LOC_MSL_ALTITUDE_METERS", l.mslAltitudeMeters)
                            ValueHelpers.putIfNotNull(this, "LOC_MSL_ALTITUDE_ACCURACY_METERS", l.mslAltitudeAccuracyMeters)
                            ValueHelpers.putIfNotNull(this, "ALTITUDE_ACCURACY_METERS", l.altitudeAccuracyMeters)
                        }
                    }
                    // The Wi-Fi identifiers and readings use plain put, while the three fields
                    // after them go through ValueHelpers.putIfNotNull.
                    put("WF_BSSID", result.wifiBssid)
                    put("WF_SSID", result.wifiSsid)
                    put("WF_RSSI", result.wifiRssi)
                    put("WF_FREQUENCY", result.wifiFrequency)
                    put("WF_CAPABILITIES", result.wifiCapabilities)
                    ValueHelpers.putIfNotNull(this, "WF_CHANNEL_WIDTH", result.wifiChannelWidth)
                    ValueHelpers.putIfNotNull(this, "WF_STANDARD", result.wifiStandard)
                    ValueHelpers.putIfNotNull(this, "WF_INFORMATION_ELEMENTS", result.wifiInformationElements)
                }
            }
            else -> {
                // Default branch, also reached by kind 9 from the View constructor. It writes
                // exactly the keys reverse reads, so reverse applied to this Bundle rebuilds the
                // id, the task and the six TaskData values written here.
                val b = t as TaskInfo
                val bundle = Bundle()
                bundle.putLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", b.pipelineId)
                bundle.putString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK", b.task)
                val execData = b.executionData
                // key_initial_delay is always written here, so reverse on this Bundle never falls
                // back to TaskData.DEFAULT.
                bundle.putLong("key_initial_delay", execData.initialDelay)
                bundle.putLong("key_repeat_period", execData.repeatPeriod)
                bundle.putInt("key_repeat_count", execData.repeatCount)
                bundle.putLong("key_last_successful_execution_time", execData.lastSuccessfulExecutionTime)
                bundle.putLong("key_schedule_execution_time", execData.scheduleExecutionTime)
                bundle.putInt("key_current_execution_count", execData.currentExecutionCount)
                bundle
            }
        }
    }

    /**
     * Creates a fresh single-thread executor on every call. Each returned QueuedExecutor therefore
     * runs on its own worker thread, which the executor starts when work is first submitted.
     */
    override fun get(): Any {
        return QueuedExecutor(Executors.newSingleThreadExecutor(), 0)
    }

    companion object {
        /**
         * Puts the index directly before the suffix with no separator, and the suffix supplies its
         * own underscore. For example, (0, "_URL") gives SP_HTTP_LAT_0_URL.
         */
        fun indexedKey(i: Int, s: String): String {
            return "SP_HTTP_LAT_${i}$s"
        }

        /**
         * The first Settings value is the current wall-clock time plus 3,600,000 ms, one hour
         * ahead. Two calls made at different times differ in that value, and every other value is
         * fixed.
         */
        fun createExpiringConfig(timeProvider: TimeProvider): Settings {
            return Settings(
                System.currentTimeMillis() + 3600000,
                SessionSettings(8),
                FeatureFlags(true, false, false),
                10.0,
                1.2,
                60
            )
        }

        /**
         * Deletes the emoji spans that touch a region around a collapsed cursor and returns true
         * when any were found. i and i2 count units before and after the cursor: code points when
         * onlyAtomic is true, UTF-16 chars otherwise. It returns false without editing for a null
         * editable, a negative count, a missing selection or a non-empty selection.
         */
        fun deleteEmojiSpansAroundCursor(batch: EditBatchConnection, editable: Editable?, i: Int, i2: Int, onlyAtomic: Boolean): Boolean {
            if (editable == null || i < 0 || i2 < 0) {
                return false
            }
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            } else {
                val rangeStart: Int
                val rangeEnd: Int
                if (onlyAtomic) {
                    // Step back over whole code points; an unpaired surrogate makes the range invalid.
                    var preCursor = max(i, 0)
                    var start = selectionStart
                    run {
                        val length = editable.length
                        if (start >= 0 && length >= start && preCursor >= 0) {
                            var inSurrogate = false
                            while (true) {
                                // The walk ends here with start on the code-point boundary it
                                // reached. A count of 0 leaves start at the cursor.
                                if (preCursor == 0) {
                                    return@run
                                }
                                start--
                                if (start < 0) {
                                    // Running off the front of the text clamps start to 0 when
                                    // more code points were asked for than exist. The range fails
                                    // instead if a lone low surrogate sits at index 0.
                                    if (inSurrogate) {
                                        break
                                    }
                                    start = 0
                                    return@run
                                }
                                val c = editable[start]
                                // A low surrogate was just seen, so the char before it must be its
                                // high surrogate, and the pair counts as one code point. Example:
                                // in a😀 with the cursor at 3 and i = 1, the walk reads the low
                                // surrogate at 2, then the high surrogate at 1, and stops with
                                // start = 1.
                                if (inSurrogate) {
                                    if (!c.isHighSurrogate()) {
                                        break
                                    }
                                    inSurrogate = false
                                    preCursor--
                                } else if (!c.isSurrogate()) {
                                    preCursor--
                                } else if (c.isHighSurrogate()) {
                                    // A high surrogate with no low surrogate after it is unpaired,
                                    // so the range is rejected.
                                    break
                                } else {
                                    inSurrogate = true
                                }
                            }
                        }
                        // Reached by every break and by an out-of-range starting cursor, and marks
                        // start as invalid. Successful walks leave through return@run before this
                        // line.
                        start = -1
                    }
                    // Step forward over whole code points in the same way.
                    var endCursor = max(i2, 0)
                    // end starts at the text length and serves both as the loop's upper bound and
                    // as the clamped result.
                    var end = editable.length
                    run {
                        var cursor = selectionEnd
                        if (cursor >= 0 && end >= cursor && endCursor >= 0) {
                            var inSurrogate = false
                            while (true) {
                                if (endCursor == 0) {
                                    end = cursor
                                    return@run
                                }
                                // Reaching the end of the text clamps end to the length when more
                                // code points were asked for than remain. The range fails instead
                                // if the last char read was a high surrogate with nothing after
                                // it.
                                if (cursor >= end) {
                                    if (inSurrogate) {
                                        break
                                    }
                                    return@run
                                }
                                val c = editable[cursor]
                                if (inSurrogate) {
                                    if (!c.isLowSurrogate()) {
                                        break
                                    }
                                    inSurrogate = false
                                    endCursor--
                                    cursor++
                                } else if (!c.isSurrogate()) {
                                    endCursor--
                                    cursor++
                                } else if (c.isLowSurrogate()) {
                                    // A low surrogate with no high surrogate before it is
                                    // unpaired, so the range is rejected.
                                    break
                                } else {
                                    cursor++
                                    inSurrogate = true
                                }
                            }
                        }
                        // Same failure marker as for start. Either value being -1 makes the method
                        // return false without editing.
                        end = -1
                    }
                    if (start == -1 || end == -1) {
                        return false
                    } else {
                        rangeStart = start
                        rangeEnd = end
                    }
                } else {
                    // Plain char counts, clamped to the text. For example, cursor 5 with i = 2 and
                    // i2 = 10 in an 8-char text gives the range 3..8.
                    rangeStart = max(selectionStart - i, 0)
                    rangeEnd = min(selectionEnd + i2, editable.length)
                }

                // getSpans returns spans that overlap the range, so a span lying partly outside it
                // is still included.
                val allSpans: Array<out EmojiSpan>? = editable.getSpans(rangeStart, rangeEnd, EmojiSpan::class.java)
                if (allSpans != null && allSpans.isNotEmpty()) {
                    var hasSpans = false
                    var endSpan = rangeEnd
                    var startSpan = rangeStart
                    var i3 = 0
                    // Widens the range to cover every found span in full, so no emoji is left half
                    // deleted. Example: range 4..5 with an emoji span at 3..5 deletes 3..5. Range
                    // chars that no span covers are deleted too.
                    while (i3 < allSpans.size) {
                        startSpan = min(editable.getSpanStart(allSpans[i3]), startSpan)
                        endSpan = max(editable.getSpanEnd(allSpans[i3]), endSpan)
                        i3++
                        hasSpans = true
                    }
                    // Clamps the widened range to the text bounds, which also absorbs a -1
                    // position from a span that is no longer attached.
                    val deleteStart = max(startSpan, 0)
                    val deleteEnd = min(endSpan, editable.length)
                    // Wraps the single delete in one batch edit on the connection.
                    batch.beginBatchEdit()
                    editable.delete(deleteStart, deleteEnd)
                    batch.endBatchEdit()
                    // The loop sets hasSpans on its first pass, so a non-empty span array always
                    // yields true here.
                    return hasSpans
                } else {
                    return false
                }
            }
        }

        /**
         * Writes appStatusMode as its numeric value, the form fromJson reads back through
         * Scope.fromValue. A JSONException yields an empty object instead of propagating.
         */
        fun toJson(input: SdkDataUsageLimits): JSONObject = try {
            JSONObject().apply {
                put("kilobytes", input.kilobytes)
                put("days", input.days)
                put("app_status_mode", input.appStatusMode.value)
            }
        } catch (e: JSONException) {
            JSONObject()
        }

        /**
         * Each field falls back on its own: an object holding only days keeps the fallback's
         * kilobytes and appStatusMode. A null object, or a JSONException while building, returns
         * fallbackConfig whole.
         */
        fun fromJson(obj: JSONObject?, fallbackConfig: SdkDataUsageLimits): SdkDataUsageLimits {
            if (obj == null) {
                return fallbackConfig
            } else {
                return try {
                    SdkDataUsageLimits(
                        kilobytes = Logger2.getLongOrNull(obj, "kilobytes") ?: fallbackConfig.kilobytes,
                        days = Logger2.getLongOrNull(obj, "days") ?: fallbackConfig.days,
                        appStatusMode = Logger2.getIntOrNull(obj, "app_status_mode").let {
                            if (it != null) Scope.fromValue(it) else fallbackConfig.appStatusMode
                        }
                    )
                } catch (e: JSONException) {
                    fallbackConfig
                }
            }
        }

        /**
         * Asks each trigger in list order, and all stops at the first rejection, so later triggers
         * are not asked. An empty trigger list passes.
         */
        fun allTriggersPass(task: Task, triggers: List<AbstractTrigger>): Boolean {
            task.describe()
            return triggers.all { trigger ->
                val res = trigger.accepts(task)
                if (!res) {
                    Objects.toString(trigger.trigger)
                }
                res
            }
        }

        /**
         * Checks the task against its own trigger list.
         */
        fun checkTriggers(mapper: SdkDataUsageLimitsMapper, task: Task): Boolean {
            return allTriggersPass(task, task.triggers)
        }
    }

    // Keeps the first and last 512 frames of an overly long stack trace.
    override fun getTrimmedStackTrace(stack: Array<StackTraceElement>): Array<StackTraceElement> {
        // Traces of 1024 frames or fewer come back as the same array. For 2000 frames, the result
        // holds indexes 0–511 followed by 1488–1999.
        return if (stack.size <= 1024) {
            stack
        } else {
            val newStack = arrayOfNulls<StackTraceElement>(1024)
            stack.copyInto(newStack, 0, 0, 512)
            stack.copyInto(newStack, 512, stack.size - 512, stack.size)
            // The two copies fill all 1024 slots, so requireNoNulls finds no null here and only
            // changes the array's element type.
            newStack.requireNoNulls()
        }
    }

    /**
     * Like the other key and session operations below that throw IllegalStateException, this fails
     * on every call.
     */
    override fun closeSession(sessionId: ByteArray) {
        throw IllegalStateException()
    }

    /**
     * Returns null, as does every other short-named Boolean?, Int? and String? accessor in this
     * class.
     */
    override fun B(): Boolean? = null

    /**
     * Both module version lookups pass their arguments straight through to ModuleVersions.
     */
    override fun getLocalVersion(context: Context, moduleId: String): Int {
        return ModuleVersions.getLocalVersion(context, moduleId)
    }

    override fun parse(timeProvider: TimeProvider, json: JSONObject): Settings {
        return createExpiringConfig(timeProvider)
    }

    override fun E(): Boolean? = null

    override fun F(): Boolean? = null

    override fun G(): Boolean? = null

    override fun getKeyRequest(scope: ByteArray, schemeData: List<*>?, keyType: Int, optionalParameters: HashMap<*, *>?): KeyRequest {
        throw IllegalStateException()
    }

    /**
     * No-op, like endTracks, startSeek, attachSession, release and setOnEventListener: calls are
     * accepted and change nothing.
     */
    override fun setSeekIndex(seekIndex: SeekIndex) {}

    override fun K(): Boolean? = null

    override fun L(): Boolean? = null

    override fun getCryptoType(): Int = 1

    /**
     * Returns a new DiscardingTrackSink for every id and type, so no sink is shared between
     * tracks.
     */
    override fun track(id: Int, type: Int): TrackSink {
        return DiscardingTrackSink()
    }

    override fun O(): Boolean? = null

    override fun read(input: ExtractorInputSource): Long = -1L

    override fun Q(): Boolean? = null

    override fun S(): Boolean? = null

    /**
     * Same result as createRecord with Kind.DEFAULT and no details.
     */
    override fun createDefaultRecord(): Record {
        return KindedRecord(Kind.DEFAULT, null)
    }

    override fun U(): Boolean? = null

    override fun W(): Boolean? = null

    override fun X(): Int? = null

    override fun setOnEventListener(listener: DrmEventListener?) {}

    override fun createRecord(kind: Kind, details: Details?): Record {
        return KindedRecord(kind, details)
    }

    override fun endTracks() {}

    override fun createCryptoConfig(sessionId: ByteArray): CryptoConfig {
        throw IllegalStateException()
    }

    /**
     * Returns the same kind of object for any modelClass. Because the cast is unchecked, a type
     * mismatch only surfaces where the caller uses the result as T.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return c0_2(true) as T
    }

    override fun b0(): Boolean? = null

    override fun release() {}

    override fun restoreKeys(sessionId: ByteArray, keySetId: ByteArray) {
        throw IllegalStateException()
    }

    override fun d0(): String? = null

    override fun e(): Boolean? = null

    override fun e0(): Boolean? = null

    override fun f(): Boolean? = null

    override fun startSeek(timeUs: Long) {}

    override fun g(): Boolean? = null

    override fun g0(): Boolean? = null

    override fun h(): Boolean? = null

    override fun getRemoteVersion(context: Context, moduleId: String, forceStaging: Boolean): Int {
        return ModuleVersions.getRemoteVersion(context, moduleId, forceStaging)
    }

    override fun queryKeyStatus(sessionId: ByteArray): Map<*, *> {
        throw IllegalStateException()
    }

    override fun requiresSecureDecoder(mimeType: String, sessionId: ByteArray): Boolean {
        throw IllegalStateException()
    }

    override fun j(): Boolean? = null

    @Throws(MediaDrmException::class)
    override fun openSession(): ByteArray {
        throw MediaDrmException("Attempting to open a session using a dummy ExoMediaDrm.")
    }

    override fun attachSession(sessionId: ByteArray) {}

    override fun k0(): Boolean? = null

    override fun l(): Int? = null

    override fun l0(): Boolean? = null

    override fun m(): Boolean? = null

    override fun m0(): Boolean? = null

    override fun n0(): Boolean? = null

    override fun o(): Boolean? = null

    override fun o0(): Boolean? = null

    override fun p(): Boolean? = null

    override fun q(): Boolean? = null

    override fun createSeekIndex(): SeekIndex {
        return UnseekableIndex(-9223372036854775807L)
    }

    override fun s(): Boolean? = null

    override fun t(): Boolean? = null

    override fun provideKeyResponse(scope: ByteArray, response: ByteArray): ByteArray {
        throw IllegalStateException()
    }

    override fun v(): Boolean? = null

    override fun w(): Boolean? = null

    override fun x(): Boolean? = null

    override fun getProvisionRequest(): ProvisionRequest {
        throw IllegalStateException()
    }

    /**
     * Reads wall-clock time, which moves when the device clock is changed, rather than a monotonic
     * source.
     */
    override fun currentTimeMillis(): Long {
        return System.currentTimeMillis()
    }
}
