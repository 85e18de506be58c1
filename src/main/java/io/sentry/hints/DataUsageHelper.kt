/*
 * Gathers small adapters behind one open class, with the integer field c choosing what c0 and n
 * convert. With c equal to 10 they turn device-connection JSON into a DeviceConnection and back;
 * in c0 every other value turns an Android Bundle into a PipelineTask, and the final branch of n
 * does the reverse. The other members parse a settings JSON object, trim repeated stack-trace
 * frames, pick a module version, build a per-priority scheduling config, read TrafficStats byte
 * counters and place a tab indicator between two tabs. Several interface methods are empty, return
 * false or null, or throw UnsupportedOperationException. The companion holds a shared instance
 * built with c equal to 29 and the geometry, rounding and connection-comparison helpers.
 */
package io.sentry.hints

import datausage.TrafficStatsReader
import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.net.TrafficStats
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import android.view.View
import anim.Interpolation
import com.google.android.material.tabs.TabLayout
import common.DisplayUtils
import common.ModuleSelection
import compat.ViewCompatApi30
import datausage.DataDirection
import datausage.DataInterface
import datausage.DataUnit
import datausage.DataUsageReader
import hooks.Hook
import inject.InstanceProvider
import io.sentry.android.core.H_2
import io.sentry.config.a_2
import json.JsonUtils
import latency.LatencyResult
import listeners.ChangeListener
import listeners.StateListener
import tasks.Mapper
import mapping.TwoWayMapper
import maps.MapUtils
import media.OutputTarget
import media.SeekTable
import media.TrackTarget
import menu.MenuCallback
import menu.MenuModel
import model.CellTower
import model.DeviceConnection
import model.TaskResult
import modules.CellTowerParser
import modules.ModuleVersionPolicy
import modules.ModuleVersions
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import pipeline.PipelineTask
import registry.ListenerRegistry
import results.HttpHeadLatencyResult
import results.LocationData
import results.ThroughputServerResult
import results.UploadSpeedResult
import schedule.TaskSchedule
import scheduling.PriorityConfig
import scheduling.ScheduleFlag
import scheduling.SchedulingConfig
import settings.FeatureFlags
import settings.SessionSettings
import settings.SettingsData
import settings.SettingsParser
import support.SupportDelegate
import tabs.TabItemView
import tasks.ScheduledTask
import time.TimeProvider
import traffic.TrafficCounter
import transport.EventPriority
import trimming.StackTraceTrimmer
import updates.UpdateListener
import work.Request
import work.Resolver
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.Objects

/**
 * The value of c is fixed at construction and read on every c0 and n call, so one instance always
 * performs the same conversion.
 */
