/*
 * Combines many unrelated roles in one class: each constructor records an integer role in type and
 * puts that role's collaborators in the untyped slots primary, secondary and tertiary, and each
 * method casts the slots to what its role's constructor stored. The roles include HTTPS GET and
 * chunked POST with retries, JSON parsing of backend, task and throughput configuration,
 * re-registering telephony and network listeners, polling location settings and notifying
 * observers, subtitle cue lookup by time, emoji matching with cached glyph checks, extractor
 * selection by sniffing a stream, a peeking line iterator, view-model lookup in a keyed store, and
 * builders that check required fields. Several roles keep state in the slots between calls, such
 * as the peeked line, the chosen extractor, the cached SDK config and the last location settings.
 * Calling a method on an instance built for another role fails at the first cast.
 */
package app.database

import android.animation.ValueAnimator
import android.content.ClipDescription
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.view.KeyEvent
import android.view.View

import androidx.emoji2.text.k_2
import androidx.emoji2.text.l_2
import androidx.emoji2.text.o_2
import androidx.emoji2.text.r_2
import androidx.emoji2.text.s_2
import androidx.lifecycle.M_2
import androidx.lifecycle.P_2
import androidx.lifecycle.S_2
import androidx.lifecycle.T_2
import androidx.lifecycle.V_2
import androidx.lifecycle.W_2

import animation.StateAnimatorTuple
import apicall.TaskApiCallBuilder
import audio.AudioOutput
import audio.SampleFormat
import audio.SampleProcessor
import audio.SilenceSkippingProcessor
import audio.SonicProcessor
import audio.StreamEventCallback
import back.Api33BackCallback
import back.Api34BackCallback
import back.BackHandler
import clock.IndexedClock

import com.google.android.gms.internal.measurement.O1_2
import com.google.android.gms.location.LocationRequest
import com.raltatia.sdk.common.measurements.base.NrStateRegexMatcher
import com.raltatia.sdk.common.measurements.base.ServiceStateParcelMapper

import common.ExtractorSink
import common.SecretsHolder
import common.StreamParseException
import components.IndexedFactory
import concurrent.TaskAwaiter
import config.BackendConfig
import config.LocationSettings
import config.MeasurementConfig
import config.SdkConfig
import config.SecretConfig
import app.evrovia.TaskConfig
import app.evrovia.TaskItemConfig
import app.evrovia.ThroughputTestConfig
import connection.DeviceConnectionRepository
import core.DebugLog
import core.DeviceSdk
import device.DeviceConnectionRepositoryImpl
import device.LocationSettingsObserver
import disklog.MlvisDiskLogger
import emoji.MatchCallback
import encoders.EncodingException
import encoders.ObjectEncoder
import encoding.ProtobufWriter
import events.Priority
import extractor.ContainerExtractor
import extractor.ExtractorRegistry
import extractor.StreamInput
import extras.EmptyExtras
import extras.Extras
import extras.MutableExtras
import factory.Factory
import factory.InstanceFactory
import fallback.FallbackEncoder
import graphics.GlyphChecker
import http.HttpResponse
import input.ContentInfoImpl
import installations.TokenResponseCode
import installations.TokenResult
import io.sentry.b1_2
import ip.DeviceIpResolver
import jobs.JobInfoScheduler
import jobs.SchedulerConfig
import jobs.Uploader
import jobs.WorkInitializer
import koin.KoinContext
import listeners.AnimatorCallback
import locationapi.PriorityValidator
import locationapi.SettingsRequest
import locationapi.SettingsResponse
import mapping.JsonConfigMapper
import mapping.TaskItemConfigMapper
import network.HttpErrorResult
import network.UploadError
import network.UploadListener
import network.UploadResponse
import network.UploadStatus
import payload.LogBatch
import persistence.EventStore
import playservices.PlayServicesLocationDataSource
import provider.InstanceProvider
import recipes.RecipeEvaluator
import remote.SettingsRemoteCall
import reporting.CrashReporter
import requests.RequestResult
import schedule.RollingWindowScheduleMechanism
import schedule.Schedule
import schedule.ScheduleMechanism
import schedule.ScheduleType
import schedule.WindowScheduleMechanism
import scheduling.Scheduler
import sorting.IndexedComparator
import support.UploaderProvider
import tables.ScheduledTasksTable
import taskdata.TaskDataSource
import taskmapping.TaskMapper
import telephony.TelephonyPhoneStateRepository
import telephony.UnregisterListenerTask
import text.SubtitleCue
import text.SubtitleEvents
import transport.TransportContext
import transport.TransportRuntime
import upstream.ByteReader
import app.config.DataUsageLimits
import util.MediaChecks
import util.MediaUtil
import webvtt.CueInfo

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.EOFException
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLEncoder
import java.net.UnknownHostException
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.util.ArrayDeque
import java.util.Arrays
import java.util.Collections
import java.util.NoSuchElementException
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase_Impl

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements Factory, SubtitleEvents and ContentInfoImpl at once; which interface methods give
 * meaningful results depends on the slots the chosen constructor filled. For example, the subtitle
 * methods need the LongArrays set up by the CueInfo-list constructor.
 */
class MultiTypeFactory : Factory, SubtitleEvents, ContentInfoImpl {
    // Selects which of the combined roles this instance plays.
    var type: Int

    /**
     * The three slots are untyped, and each method casts them to the types its matching
     * constructor stored. A mismatched role therefore surfaces as a cast failure, or a null
     * failure for an empty slot, at the first access.
     */
    var primary: Any? = null
    var secondary: Any? = null
    var tertiary: Any? = null


    /**
     * Sets only the role and leaves all three slots null, to be filled later, for example through
     * setBackendName.
     */
    constructor(type: Int, flag: Boolean) {
        this.type = type
    }

    /**
     * Generic form that stores the three collaborators as given under any role number. The caller
     * must match the order that role's methods read; for role 14, get() expects a CrashReporter,
     * an UploaderProvider and a SecretsHolder.
     */
    constructor(first: Any?, second: Any?, third: Any?, type: Int) {
        this.type = type
        this.primary = first
        this.secondary = second
        this.tertiary = third
    }

    /**
     * Role 10 stores the three mechanisms in the slot order that getScheduleMechanism reads for
     * ROLLING_WINDOW, FIXED_WINDOW and EVENT_BASED.
     */
    constructor(
        rollingWindowScheduleMechanism: RollingWindowScheduleMechanism,
        fixedWindowScheduleMechanism: WindowScheduleMechanism,
        eventBasedScheduleMechanism: WindowScheduleMechanism
    ) {
        this.type = 10
        this.primary = rollingWindowScheduleMechanism
        this.secondary = fixedWindowScheduleMechanism
        this.tertiary = eventBasedScheduleMechanism
    }

    constructor(dataSource: TaskDataSource, taskMapper: TaskMapper, scheduledTasksTable: ScheduledTasksTable) {
        this.type = 21
        this.primary = dataSource
        this.secondary = taskMapper
        this.tertiary = scheduledTasksTable
    }

    constructor(
        nrStateRegexMatcher: NrStateRegexMatcher,
        deviceSdk: DeviceSdk,
        serviceStateParcelMapper: ServiceStateParcelMapper
    ) {
        this.type = 7
        this.primary = nrStateRegexMatcher
        this.secondary = deviceSdk
        this.tertiary = serviceStateParcelMapper
    }