open class i_2(@JvmField val c: Int) : Hook, SettingsParser, StackTraceTrimmer, Mapper<Any?, Any?>,
    TwoWayMapper<Any?, Any?>, InstanceProvider<Any?>, ListenerRegistry, DataUsageReader, TrafficCounter,
    OutputTarget, H_2, ModuleVersionPolicy, MenuCallback, Resolver {

    /**
     * Fixes c at 9, so c0 reads a PipelineTask from a Bundle and n, which has no case for 9,
     * writes one; the compat object chosen by API level (ViewCompatApi30 from API 30,
     * SupportDelegate below) is not kept.
     */
    constructor(view: View) : this(9) {
        if (Build.VERSION.SDK_INT >= 30) {
            ViewCompatApi30(view)
        } else {
            SupportDelegate(view)
        }
    }

    /**
     * Builds SettingsData from a settings JSON object, with defaults for missing keys: cache 3600
     * s, 10.0 uploads per minute, backoff base 1.2 and a 60 s backoff step.
     */
    @Throws(JSONException::class)
    override fun D(timeProvider: TimeProvider, json: JSONObject): SettingsData {
        json.optInt("settings_version", 0)
        val cacheDuration = json.optInt("cache_duration", 3600)
        val uploadRate = json.optDouble("on_demand_upload_rate_per_minute", 10.0)
        val backoffBase = json.optDouble("on_demand_backoff_base", 1.2)
        val backoffStepDuration = json.optInt("on_demand_backoff_step_duration_seconds", 60)
        val session: SessionSettings
        if (json.has("session")) {
            val maxCustomExceptionEvents = json.getJSONObject("session").optInt("max_custom_exception_events", 8)
            session = SessionSettings(maxCustomExceptionEvents)
        } else {
            // With no "session" object, optInt on an empty JSONObject yields the default, so the
            // session limit becomes 8.
            val maxCustomExceptionEvents = JSONObject().optInt("max_custom_exception_events", 8)
            session = SessionSettings(maxCustomExceptionEvents)
        }
        // Unlike the other keys, "features" is required: getJSONObject throws JSONException when
        // it is missing.
        val features = json.getJSONObject("features")
        val collectReports = features.optBoolean("collect_reports", true)
        val collectAnrs = features.optBoolean("collect_anrs", false)
        val collectBuildIds = features.optBoolean("collect_build_ids", false)
        val featureFlags = FeatureFlags(collectReports, collectAnrs, collectBuildIds)
        // An explicit expires_at wins; otherwise the expiry is now plus the cache duration, e.g.
        // 3600 s gives now + 3,600,000 ms, computed as Long so a large duration does not overflow
        // Int.
        val expiresAt = if (json.has("expires_at")) json.optLong("expires_at") else cacheDuration * 1000L + System.currentTimeMillis()
        return SettingsData(expiresAt, session, featureFlags, uploadRate, backoffBase, backoffStepDuration)
    }

    /**
     * This output target does not accept seek tables or tracks; callers get
     * UnsupportedOperationException.
     */
    override fun I(seekTable: SeekTable) {
        throw UnsupportedOperationException()
    }

    override fun N(id: Int, type: Int): TrackTarget {
        throw UnsupportedOperationException()
    }

    // Collapses repeated frame sequences, keeping a bounded number of repetitions.
    override fun V(elements: Array<StackTraceElement>): Array<StackTraceElement> {
        // Maps each frame to the index where it last started a scan; only frames at scan starts
        // are recorded, not those inside skipped blocks.
        val lastIndexByElement = HashMap<StackTraceElement, Int>()
        val trimmed = arrayOfNulls<StackTraceElement>(elements.size)
        var repeatCount = 1
        var trimmedSize = 0
        var index = 0
        while (index < elements.size) {
            val element = elements[index]
            val previousIndex = lastIndexByElement[element]
            // The index of the last element consumed this round; the loop resumes after it.
            var lastHandled = index
            var repeated = false
            if (previousIndex != null) {
                val distance = index - previousIndex
                // A match with the block from previousIndex to index is only tried when a full
                // copy of that block fits after index.
                if (index + distance <= elements.size) {
                    var offset = 0
                    while (true) {
                        if (offset >= distance) {
                            var length = index - previousIndex
                            // Up to 9 copies of a block follow its first occurrence, so at most 10
                            // occurrences survive. For example, [A,B] repeated 15 times keeps 20
                            // frames. Any frame that does not continue the run resets the count to
                            // 1.
                            if (repeatCount < 10) {
                                System.arraycopy(elements, index, trimmed, trimmedSize, length)
                                trimmedSize += length
                                repeatCount++
                            }
                            // Sets lastHandled to index + distance - 1, so the whole matched block
                            // is skipped whether or not it was copied. For [A,B,A,B,C], index 2
                            // matches distance 2 and the scan resumes at 4.
                            length--
                            lastHandled = length + index
                            repeated = true
                            break
                        }
                        if (elements[previousIndex + offset] != elements[index + offset]) {
                            break
                        }
                        offset++
                    }
                }
            }
            // A first sighting, a mismatch or a block that would run past the end is copied as a
            // single frame and ends any repetition run.
            if (!repeated) {
                trimmed[trimmedSize] = elements[index]
                trimmedSize++
                repeatCount = 1
                lastHandled = index
            }
            lastIndexByElement[element] = index
            index = lastHandled + 1
        }
        val result = arrayOfNulls<StackTraceElement>(trimmedSize)
        System.arraycopy(trimmed, 0, result, 0, trimmedSize)
        // When nothing was dropped, the caller gets back the very array it passed in rather than a
        // copy.
        if (trimmedSize < elements.size) {
            @Suppress("UNCHECKED_CAST")
            return result as Array<StackTraceElement>
        }
        return elements
    }

    override fun a(menu: MenuModel, allMenusAreClosing: Boolean) {}

    override fun b(listener: StateListener) {}

    override fun c() {
        throw UnsupportedOperationException()
    }

    /**
     * Inverse of n for the same c. A wrong input type fails with ClassCastException at the cast.
     */
    override fun c0(o: Any?): Any? {
        when (c) {
            10 -> {
                val json = o as JSONObject
                // Only the id is mandatory; getString throws JSONException if it is absent, while
                // the other fields become null when missing.
                val id = json.getString("device_connection_id")
                val type = JsonUtils.getIntOrNull(json, "device_connection_type")
                val mobileSubtype = JsonUtils.getIntOrNull(json, "device_connection_mobile_subtype")
                val startTime = JsonUtils.getLongOrNull(json, "device_connection_start_time")
                val endTime = JsonUtils.getLongOrNull(json, "device_connection_end_time")
                val cellTower = CellTowerParser.parse(JsonUtils.getStringOrNull(json, "device_connection_cell_tower"))
                val wifiBssid = JsonUtils.getStringOrNull(json, "device_connection_wifi_bssid")
                val roaming = JsonUtils.getBooleanOrNull(json, "device_connection_is_roaming")
                // A missing roaming flag is stored as false, so it does not stay null after a
                // round trip through n.
                val isRoaming = roaming ?: false
                val location = a_2.B(JsonUtils.getStringOrNull(json, "device_connection_location"))
                val nrState = JsonUtils.getIntOrNull(json, "device_connection_nr_state")
                val lastTaskTime = JsonUtils.getLongOrNull(json, "device_connection_last_task_time")
                return DeviceConnection(
                    id, type, mobileSubtype, startTime, endTime, cellTower, wifiBssid, isRoaming, location,
                    nrState = nrState, lastTaskTime = lastTaskTime
                )
            }
            else -> {
                val bundle: BaseBundle = o as Bundle
                val pipelineId = bundle.getLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID")
                val taskName = bundle.getString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK")
                // A missing task name becomes an empty string, so PipelineTask always gets a
                // non-null task.
                val task = taskName ?: ""
                // key_initial_delay marks a stored schedule, and n always writes it. The other
                // keys are read with Bundle getters that give 0 when a key is absent.
                val schedule = if (bundle.containsKey("key_initial_delay")) {
                    TaskSchedule(
                        initialDelay = bundle.getLong("key_initial_delay"),
                        repeatPeriod = bundle.getLong("key_repeat_period"),
                        repeatCount = bundle.getInt("key_repeat_count"),
                        lastSuccessfulExecutionTime = bundle.getLong("key_last_successful_execution_time"),
                        scheduleExecutionTime = bundle.getLong("key_schedule_execution_time"),
                        currentExecutionCount = bundle.getInt("key_current_execution_count")
                    )
                } else {
                    TaskSchedule.DEFAULT
                }
                return PipelineTask(pipelineId, task, schedule)
            }
        }
    }

    /**
     * Received bytes for one app uid, straight from TrafficStats.
     */
    override fun d(uid: Int): Long {
        return TrafficStats.getUidRxBytes(uid)
    }

    override fun e(menu: MenuModel): Boolean {
        return false
    }

    override fun f(dataInterface: DataInterface, dataDirection: DataDirection, dataUnit: DataUnit): Long {
        // The TrafficStats reading per interface, direction and unit moved to
        // datausage.TrafficStatsReader.getDataUsage, the SDK's data-usage reader.
        return TrafficStatsReader().getDataUsage(dataInterface, dataDirection, dataUnit)
    }

    override fun g(): Long {
        return TrafficStats.getTotalTxBytes()
    }

    /**
     * Builds a new SchedulingConfig on each call with three priorities: DEFAULT and HIGHEST have
     * no flags, and VERY_LOW carries the DEVICE_IDLE flag.
     */
    override fun get(): Any? {
        val clock = SupportDelegate(17)
        val configs = HashMap<EventPriority, PriorityConfig>()
        val defaultPriority = EventPriority.DEFAULT
        val defaultFlags: Set<ScheduleFlag>? = Collections.emptySet()
        if (defaultFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[defaultPriority] = PriorityConfig(30000L, 86400000L, defaultFlags)
        val highestPriority = EventPriority.HIGHEST
        val highestFlags: Set<ScheduleFlag>? = Collections.emptySet()
        if (highestFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[highestPriority] = PriorityConfig(1000L, 86400000L, highestFlags)
        val veryLowPriority = EventPriority.VERY_LOW
        if ((Collections.emptySet<ScheduleFlag>() as Set<ScheduleFlag>?) == null) {
            throw NullPointerException("Null flags")
        }
        val idleFlagArray = arrayOf(ScheduleFlag.DEVICE_IDLE)
        val idleFlags: Set<ScheduleFlag>? = Collections.unmodifiableSet(HashSet(Arrays.asList(*idleFlagArray)))
        if (idleFlags == null) {
            throw NullPointerException("Null flags")
        }
        configs[veryLowPriority] = PriorityConfig(86400000L, 86400000L, idleFlags)
        // Three priorities are put in the map, so this throws whenever EventPriority declares more
        // than three constants.
        if (configs.keys.size < EventPriority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }
        HashMap<Any, Any>()
        return SchedulingConfig(clock, configs)
    }

    override fun h(listener: StateListener) {}

    override fun i(listener: ChangeListener) {}

    override fun j() {}

    // Prefers the remote module version, otherwise the local one.
    override fun k(context: Context, moduleId: String, versions: ModuleVersions): ModuleSelection {
        // The local version is only queried when the remote one is 0. If both are 0, selection
        // keeps whatever ModuleSelection sets by default.
        val selection = ModuleSelection()
        selection.remoteVersion = versions.getRemoteVersion(context, moduleId, true)
        if (selection.remoteVersion != 0) {
            selection.selection = 1
        } else {
            selection.localVersion = versions.getLocalVersion(context, moduleId)
            if (selection.localVersion != 0) {
                selection.selection = -1
            }
        }
        return selection
    }

    override fun l(listener: ChangeListener) {}

    override fun m(): Long {
        return TrafficStats.getTotalRxBytes()
    }

    /**
     * Output type depends on c: 6 gives a TaskResult, 10 JSON, 11 and 14 maps, 12 an Int and 13
     * goes to the throughput mapper. Every other value turns a PipelineTask into a Bundle.
     */
    override fun n(o: Any?): Any? {
        when (c) {
            // The TaskResult always carries the fixed label "result" with the schedule's execution
            // time and count.
            6 -> {
                val task = o as ScheduledTask
                val id = task.id
                val schedule = task.schedule
                val executionTime = schedule.scheduleExecutionTime
                val name = task.name
                val executionCount = schedule.currentExecutionCount
                return TaskResult(id, "result", name, executionTime, executionCount)
            }
            // Mirrors c0's JSON branch. Null fields are left out, so c0's getXOrNull calls read
            // them back as null.
            10 -> {
                val connection = o as DeviceConnection
                val json = JSONObject()
                json.put("device_connection_id", connection.id)
                JsonUtils.putIfNotNull(json, "device_connection_start_time", connection.startTime)
                JsonUtils.putIfNotNull(json, "device_connection_end_time", connection.endTime)
                JsonUtils.putIfNotNull(json, "device_connection_type", connection.type)
                JsonUtils.putIfNotNull(json, "device_connection_mobile_subtype", connection.mobileSubtype)
                JsonUtils.putIfNotNull(json, "device_connection_wifi_bssid", connection.wifiBssid)
                val cellTower: CellTower? = connection.cellTower
                // The cell tower and location are stored as nested JSON strings, which c0 parses
                // back with CellTowerParser.parse and a_2.B.
                JsonUtils.putIfNotNull(json, "device_connection_cell_tower", cellTower?.toJsonString())
                JsonUtils.putIfNotNull(json, "device_connection_is_roaming", connection.isRoaming)
                val location: LocationData? = connection.location
                JsonUtils.putIfNotNull(json, "device_connection_location", location?.toJsonString())
                JsonUtils.putIfNotNull(json, "device_connection_nr_state", connection.nrState)
                JsonUtils.putIfNotNull(json, "device_connection_last_task_time", connection.lastTaskTime)
                return json
            }
            // Each latency becomes one JSON element, and the whole array is stored as a single
            // string under HTTP_HEAD_LATENCY.
            11 -> {
                val result = o as HttpHeadLatencyResult
                val map = HashMap<String, Any?>()
                val array = JSONArray()
                val iterator = result.latencies.iterator()
                while (iterator.hasNext()) {
                    array.put((iterator.next() as LatencyResult).toJson())
                }
                MapUtils.putIfNotNull(map, "HTTP_HEAD_LATENCY", array.toString())
                return map
            }
            // Maps true to 0 and false to -1.
            12 -> return if (o as Boolean) 0 else -1
            13 -> return tasks.ThroughputServerResponseResultMapper().map(o)
            // Most upload fields are put even when null. Time, file sizes, times, events and the
            // buffer arrays are only added when non-null.
            14 -> {
                val result = o as UploadSpeedResult
                val map = HashMap<String, Any?>()
                map["SP_UL_TTS"] = result.tts
                map["SP_UL_SPEED"] = result.speed
                map["SP_UL_SPEED_TRIMMED"] = result.speedTrimmed
                map["SP_UL_SIZE"] = result.size
                MapUtils.putIfNotNull(map, "SP_UL_TIME", result.time)
                MapUtils.putIfNotNull(map, "SP_UL_FILESIZES", result.fileSizes)
                MapUtils.putIfNotNull(map, "SP_UL_TIMES", result.times)
                map["SP_UL_IP"] = result.ip
                map["SP_UL_HOST"] = result.host
                map["SP_UL_THREADS"] = result.threads
                map["SP_UL_CDN"] = result.cdn
                map["SP_UL_UNRELIABLE"] = result.unreliable
                MapUtils.putIfNotNull(map, "SP_UL_EVENTS", result.events)
                map["SP_UL_MONITOR_TYPE"] = result.monitorType
                map["SP_UL_SPEED_BUFF"] = result.speedBuff
                map["SP_UL_SPEED_TRIMMED_BUFF"] = result.speedTrimmedBuff
                MapUtils.putIfNotNull(map, "SP_UL_SPEED_BUFFER_SIZES", result.speedBufferSizes)
                MapUtils.putIfNotNull(map, "SP_UL_SPEED_BUFFER_TIMES", result.speedBufferTimes)
                return map
            }
            else -> {
                // Writes every key that c0's Bundle branch reads, including key_initial_delay, so
                // a round trip restores the stored schedule instead of TaskSchedule.DEFAULT.
                val task = o as PipelineTask
                val bundle: BaseBundle = Bundle()
                bundle.putLong("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_ID", task.id)
                bundle.putString("com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_TASK", task.task)
                val schedule = task.schedule
                bundle.putLong("key_initial_delay", schedule.initialDelay)
                bundle.putLong("key_repeat_period", schedule.repeatPeriod)
                bundle.putLong("key_last_successful_execution_time", schedule.lastSuccessfulExecutionTime)
                bundle.putInt("key_repeat_count", schedule.repeatCount)
                bundle.putLong("key_schedule_execution_time", schedule.scheduleExecutionTime)
                bundle.putInt("key_current_execution_count", schedule.currentExecutionCount)
                return bundle
            }
        }
    }

    override fun o(listener: UpdateListener) {}

    override fun p(uid: Int): Long {
        return TrafficStats.getUidTxBytes(uid)
    }

    override fun q() {}

    override fun r(request: Request): Any? {
        return null
    }

    /**
     * Total bytes in both directions for one uid: the received count plus the sent count.
     */
    override fun s(uid: Int): Long {
        val uidRxBytes = TrafficStats.getUidRxBytes(uid)
        return TrafficStats.getUidTxBytes(uid) + uidRxBytes
    }

    override fun t(listener: UpdateListener) {}

    /**
     * Moves the indicator drawable horizontally between the start and end tab bounds. Left and
     * right are each passed through Interpolation.lerp with the same fraction, while the
     * drawable's current top and bottom are kept. A null view contributes an empty RectF.
     */
    fun x(layout: TabLayout, startView: View?, endView: View?, fraction: Float, drawable: Drawable) {
        val startRect = u(layout, startView)
        val endRect = u(layout, endView)
        drawable.setBounds(
            Interpolation.lerp(fraction, startRect.left.toInt(), endRect.left.toInt()), drawable.bounds.top,
            Interpolation.lerp(fraction, startRect.right.toInt(), endRect.right.toInt()), drawable.bounds.bottom
        )
    }

    companion object {
        /**
         * Shared instance with c equal to 29, so its c0 and n use the Bundle and PipelineTask
         * branches.
         */
        @JvmField
        val r = i_2(29)

        // Bounds of the tab's content when the indicator is not full width, otherwise of the whole view.
        @JvmStatic
        fun u(layout: TabLayout, view: View?): RectF {
            if (view == null) {
                return RectF()
            }
            if (!layout.isTabIndicatorFullWidth && view is TabItemView) {
                val contentWidth = view.getContentWidth()
                val contentHeight = view.getContentHeight()
                // The indicator is never narrower than 24 dp. For example, a view spanning 100 to
                // 300 has centerX 200; content 40 px wide gives halfWidth 20, so the rect spans
                // 180 to 220 horizontally.
                val minWidth = DisplayUtils.dpToPx(view.context, 24).toInt()
                val indicatorWidth = if (contentWidth < minWidth) minWidth else contentWidth
                val left = view.left
                val centerX = (view.right + left) / 2
                val top = view.top
                val centerY = (view.bottom + top) / 2
                val halfWidth = indicatorWidth / 2
                val contentTop = centerY - contentHeight / 2
                val contentBottom = centerX / 2 + centerY
                return RectF(
                    (centerX - halfWidth).toFloat(), contentTop.toFloat(),
                    (halfWidth + centerX).toFloat(), contentBottom.toFloat()
                )
            }
            return RectF(view.left.toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat())
        }

        // Rounds a positive byte count to the nearest multiple of 100 MiB.
        @JvmStatic
        fun v(bytes: Long?): Long? {
            var rounded: Long? = null
            // Null, zero and negative counts give null. For example, 150 MiB becomes (157286400 +
            // 52428800) / 104857600 = 2, so the result is 200 MiB; exactly 50 MiB rounds up to 100
            // MiB, and anything under 50 MiB rounds to 0.
            if (bytes != null && bytes > 0L) {
                val value: Long = try {
                    (bytes + 52428800L) / 104857600L * 104857600L
                } catch (e: Exception) {
                    bytes
                }
                rounded = value
            }
            return rounded
        }

        // Whether the new connection differs from the previous one in the fields relevant to its type.
        @JvmStatic
        fun w(previous: DeviceConnection?, newConnection: DeviceConnection, compareNrState: Boolean): Boolean {
            Objects.toString(previous)
            newConnection.toString()
            // No previous connection always counts as a change, as does any type change, including
            // null to non-null.
            if (previous == null) {
                return true
            }
            val previousType = previous.type
            val newType = newConnection.type
            if (previousType != newType) {
                return true
            }
            // Type 1 compares only the Wi-Fi BSSID, while type 0 compares the mobile details
            // below. A null type or any other type reports no change once the types match.
            if (newType == null || newType != 0) {
                if (newType != null && newType == 1 && previous.wifiBssid != newConnection.wifiBssid) {
                    return true
                }
            } else {
                if (previous.isRoaming != newConnection.isRoaming) {
                    return true
                }
                if (previous.mobileSubtype != newConnection.mobileSubtype) {
                    return true
                }
                // NR state only counts when the caller asks for it, so a connection whose only
                // difference is NR state is unchanged when compareNrState is false.
                if (compareNrState && previous.nrState != newConnection.nrState) {
                    return true
                }
                if (previous.cellTower != newConnection.cellTower) {
                    return true
                }
                if (previous.carrierInfo != newConnection.carrierInfo) {
                    return true
                }
                if (previous.networkDetails != newConnection.networkDetails) {
                    return true
                }
            }
            return false
        }
    }
}