    constructor(sharedJobDataRepository: CrashReporter, recipeEvaluator: RecipeEvaluator, configRepository: b1_2) {
        this.type = 5
        this.primary = sharedJobDataRepository
        this.secondary = recipeEvaluator
        this.tertiary = configRepository
    }

    /**
     * Role 9 swaps the argument order. Primary holds the key-value repository that getSdkSecret
     * reads, and secondary the SecretsHolder that getCachedSdkConfig uses. Tertiary starts null
     * and later holds the cached SecretConfig.
     */
    constructor(secrets: SecretsHolder, keyValueRepository: io.sentry.internal.debugmeta.c_2) : super() {
        this.type = 9
        this.primary = keyValueRepository
        this.secondary = secrets
    }

    /**
     * Role 11 for applyConfiguration. Secondary's values must all be TelephonyPhoneStateRepository
     * instances, and primary must be a DeviceConnectionRepositoryImpl, because applyConfiguration
     * casts to both.
     */
    constructor(
        deviceConnectionRepository: DeviceConnectionRepository,
        telephonyPhoneStateRepositories: LinkedHashMap<*, *>,
        mlvisDiskLogger: MlvisDiskLogger
    ) {
        this.type = 11
        this.primary = deviceConnectionRepository
        this.secondary = telephonyPhoneStateRepositories
        this.tertiary = mlvisDiskLogger
    }

    /**
     * Role 4 for parseTransferConfig: secondary maps the download configurations and tertiary the
     * upload configurations.
     */
    constructor(
        crashReporter: CrashReporter,
        throughputDownloadTestConfigMapper: JsonConfigMapper,
        throughputUploadTestConfigMapper: JsonConfigMapper
    ) {
        this.type = 4
        this.primary = crashReporter
        this.secondary = throughputDownloadTestConfigMapper
        this.tertiary = throughputUploadTestConfigMapper
    }

    /**
     * Role 3 for parseBackendConfig. Primary maps each task, and the mapper held in field c of
     * secondary maps the cross-task delays.
     */
    constructor(taskItemConfigMapper: TaskItemConfigMapper, taskConfigMapper: O1_2, crashReporter: CrashReporter) {
        this.type = 3
        this.primary = taskItemConfigMapper
        this.secondary = taskConfigMapper
        this.tertiary = crashReporter
    }

    constructor(
        configRepository: b1_2,
        deviceIpResolver: DeviceIpResolver,
        keyValueRepository: io.sentry.internal.debugmeta.c_2
    ) {
        this.type = 27
        this.primary = configRepository
        this.secondary = deviceIpResolver
        this.tertiary = keyValueRepository
    }

    /**
     * Role 23 for uploadWithRetry. Primary is called around every upload attempt. Tertiary, the
     * UploadListener, stays null here, and uploads then run without progress or result callbacks.
     */
    constructor(trafficStatTagger: O1_2, crashReporter: CrashReporter) {
        this.type = 23
        this.primary = trafficStatTagger
        this.secondary = crashReporter
    }

    /**
     * Role 0 builds the insert adapter and the clear-all statement over the same database instance
     * that it keeps in primary.
     */
    constructor(database: SpeedTestDatabase_Impl) {
        this.type = 0
        this.primary = database
        this.secondary = EntityInsertAdapter(database, 0)
        EntityUpdateAdapter(database, 0)
        this.tertiary = ClearAllStatement(database, 0)
    }

    /**
     * Role 6 keeps the Koin context next to an empty ConcurrentHashMap in secondary and an empty
     * HashMap in tertiary.
     */
    constructor(koin: KoinContext) {
        this.type = 6
        this.primary = koin
        this.secondary = ConcurrentHashMap<Any, Any>()
        this.tertiary = HashMap<Any, Any>()
    }

    /**
     * Role 26 starts from all-false LocationSettings, which refreshLocationSettings compares
     * against, and an empty observer list. Every other role gets the animator list and the single
     * AnimatorCallback that addStateAnimator attaches to each animator.
     */
    constructor(type: Int) {
        this.type = type
        when (type) {
            26 -> {
                this.secondary = LocationSettings(false, false, false)
                this.tertiary = ArrayList<Any>()
            }

            else -> {
                this.primary = ArrayList<Any>()
                this.secondary = null
                this.tertiary = AnimatorCallback(this, 5)
            }
        }
    }

    /**
     * Role 1 for fetchResponse. The query parameters are later appended by buildQueryUrl. Tertiary
     * starts as an empty header map whose entries become request properties.
     */
    constructor(url: String, queryParams: HashMap<*, *>) {
        this.type = 1
        this.primary = url
        this.secondary = queryParams
        this.tertiary = HashMap<String, String>()
    }

    /**
     * Role 29 for getOrCreateViewModel: a store, a factory, and default extras that are copied
     * into every creation request.
     */
    constructor(store: W_2, factory: V_2, defaultCreationExtras: Extras) {
        this.type = 29
        this.primary = store
        this.secondary = factory
        this.tertiary = defaultCreationExtras
    }

    /**
     * Role 18 stores each cue's start and end at indexes 2i and 2i+1 of secondary, in list order,
     * and keeps a sorted copy of all those times in tertiary. The list copy is unmodifiable, so
     * cue indexes stay aligned with the time pairs. For cues (0,5) and (2,3), secondary is
     * [0,5,2,3] and tertiary is [0,2,3,5].
     */
    constructor(list: ArrayList<*>) {
        this.type = 18
        this.primary = Collections.unmodifiableList(ArrayList<Any?>(list))
        this.secondary = LongArray(list.size * 2)
        for (i in 0 until list.size) {
            val cueInfo = list[i] as CueInfo
            val index = i * 2
            val times = this.secondary as LongArray
            times[index] = cueInfo.startTimeUs
            times[index + 1] = cueInfo.endTimeUs
        }
        val times = this.secondary as LongArray
        val copyOf = Arrays.copyOf(times, times.size)
        this.tertiary = copyOf
        Arrays.sort(copyOf)
    }

    /**
     * Role 17 chooses primary by platform level: the API 34 callback on 34 and up, the API 33
     * variant on exactly 33, and null below 33. Code that reads primary must handle null.
     */
    constructor(backHandler: BackHandler, view: View) {
        this.type = 17
        val sdkInt = Build.VERSION.SDK_INT
        this.primary = if (sdkInt >= 34) {
            Api34BackCallback()
        } else if (sdkInt >= 33) {
            Api33BackCallback()
        } else {
            null
        }
        this.secondary = backHandler
        this.tertiary = view
    }

    /**
     * Uses EmptyExtras.INSTANCE as the default creation extras for role 29.
     */
    constructor(store: W_2, factory: V_2) : this(
        store,
        factory,
        EmptyExtras.INSTANCE
    ) {
        this.type = 29
    }

    /**
     * Role 2 for selectExtractor. Secondary, the chosen extractor, and tertiary, the current
     * input, both start null.
     */
    constructor(extractorRegistry: ExtractorRegistry) {
        this.type = 2
        this.primary = extractorRegistry
    }

    constructor(runnable: Runnable) {
        this.type = 16
        this.secondary = CopyOnWriteArrayList<Any>()
        this.tertiary = HashMap<Any, Any>()
        this.primary = runnable
    }

    /**
     * Role 24 appends a silence-skipping stage and a Sonic stage after the caller's processors.
     * Sonic starts at speed and pitch 1.0, with unset formats, empty buffers and a pending output
     * rate of -1. With two caller processors the chain is [p0, p1, silenceSkipping, sonic], and
     * secondary and tertiary keep direct references to the two added stages.
     */
    constructor(processors: Array<SampleProcessor>) {
        this.type = 24
        val silenceSkipping = SilenceSkippingProcessor()
        val sonic = SonicProcessor()
        sonic.speed = 1.0f
        sonic.pitch = 1.0f
        val notSet = SampleFormat.NOT_SET
        sonic.pendingInputFormat = notSet
        sonic.pendingOutputFormat = notSet
        sonic.inputFormat = notSet
        sonic.outputFormat = notSet
        val emptyBuffer = SampleProcessor.EMPTY_BUFFER
        sonic.buffer = emptyBuffer
        sonic.shortBuffer = emptyBuffer.asShortBuffer()
        sonic.outputBuffer = emptyBuffer
        sonic.pendingOutputSampleRate = -1
        val allProcessors = arrayOfNulls<SampleProcessor>(processors.size + 2)
        this.primary = allProcessors
        System.arraycopy(processors, 0, allProcessors, 0, processors.size)
        this.secondary = silenceSkipping
        this.tertiary = sonic
        allProcessors[processors.size] = silenceSkipping
        allProcessors[processors.size + 1] = sonic
    }

    /**
     * Role 28 runs each code-point array in emojiSet through iterateEmojiMatches during
     * construction. Each run allows at most one match and sets replaceAll to true, so no glyph
     * checks are made; the returned value is discarded.
     */
    constructor(
        metadataHolder: SecretsHolder,
        spanFactory: IndexedFactory,
        glyphChecker: androidx.emoji2.text.c_2,
        emojiSet: Set<IntArray>
    ) {
        this.type = 28
        this.primary = spanFactory
        this.secondary = metadataHolder
        this.tertiary = glyphChecker
        if (!emojiSet.isEmpty()) {
            for (codePoints in emojiSet) {
                // String(IntArray, offset, count) builds the string from code points, so a
                // supplementary code point becomes a surrogate pair of two chars.
                val str = String(codePoints, 0, codePoints.size)
                val callback = MatchCallback(str, 4, false)
                iterateEmojiMatches(str, 0, str.length, 1, true, callback)
            }
        }
    }

    /**
     * Role 8 for hasNext and next. Queued lines in secondary are served before the reader, and
     * tertiary holds the peeked line.
     */
    constructor(pendingLines: ArrayDeque<*>, reader: BufferedReader) : super() {
        this.type = 8
        this.secondary = pendingLines
        this.primary = reader
    }

    /**
     * Role 25 binds the Handler to the calling thread's Looper; the !! throws when that thread has
     * no Looper, so construction must happen on a Looper thread. StreamEventCallback receives this
     * instance.
     */
    constructor(audioOutput: AudioOutput) {
        this.type = 25
        this.tertiary = audioOutput
        this.primary = Handler(Looper.myLooper()!!)
        this.secondary = StreamEventCallback(this)
    }

    companion object {
        /**
         * Encodes each value with URLEncoder in UTF-8 and joins key=value pairs with & in the
         * map's iteration order. Keys are not encoded, and a null value gives key=. An empty map
         * returns the URL unchanged. For example, /p with {a: "x y"} gives /p?a=x+y. If the URL
         * already contains ?, the query goes through a_2.j with a leading &, unless the URL
         * already ends in &.
         */
        @JvmStatic
        @Throws(UnsupportedEncodingException::class)
        fun buildQueryUrl(url: String, params: HashMap<String, String?>): String {
            val sb = StringBuilder()
            val iterator = params.entries.iterator()
            // Only the first pair is written without a leading &, so no separator appears before
            // the first pair or after the last.
            if (iterator.hasNext()) {
                val entry = iterator.next()
                val key: String = entry.key
                val value = entry.value
                sb.append(key).append("=")
                    .append(if (value != null) URLEncoder.encode(value, "UTF-8") else "")
            }
            while (iterator.hasNext()) {
                val nextEntry = iterator.next()
                val nextKey: String = nextEntry.key
                val nextValue = nextEntry.value
                sb.append("&").append(nextKey).append("=")
                    .append(if (nextValue != null) URLEncoder.encode(nextValue, "UTF-8") else "")
            }
            val queryString = sb.toString()
            if (queryString.isEmpty()) {
                return url
            }
            if (url.contains("?")) {
                val suffix = if (!url.endsWith("&")) "&$queryString" else queryString
                return kotlin.collections.unsigned.a_2.j(url, suffix)
            }
            return "$url?$queryString"
        }

        /**
         * Deletes a whole s_2 span in one key press when the cursor touches it. It only acts when
         * no modifier keys are held and the selection is collapsed. With up true, a span qualifies
         * if it starts at the cursor or strictly contains it; with up false, if it ends at the
         * cursor or strictly contains it. For example, span 3..7 with the cursor at 7 is deleted
         * when up is false but skipped when up is true. Only the first qualifying span is deleted,
         * and the method then returns true.
         */
        @JvmStatic
        fun deleteSpanAtCursor(
            text: Editable,
            event: KeyEvent,
            up: Boolean
        ): Boolean {
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                return false
            }
            val selectionStart = Selection.getSelectionStart(text)
            val selectionEnd = Selection.getSelectionEnd(text)
            // A value of -1 means the text has no selection; a non-empty selection also returns
            // false.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }
            val spans = text.getSpans(selectionStart, selectionEnd, s_2::class.java)
            if (spans != null) {
                if (spans.size == 0) {
                    return false
                }
                for (span in spans) {
                    val spanStart = text.getSpanStart(span)
                    val spanEnd = text.getSpanEnd(span)
                    if (if (up) {
                            spanStart != selectionStart
                        } else {
                            spanEnd != selectionStart
                        }
                    ) {
                        if (selectionStart <= spanStart || selectionStart >= spanEnd) {
                            continue
                        }
                    }
                    text.delete(spanStart, spanEnd)
                    return true
                }
            }
            return false
        }

        /**
         * The cast throws ClassCastException when the URL's connection is not an
         * HttpsURLConnection, such as for a plain http URL. The connection is returned before
         * connect() is called.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun openHttpsConnection(url: String): HttpsURLConnection {
            val openConnection = URL(url).openConnection()
            return openConnection as HttpsURLConnection
        }
    }

    /**
     * Role 4 parses downloads and uploads independently. A missing key makes getJSONArray throw,
     * which is swallowed and keeps the fallback list. An empty array also keeps the fallback list.
     * A parsed list that comes back empty is filled with the fallback entries. A null object
     * returns the fallback config itself.
     */
    fun parseTransferConfig(object_: JSONObject?, fallbackConfig: ThroughputTestConfig): ThroughputTestConfig {
        if (object_ == null) {
            return fallbackConfig
        }
        val fallbackDownloads = fallbackConfig.downloadConfigurations
        var downloads = fallbackDownloads
        try {
            val jSONArray = object_.getJSONArray("download_configurations")
            val parsedDownloads =
                if (jSONArray != null && jSONArray.length() != 0) (this.secondary as JsonConfigMapper).mapThroughputConfigs(
                    jSONArray
                ) else fallbackDownloads
            if (parsedDownloads.isEmpty()) {
                parsedDownloads.addAll(fallbackDownloads)
            }
            downloads = parsedDownloads
        } catch (e: Exception) {
        }
        val fallbackUploads = fallbackConfig.uploadConfigurations
        var uploads = fallbackUploads
        try {
            val jSONArray2 = object_.getJSONArray("upload_configurations")
            val parsedUploads =
                if (jSONArray2 != null && jSONArray2.length() != 0) (this.tertiary as JsonConfigMapper).mapThroughputConfigs(
                    jSONArray2
                ) else fallbackUploads
            if (parsedUploads.isEmpty()) {
                parsedUploads.addAll(fallbackUploads)
            }
            uploads = parsedUploads
        } catch (e: Exception) {
        }
        return ThroughputTestConfig(downloads, uploads)
    }

    /**
     * Returns the line that hasNext peeked and clears it, so the next hasNext reads a fresh line.
     * Calling next first works because it reads through hasNext. Throws NoSuchElementException
     * once the queue and the reader are both exhausted.
     */
    @Throws(IOException::class)
    operator fun next(): String {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        val current = this.tertiary as String
        this.tertiary = null
        return current
    }

    /**
     * Walks code points from start to end through nodes reached from secondary's root, advancing
     * stateMachine while a child matches. A completed match (action 3) goes to callback.i over
     * matchStart until index, unless replaceAll is false and hasGlyph finds a glyph for it. A dead
     * end (action 1) restarts one code point after the match start. Scanning stops after
     * maxEmojiCount reported matches or when callback.i returns false, and the method returns
     * callback.e().
     */
    fun iterateEmojiMatches(
        charSequence: CharSequence,
        start: Int,
        end: Int,
        maxEmojiCount: Int,
        replaceAll: Boolean,
        callback: k_2
    ): Any {
        val stateMachine = l_2((this.secondary as SecretsHolder).rootNode as o_2)
        var index = start
        var codePoint = Character.codePointAt(charSequence, index)
        var keepGoing = true
        var emojiCount = 0
        // Each pass of the outer loop starts a new candidate at the current index; continue@loop0
        // is what resets matchStart.
        loop0@ while (true) {
            val matchStart = index
            // The inner loop ends at the end of the range, after maxEmojiCount reports, or once
            // the callback has returned false.
            while (index < end && emojiCount < maxEmojiCount && keepGoing) {
                val children = stateMachine.c.a
                val node: o_2? = if (children == null) null else children.get(codePoint) as o_2?
                val action: Int
                // While field a is not 2, no match is open. A matching child opens one with depth
                // f = 1; any other code point is a dead end.
                if (stateMachine.a != 2) {
                    if (node == null) {
                        stateMachine.a()
                        action = 1
                    } else {
                        stateMachine.a = 2
                        stateMachine.c = node
                        stateMachine.f = 1
                        action = 2
                    }
                } else if (node != null) {
                    stateMachine.c = node
                    stateMachine.f++
                    action = 2
                } else if (codePoint == 65038) {
                    stateMachine.a()
                    action = 1
                } else if (codePoint != 65039) {
                    val currentNode = stateMachine.c
                    if (currentNode.b != null) {
                        if (stateMachine.f == 1) {
                            if (!stateMachine.b()) {
                                stateMachine.a()
                                action = 1
                            } else {
                                stateMachine.d = stateMachine.c
                                stateMachine.a()
                                action = 3
                            }
                        } else {
                            stateMachine.d = currentNode
                            stateMachine.a()
                            action = 3
                        }
                    } else {
                        stateMachine.a()
                        action = 1
                    }
                } else {
                    action = 2
                }
                // The code point just examined is kept in e for the next step.
                stateMachine.e = codePoint
                if (action != 1) {
                    if (action != 2) {
                        if (action != 3) {
                            continue
                        }
                        // After a completed match the index is not advanced, so the code point
                        // that ended the match is examined again as the start of the next
                        // candidate.
                        if (!replaceAll && hasGlyph(
                                charSequence,
                                matchStart,
                                index,
                                stateMachine.d.b
                            )
                        ) {
                            continue@loop0
                        }
                        keepGoing = callback.i(charSequence, matchStart, index, stateMachine.d.b)
                        ++emojiCount
                        continue@loop0
                    }
                    // Action 2 consumes the code point and reads the next one only while still
                    // inside the range, so codePointAt is never called at end.
                    index = Character.charCount(codePoint) + index
                    if (index < end) {
                        codePoint = Character.codePointAt(charSequence, index)
                    }
                    continue
                }
                // Action 1 backtracks to one code point past matchStart. For example, if
                // matchStart is 0 and the text starts with a surrogate pair, scanning resumes at
                // index 2, however far the failed attempt got.
                index = Character.charCount(Character.codePointAt(charSequence, matchStart)) + matchStart
                if (index < end) {
                    codePoint = Character.codePointAt(charSequence, index)
                }
                continue@loop0
            }
            // A match still open when the range ends is reported if it would count as complete:
            // the node has a non-null b, and the depth is above 1 or b() is true. The same limit,
            // keepGoing and glyph conditions as inside the loop also apply, and the callback's
            // result here is not kept.
            if (stateMachine.a == 2 && stateMachine.c.b != null && (stateMachine.f > 1 || stateMachine.b()) &&
                emojiCount < maxEmojiCount && keepGoing &&
                (replaceAll || !hasGlyph(charSequence, matchStart, index, stateMachine.c.b))
            ) {
                callback.i(charSequence, matchStart, index, stateMachine.c.b)
            }
            return callback.e()
        }
    }

    /**
     * Builder setter for buildTransportContext: stores the name in primary and rejects null with
     * NullPointerException.
     */
    fun setBackendName(str: String?) {
        if (str != null) {
            this.primary = str
            return
        }
        throw NullPointerException("Null backendName")
    }

    /**
     * Role 11 first removes every phone-state, network, capabilities, service-state and
     * display-info listener. It adds the connection repository's listeners back only when
     * phoneStateListenersEnabled is set, so repeated calls do not register twice. It then adds or
     * removes the disk logger in DebugLog.loggers according to diskLoggingEnabled.
     */
    fun applyConfiguration(config: SdkConfig) {
        config.toString()
        DebugLog.trace()
        val listenersEnabled = config.settings.telephony.phoneStateListenersEnabled
        val values = (this.secondary as LinkedHashMap<*, *>).values
        // Repositories without a registered phone state listener are skipped. For the others, the
        // unregister task is handed to the repository's own listenerExecutor, then resetListener
        // is called.
        for (value in values) {
            val repository = value as TelephonyPhoneStateRepository
            if (repository.phoneStateListener != null) {
                val task = UnregisterListenerTask(false, repository)
                repository.listenerExecutor.execute(task)
                repository.resetListener()
            }
        }

        val connectionRepository = this.primary as DeviceConnectionRepositoryImpl
        val networkCallbacks = connectionRepository.networkCallbacks
        networkCallbacks.removeNetworkCallback(connectionRepository)
        networkCallbacks.removeCapabilitiesCallback(connectionRepository)
        val telephonyRepository = connectionRepository.telephonyRepository
        if (telephonyRepository != null) {
            synchronized(telephonyRepository.serviceStateListeners) {
                telephonyRepository.serviceStateListeners.remove(connectionRepository)
            }
        }
        connectionRepository.telephonyRepository?.removeDisplayInfoListener(connectionRepository)
        connectionRepository.listenersRegistered = false
        if (listenersEnabled) {
            // Service state is gated by the repository's own current SdkConfig, not by the config
            // passed in. When it is enabled, a null service state sets serviceStateInfo to null.
            val currentConfig = connectionRepository.configRepository.currentConfig as SdkConfig
            if (currentConfig.settings.telephony.serviceStateEnabled) {
                val serviceState = connectionRepository.telephonyRepository?.serviceState
                connectionRepository.serviceStateInfo =
                    if (serviceState == null) null else connectionRepository.serviceStateMapper.map(serviceState)
            }
            // The connection state is refreshed before the callbacks are added back, and
            // listenersRegistered is set only after all of them are in place.
            connectionRepository.updateConnectionState()
            val callbacks = connectionRepository.networkCallbacks
            callbacks.addNetworkCallback(connectionRepository)
            callbacks.addCapabilitiesCallback(connectionRepository)
            connectionRepository.telephonyRepository?.addDisplayInfoListener(connectionRepository)
            connectionRepository.telephonyRepository?.addServiceStateListener(connectionRepository)
            connectionRepository.listenersRegistered = true
        }
        val diskLoggingEnabled = config.settings.logging.diskLoggingEnabled
        val diskLogger = this.tertiary as MlvisDiskLogger

        if (diskLoggingEnabled) {
            val loggers = DebugLog.loggers
            // The contains check keeps the logger from being added twice across repeated calls.
            if (!loggers.contains(diskLogger)) {
                loggers.add(diskLogger)
            }
        } else {
            DebugLog.loggers.remove(diskLogger)
        }
    }

    /**
     * Role 26 asks the settings client about one request at priority 105 and passes a 30-second
     * limit to TaskAwaiter.await. It derives LocationSettings(gps or network usable, gps,
     * network); any exception, or a response without states, yields all false. For example, usable
     * GPS and unusable network give (true, true, false). The stored value and the observers change
     * only when locationEnabled flips; a change in only the GPS or network flags is ignored.
     */
    fun refreshLocationSettings() {
        val locationDataSource = this.primary as PlayServicesLocationDataSource
        val request = LocationRequest()
        PriorityValidator.validate(105)
        request.c = 105
        val locationRequests = ArrayList<LocationRequest>()
        locationRequests.add(request)
        val settingsRequest = SettingsRequest(locationRequests, false, false)
        val settingsClient = locationDataSource.settingsClient
        val apiCallBuilder = TaskApiCallBuilder(3)
        apiCallBuilder.autoResolveMissingFeatures = true
        apiCallBuilder.remoteCall = SettingsRemoteCall(settingsRequest, 2)
        apiCallBuilder.methodKey = 2426
        val settingsTask = settingsClient.doApiCall(0, apiCallBuilder.build())

        var currentSettings = LocationSettings(false, false, false)
        try {
            val response = TaskAwaiter.await(settingsTask, 30L, TimeUnit.SECONDS) as SettingsResponse
            Objects.toString(response)
            val states = response.result.locationSettingsStates
            if (states != null) {
                val networkLocationUsable = states.networkLocationUsable
                val gpsUsable = states.gpsUsable
                currentSettings = LocationSettings(gpsUsable || networkLocationUsable, gpsUsable, networkLocationUsable)
            }
        } catch (e: Exception) {
        }
        currentSettings.toString()
        (this.secondary as LocationSettings).toString()
        if (currentSettings == this.secondary as LocationSettings) {
            return
        }
        if (currentSettings.locationEnabled == (this.secondary as LocationSettings).locationEnabled) {
            return
        }
        this.secondary = currentSettings
        currentSettings.toString()
        // Observers are notified while holding the list's monitor, after secondary already holds
        // the new settings.
        synchronized(this.tertiary as ArrayList<*>) {
            val iterator = (this.tertiary as ArrayList<*>).iterator()
            while (iterator.hasNext()) {
                (iterator.next() as LocationSettingsObserver).onLocationSettingsChanged()
            }
        }
    }

    /**
     * Role 23 POSTs data over HTTPS with 60-second connect and read timeouts and the given
     * headers, reporting to the optional UploadListener in tertiary. Primary's r and L are called
     * with the current thread around each attempt, L in finally. Socket, timeout and SSL errors
     * retry by recursion until retries reaches 3, so a first call with 0 makes up to four attempts
     * before reporting CONNECTION_ERROR.
     */
    @Throws(
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        InvalidAlgorithmParameterException::class
    )
    fun uploadWithRetry(
        url: String,
        data: ByteArray,
        additionalHeaders: HashMap<String, String?>,
        retries: Int,
        isXml: Boolean
    ) {
        val trafficStatTagger = this.primary as O1_2
        try {
            trafficStatTagger.r(Thread.currentThread())
            val conn = openHttpsConnection(url)
            conn.requestMethod = "POST"
            conn.connectTimeout = 60000
            conn.readTimeout = 60000
            conn.doOutput = true
            conn.doInput = true
            conn.useCaches = false
            if (additionalHeaders.isNotEmpty()) {
                for ((name, value) in additionalHeaders) {
                    conn.setRequestProperty(name, value)
                }
            }
            val outputStream = BufferedOutputStream(conn.outputStream)
            outputStream.use { stream ->
                if (data.size < 4096) {
                    stream.write(data, 0, data.size)
                    stream.flush()
                    (this.tertiary as UploadListener?)?.onProgress(data.size, data.size)
                } else {
                    // Writes the payload in 4 KiB chunks, reporting progress after each one.
                    for (step in 0 until data.size step 4096) {
                        val offset: Int = step + 4096
                        // The last chunk is shortened to the remainder. For example, 10000 bytes
                        // go out as 4096, 4096 and 1808 bytes at offsets 0, 4096 and 8192.
                        val size: Int = if (offset <= data.size) 4096 else data.size - step
                        stream.write(data, step, size)
                        stream.flush()
                        (this.tertiary as UploadListener?)?.onProgress(offset, data.size)
                    }
                }
            }
            // Reading responseCode makes the connection finish the request and read the status;
            // later reads reuse that status.
            conn.responseCode
            // A 304 counts as NOT_MODIFIED only when isXml is set; otherwise it falls through to
            // the body branch. Any status of 400 or above becomes HttpErrorResult without the body
            // being read.
            val outcome: RequestResult = if (isXml && conn.responseCode == 304) {
                UploadStatus.NOT_MODIFIED
            } else if (conn.responseCode >= 400) {
                HttpErrorResult(conn.responseCode)
            } else {
                // For all other statuses the whole body is read and paired with the response
                // headers.
                BufferedInputStream(conn.inputStream).use {
                    val readBytes = it.readBytes()
                    val headerFields = conn.headerFields
                    UploadResponse(readBytes, headerFields)
                }
            }
            conn.disconnect()
            (this.tertiary as UploadListener?)?.onResult(outcome)
        } catch (th: Exception) {
            // Order matters here because all of these are IOExceptions. The retryable socket,
            // timeout and SSL cases, and UnknownHostException (reported as CONNECTION_ERROR
            // without retry), must be tested before the generic IOException branch.
            val connectionError = UploadStatus.CONNECTION_ERROR
            if (th is SocketException || th is SocketTimeoutException || th is SSLException) {
                if (retries >= 3) {
                    (this.tertiary as UploadListener?)?.onResult(connectionError)
                } else {
                    uploadWithRetry(url, data, additionalHeaders, retries + 1, isXml)
                }
            } else if (th is UnknownHostException) {
                (this.tertiary as UploadListener?)?.onResult(connectionError)
            } else if (th is IOException) {
                (this.tertiary as UploadListener?)?.onResult(UploadError(2, th, null))
            } else {
                (this.tertiary as UploadListener?)?.onResult(UploadError(2, th, null))
                // Only exceptions outside IOException are also passed to CrashReporter.
                CrashReporter.reportError(
                    th,
                    "Upload failed due to an unhandled error"
                )
            }
        } finally {
            trafficStatTagger.L(Thread.currentThread())
        }
    }

    /**
     * The ContentInfoImpl members map onto the slots: contentUri reads primary, getDescription
     * reads secondary, and linkUri reads tertiary. inputContentInfo returns null and
     * requestPermission does nothing.
     */
    override fun inputContentInfo(): Any? {
        return null
    }

    /**
     * Role 18 searches the sorted times in tertiary; a resulting index equal to the array length
     * is returned as -1.
     */
    override fun nextEventTimeIndex(timeUs: Long): Int {
        val index = MediaUtil.binarySearchCeil(this.tertiary as LongArray, timeUs, false)
        val size = (this.tertiary as LongArray).size
        return if (index < size) index else -1
    }

    override fun contentUri(): Uri? {
        return (this.primary as Uri?)
    }

    override fun requestPermission() {
    }

    override fun linkUri(): Uri? {
        return (this.tertiary as Uri?)
    }

    /**
     * Every animator gets the constructor's single AnimatorCallback as a listener before its
     * tuple, with its state set, is appended; the list is not synchronized.
     */
    fun addStateAnimator(ints: IntArray, animator: ValueAnimator) {
        val tuple = StateAnimatorTuple(ints, animator)
        animator.addListener(this.tertiary as AnimatorCallback)
        (this.primary as ArrayList<Any>).add(tuple)
    }

    /**
     * Validates the builder state. backendName in primary and priority in tertiary are required,
     * while extras in secondary may be null. With both required values missing, the message reads
     * "Missing required properties: backendName priority".
     */
    fun buildTransportContext(): TransportContext {
        var missing = ""
        if (this.primary == null) {
            missing = " backendName"
        }
        if (this.tertiary == null) {
            missing = "$missing priority"
        }
        if (missing.isEmpty()) {
            return TransportContext(
                (this.primary as String),
                (this.secondary as ByteArray?),
                (this.tertiary as Priority)
            )
        }
        throw IllegalStateException("Missing required properties:$missing")
    }

    /**
     * Builds a new object on every call. Role 14 gets a TransportRuntime from the two clocks plus
     * the scheduler, uploader and work initializer taken from the three providers. Every other
     * role gets a JobInfoScheduler from the context, event store and scheduler-config providers.
     */
    override fun get(): Any {
        return when (this.type) {
            14 -> {
                val wallClock = IndexedFactory(17)
                val uptimeClock = IndexedClock(17)
                val scheduler = (this.primary as CrashReporter).get() as Scheduler
                val uploader = (this.secondary as UploaderProvider).get() as Uploader
                val workInitializer = (this.tertiary as SecretsHolder).get() as WorkInitializer
                TransportRuntime(wallClock, uptimeClock, scheduler, uploader, workInitializer)
            }

            else -> {
                val context = (this.primary as InstanceFactory).instance as Context
                val eventStore = (this.secondary as InstanceProvider).get() as EventStore
                val schedulerConfig = (this.tertiary as io.sentry.hints.i_2).get() as SchedulerConfig
                JobInfoScheduler(context, eventStore, schedulerConfig)
            }
        }
    }

    override fun getDescription(): ClipDescription? {
        return (this.secondary as ClipDescription?)
    }

    /**
     * Only the expiration timestamp in secondary is required; the token in primary and the
     * response code in tertiary may be null. A missing timestamp throws with "Missing required
     * properties: tokenExpirationTimestamp".
     */
    fun buildTokenResult(): TokenResult {
        var missing = ""
        if (this.secondary == null) {
            missing = " tokenExpirationTimestamp"
        }
        if (missing.isEmpty()) {
            return TokenResult(
                (this.primary as String?),
                (this.secondary as Long),
                (this.tertiary as TokenResponseCode?)
            )
        }
        throw IllegalStateException("Missing required properties:$missing")
    }

    /**
     * Returns the index-th entry of the sorted time array, so events come in time order rather
     * than cue order. Indexes outside 0 until eventTimeCount() fail checkArgument.
     */
    override fun eventTime(index: Int): Long {
        MediaChecks.checkArgument(index >= 0)
        MediaChecks.checkArgument(index < (this.tertiary as LongArray).size)
        return (this.tertiary as LongArray)[index]
    }

    /**
     * Looks up the encoder under the key LogBatch::class.java itself, not under the runtime class
     * of batch. A missing entry throws EncodingException before anything is written to stream. The
     * writer receives both maps and the fallback encoder.
     */
    @Throws(IOException::class)
    fun encodePayload(batch: LogBatch, stream: ByteArrayOutputStream) {
        val objectEncoders = this.primary as HashMap<*, *>
        val writer = ProtobufWriter(
            stream,
            objectEncoders,
            (this.secondary as HashMap<*, *>),
            (this.tertiary as FallbackEncoder)
        )
        val cls: Class<*> = LogBatch::class.java
        val encoder = objectEncoders[cls] as ObjectEncoder?
        if (encoder == null) {
            throw EncodingException("No encoder for $cls")
        }
        encoder.encode(batch, writer)
    }

    /**
     * Role 1 sends a GET to the URL plus query string, with 10-second timeouts and the stored
     * headers. It reads the whole body as UTF-8 in 8192-char blocks and returns the status with
     * the body, which stays null when there is no input stream. On any failure it disconnects and
     * rethrows. With HttpsURLConnection, getInputStream throws for error statuses, so those arrive
     * as exceptions rather than as a returned code.
     */
    @Throws(IOException::class)
    fun fetchResponse(): HttpResponse {
        var responseCode = 0
        var httpResponse: String? = null
        var stream: InputStream? = null
        var httpsURLConnection: HttpsURLConnection? = null
        // Set only while the body is being read; the stream is closed on failure only then.
        var readingBody = false
        try {
            val queryUrl = buildQueryUrl(
                (this.primary as String),
                (this.secondary as HashMap<String, String?>)
            )
            Log.isLoggable("FirebaseCrashlytics", 2)
            val connection = URL(queryUrl).openConnection() as HttpsURLConnection
            httpsURLConnection = connection
            connection.readTimeout = 10000
            connection.connectTimeout = 10000
            connection.requestMethod = "GET"
            for (header in (this.tertiary as HashMap<*, *>)) {
                connection.addRequestProperty(
                    header.key as String,
                    header.value as String
                )
            }
            connection.connect()
            responseCode = connection.responseCode
            stream = connection.inputStream
            if (stream != null) {
                readingBody = true
                val bReader = BufferedReader(InputStreamReader(stream, "UTF-8"))
                val cArr = CharArray(8192)
                val sb = StringBuilder()
                while (true) {
                    val read = bReader.read(cArr)
                    if (read == -1) {
                        break
                    }
                    sb.append(cArr, 0, read)
                }
                httpResponse = sb.toString()
                readingBody = false
            }
        } catch (e: Throwable) {
            if (readingBody) {
                stream?.close()
            }
            httpsURLConnection?.disconnect()
            throw e
        }
        // On success the stream is closed and the connection disconnected only after the body has
        // been fully read.
        stream?.close()
        httpsURLConnection?.disconnect()
        return HttpResponse(responseCode, httpResponse)
    }

    /**
     * The key is the default prefix plus the canonical name; for a.b.Foo the key ends in
     * DefaultKey:a.b.Foo. Local and anonymous classes have no canonical name and are rejected.
     */
    fun createViewModel(cls: Class<*>): S_2 {
        val canonicalName: String =
            cls.canonicalName
                ?: throw IllegalArgumentException("Local and anonymous classes can not be ViewModels")
        val keyName = "androidx.lifecycle.ViewModelProvider.DefaultKey:$canonicalName"
        return getOrCreateViewModel(cls, keyName)
    }

    /**
     * Returns the view model stored under str if it is an instance of cls, first passing it to
     * M_2.a when the factory is a P_2 with a non-null t. Otherwise it creates one with extras that
     * copy the defaults and add str under T_2.r, and stores it under that key.
     */
    fun getOrCreateViewModel(cls: Class<*>, str: String): S_2 {
        val store = this.primary as W_2
        val viewModels = store.a as LinkedHashMap<String, S_2?>
        val viewModel = viewModels[str]
        val s = this.secondary as V_2
        if (cls.isInstance(viewModel)) {
            val savedStateViewModelFactory: P_2? =
                if (s is P_2) s else null
            if (savedStateViewModelFactory != null) {
                val lifecycle = savedStateViewModelFactory.t
                if (lifecycle != null) {
                    M_2.a(viewModel, savedStateViewModelFactory.u!!, lifecycle)
                }
            }
            return (viewModel!!)
        }
        val extras = MutableExtras((this.tertiary as Extras))
        extras.set(T_2.r, str)
        val created = try {
            s.R(cls, extras)
        } catch (unused: AbstractMethodError) {
            s.b(cls)
        }
        // Any previous entry under the same key, possibly of another class, is replaced and has
        // c() invoked on it.
        val previous = viewModels.put(str, created)
        if (previous != null) {
            previous.c()
        }
        return created
    }

    /**
     * Role 9 returns the SecretConfig cached in tertiary, or resolves it from the stored
     * sdk_secret through the SecretsHolder. Only a non-null result is cached, so while the secret
     * or its config is missing, every call repeats the lookup and returns null.
     */
    fun getCachedSdkConfig(): SecretConfig? {
        val cached = this.tertiary as SecretConfig?
        if (cached != null) {
            return cached
        }
        val secret = getSdkSecret()
        if (secret != null) {
            val config = (this.secondary as SecretsHolder).lookup(secret).secretConfig
            if (config != null) {
                this.tertiary = config
            }
        }
        return this.tertiary as SecretConfig?
    }

    /**
     * Role 18 picks the cues whose interval contains timeUs, with the start inclusive and the end
     * exclusive, so cue (0,5) is active at 0 and 4 but not at 5. Cues with a line set come first,
     * in list order. Cues whose line equals -Float.MAX_VALUE are sorted and appended as copies
     * with line -1, -2 and so on, all other fields unchanged.
     */
    override fun cuesAt(timeUs: Long): List<*> {
        val cues = ArrayList<Any>()
        val unpositionedInfos = ArrayList<CueInfo>()
        for (i in 0 until (this.primary as List<*>).size) {
            val index = i * 2
            val times = this.secondary as LongArray
            if (times[index] <= timeUs && timeUs < times[index + 1]) {
                val cueInfo = (this.primary as List<*>)[i] as CueInfo
                val cue = cueInfo.cue
                if (cue.line == -3.4028235E38f) {
                    unpositionedInfos.add(cueInfo)
                } else {
                    cues.add(cue)
                }
            }
        }
        Collections.sort(unpositionedInfos, IndexedComparator(6))
        // Cues without an explicit line are stacked upwards in sorted order.
        for (i in 0 until unpositionedInfos.size) {
            val cue = unpositionedInfos[i].cue
            val line = (-1 - i).toFloat()
            cues.add(
                SubtitleCue(
                    cue.text,
                    cue.textAlignment,
                    cue.multiRowAlignment,
                    cue.bitmap,
                    line,
                    1,
                    cue.lineAnchor,
                    cue.position,
                    cue.positionAnchor,
                    cue.textSizeType,
                    cue.textSize,
                    cue.size,
                    cue.bitmapHeight,
                    cue.windowColorSet,
                    cue.windowColor,
                    cue.verticalType,
                    cue.shearDegrees
                )
            )
        }
        return cues
    }

    override fun eventTimeCount(): Int {
        return (this.tertiary as LongArray).size
    }

    /**
     * Returns -1 until selectExtractor has created an input.
     */
    fun getInputPosition(): Long {
        return (this.tertiary as StreamInput?)?.position ?: -1L
    }

    /**
     * Reads sdk_secret from the key-value repository in primary, with null as the default.
     */
    fun getSdkSecret(): String? {
        return (this.primary as io.sentry.internal.debugmeta.c_2).q("sdk_secret", null)
    }

    /**
     * The when is an exhaustive expression over ScheduleType, so a newly added type fails to
     * compile until it is mapped here.
     */
    fun getScheduleMechanism(schedule: Schedule): ScheduleMechanism {
        return when (schedule.type) {
            ScheduleType.ROLLING_WINDOW -> (this.primary as RollingWindowScheduleMechanism)
            ScheduleType.FIXED_WINDOW -> (this.secondary as WindowScheduleMechanism)
            ScheduleType.EVENT_BASED -> (this.tertiary as WindowScheduleMechanism)
        }
    }

    /**
     * Checks only once per metadata whether the text range start until end has a glyph. It builds
     * the text in the StringBuilder held by c_2.b, created on first use and cleared before each
     * check. For example, flags 4 with a glyph present become 6; later calls see 6 and 3 = 2 and
     * return true without checking again.
     */
    fun hasGlyph(
        charSequence: CharSequence,
        start: Int,
        end: Int,
        metadata: r_2
    ): Boolean {
        // The low two bits of the metadata flags cache the result: 1 = no glyph, 2 = glyph present.
        if ((metadata.c and 3) == 0) {
            val glyphChecker = this.tertiary as androidx.emoji2.text.c_2
            val item = metadata.c()
            val offset = item.offset(8)
            if (offset != 0) {
                (item.buffer as ByteBuffer).getShort(offset + item.position)
            }
            val builderHolder = androidx.emoji2.text.c_2.b
            if (builderHolder.get() == null) {
                builderHolder.set(StringBuilder())
            }
            val sb = builderHolder.get() as StringBuilder
            sb.setLength(0)
            for (index in start until end) {
                sb.append(charSequence[index])
            }
            val glyphPresent = GlyphChecker.hasGlyph(glyphChecker.a, sb.toString())
            // Bit 4 is kept while the two cache bits are replaced.
            val keptFlags = metadata.c and 4
            metadata.c = if (glyphPresent) keptFlags or 2 else keptFlags or 1
        }
        return (metadata.c and 3) == 2
    }

    /**
     * Peeks ahead, so a line already held in tertiary counts. Queued lines from secondary come
     * next and are returned as they are. Only lines from the reader are trimmed of characters up
     * to a space and skipped when blank. At end of input it returns false and leaves tertiary
     * null.
     */
    @Throws(IOException::class)
    operator fun hasNext(): Boolean {
        if (this.tertiary != null) {
            return true
        }
        val pendingLines = this.secondary as ArrayDeque<*>
        if (!pendingLines.isEmpty()) {
            this.tertiary = pendingLines.poll() as String
            return true
        }
        do {
            val readLine = (this.primary as BufferedReader).readLine()
            this.tertiary = readLine
            if (readLine == null) {
                return false
            }
            val trimmed: String = readLine.trim { it <= ' ' }
            this.tertiary = trimmed
        } while (trimmed.isEmpty())
        return true
    }

    /**
     * Role 2 wraps the reader in a new StreamInput stored in tertiary on every call. The extractor
     * is chosen and initialized only on the first call; later calls return right after replacing
     * the input.
     */
    @Throws(IOException::class)
    fun selectExtractor(
        dataReader: ByteReader,
        uri: Uri,
        responseHeaders: Map<*, *>,
        position: Long,
        length: Long,
        output: ExtractorSink
    ) {
        val input = StreamInput(dataReader, position, length)
        this.tertiary = input
        if (this.secondary != null) {
            return
        }
        val registry = this.primary as ExtractorRegistry
        // Candidates come in this order: extractors for the Content-Type's file type, then for the
        // URI's file type if different, then the remaining types from the first 16 entries of
        // FILE_TYPE_ORDER, skipping the two already added. A file type of -1 adds nothing.
        val extractors = synchronized(registry) {
            val fileTypeOrder = ExtractorRegistry.FILE_TYPE_ORDER
            val arrayList = ArrayList<ContainerExtractor>(16)
            val contentTypes = responseHeaders["Content-Type"] as List<*>?
            val mimeFileType = MediaChecks.fileTypeFromMimeType(
                if (contentTypes != null && !contentTypes.isEmpty()) contentTypes[0] as String? else null
            )
            if (mimeFileType != -1) {
                registry.addExtractors(mimeFileType, arrayList)
            }
            val uriFileType = MediaChecks.fileTypeFromUri(uri)
            if (uriFileType != -1 && uriFileType != mimeFileType) {
                registry.addExtractors(uriFileType, arrayList)
            }
            for (i in 0 until 16) {
                val fileType = fileTypeOrder[i]
                if (fileType != mimeFileType && fileType != uriFileType) {
                    registry.addExtractors(fileType, arrayList)
                }
            }
            arrayList.toTypedArray()
        }
        // A single candidate is used without sniffing.
        if (extractors.size != 1) {
            for (extractor in extractors) {
                try {
                    // An EOFException counts as no match. After each sniff, the input must still
                    // be at the start position unless a match was found. The peek position is
                    // reset so the next extractor sniffs from the beginning.
                    if (extractor.sniff(input)) {
                        this.secondary = extractor
                        input.peekPosition = 0
                        break
                    }
                } catch (e: EOFException) {
                } catch (th: Throwable) {
                    MediaChecks.checkState(this.secondary != null || input.position == position)
                    input.peekPosition = 0
                    throw th
                }
                MediaChecks.checkState(this.secondary != null || input.position == position)
                input.peekPosition = 0
            }
            // When nothing matches, StreamParseException names every candidate, as in "None of the
            // available extractors (A, B) could read the stream."
            if (this.secondary == null) {
                val builder = StringBuilder("None of the available extractors (")
                val names = StringBuilder()
                for (index in extractors.indices) {
                    names.append(extractors[index].javaClass.simpleName)
                    if (index < extractors.size - 1) {
                        names.append(", ")
                    }
                }
                val message = builder.append(names.toString()).append(") could read the stream.").toString()
                throw StreamParseException(message, null, false, 1)
            }
        } else {
            this.secondary = extractors[0]
        }
        (this.secondary as ContainerExtractor).init(output)
    }

    /**
     * Parses the [JSONObject] into a [BackendConfig], using the fallback values for missing parts.
     */
    @Throws(JSONException::class)
    fun parseBackendConfig(
        backendConfigJson: JSONObject?,
        fallbackConfig: BackendConfig,
        defaultMeasurementConfig: MeasurementConfig,
        defaultDataUsageLimits: DataUsageLimits
    ): BackendConfig {
        if (backendConfigJson == null) {
            return fallbackConfig
        }

        // A missing tasks array is reported to CrashReporter, but parsing continues and the
        // fallback tasks are kept.
        val isBackendJsonValid = backendConfigJson.optJSONArray("tasks") != null
        if (!isBackendJsonValid) {
            val configString = backendConfigJson.toString(4)
            DebugLog.trace()
            val message = "JSONObject is missing mandatory data: $configString"
            CrashReporter.reportMessage(message)
        }

        val tasksJson = backendConfigJson.optJSONArray("tasks")
        val taskConfigJson = backendConfigJson.optJSONObject("task_config")
        val taskConfigMapper = this.secondary as O1_2
        // Cross-task delays come from task_config.cross_task_delays through the JsonConfigMapper
        // in field c of secondary. A missing array gives an empty TaskConfig, and any exception is
        // reported and also yields an empty TaskConfig.
        val taskDelays: TaskConfig = try {
            val delaysJson = taskConfigJson?.optJSONArray("cross_task_delays")
            if (delaysJson == null) {
                TaskConfig()
            } else {
                val delays = ArrayList<Any?>()
                for (index in 0 until delaysJson.length()) {
                    val delayJson = delaysJson.getJSONObject(index)
                    val delayMapper = taskConfigMapper.c as JsonConfigMapper
                    delays.add(delayMapper.mapCrossTaskDelay(delayJson))
                }
                TaskConfig(delays)
            }
        } catch (e: Exception) {
            CrashReporter.reportException(e)
            TaskConfig()
        }

        val taskItemConfigMapper = this.primary as TaskItemConfigMapper
        var taskFactories = fallbackConfig.tasks
        // Tasks are all-or-nothing. Entries that map to null are dropped, but a JSONException on
        // any entry discards the partial list and keeps the fallback tasks. An empty tasks array
        // replaces the fallback with an empty list.
        if (tasksJson != null) {
            try {
                val parsedTasks = ArrayList<TaskItemConfig>()
                for (index in 0 until tasksJson.length()) {
                    val taskJson = tasksJson.getJSONObject(index)
                    val task = taskItemConfigMapper.mapTaskItem(
                        taskJson,
                        defaultMeasurementConfig,
                        defaultDataUsageLimits
                    )
                    if (task != null) {
                        parsedTasks.add(task)
                    }
                }
                taskFactories = parsedTasks
            } catch (e: JSONException) {
                taskItemConfigMapper.crashReporterProvider.crashReporter()
                CrashReporter.reportException(e)
            }
        }
        // use_telephony_call_state defaults to the fallback's value when absent.
        val callStateConfig =
            (backendConfigJson.optBoolean("use_telephony_call_state", fallbackConfig.useTelephonyCallState))

        return BackendConfig(taskDelays, taskFactories, callStateConfig)
    }
}
