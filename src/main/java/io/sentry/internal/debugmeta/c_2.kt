/*
 * Bundles many unrelated helpers into one class: reading debug-meta property files through a class
 * loader, writing JSON through a wrapped JsonWriter, trimming stack traces, applying window insets
 * to a bottom sheet, routing requests to named handlers, creating reflected extractors, parsing
 * remote config JSON and emitting telephony events. Each constructor sets a variant tag and stores
 * its collaborators in the two untyped slots first and second. Most methods cast those slots back
 * to the types one particular constructor stored, so a method only works on an instance built by
 * the matching constructor; any other pairing fails with ClassCastException. Instances keep no
 * state beyond those slots, apart from what the stored objects (deque, set, list, flag) hold
 * themselves.
 */
package io.sentry.internal.debugmeta

import meteor.test.and.grade.internet.connection.speed.R
import choice.ChoiceItem
import clock.TimeSource
import collect.FrozenList
import collect.FrozenListIterator
import app.speedtest.config.ConfigJsonMapper
import app.speedtest.config.TelephonyFactory
import config.UdpConfigItemMapper
import app.core.DeviceSdkInfo
import crash.CrashReporter
import cursors.CursorMapper
import app.database.MultiTypeFactory
import app.telemetry2.DateTimeRepository
import defaults.ConfigDefaults
import dependencies.Dependency
import dependencies.ExoPlayerDependency
import dependencies.Media3Dependency
import device.DeviceInfo
import diagnostics.Action
import downloads.DownloadListener
import engine.EvalScope
import engine.TrackSampleQueue
import events.EventSink
import extensions.ExtensionLoader
import extractor.ContainerExtractor
import extractor.DiscardingSampleOutput
import extractor.SampleOutput
import fetch.FetchCallback
import fonts.FetchResult
import graphics.EdgeInsets
import guards.Guard
import io.sentry.ILogger
import io.sentry.J1_2
import io.sentry.SentryEnvelopeHeader
import io.sentry.SentryEnvelopeItem
import io.sentry.SentryLevel
import io.sentry.b1_2
import io.sentry.hints.i_2
import io.sentry.protocol.SdkVersion
import io.sentry.protocol.SentryId
import io.sentry.s0_2
import io.sentry.vendor.gson.stream.JsonWriter
import app.handlers.JobResultRepository
import limits.DataUsageDefaults
import app.config.DataUsageLimits
import media3.Media3VersionChecker
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity
import app.net.Preconditions
import app.net.TaskStatsRepository
import app.evrovia.ConfigErrorResponse
import evrovia.ConfigSuccessResponse
import evrovia.DefaultTasks
import evrovia.RemoteConfig
import evrovia.ScheduleDefaults
import app.evrovia.TaskSchedulerConfig
import device.triggers.NetworkStateRepository
import playback.ExoPlayerVersionChecker
import radio.NrStateInfo
import reflection.ReflectionSerializer
import results.ConfigResult
import results.ConfigSource
import runnables.StatusRunnable
import scheduling.JobDispatcher
import scheduling.JobListener
import scheduling.JobTracker
import scheduling.TaskJobScheduler
import diagnostics.FailedRouteStore
import sheet.SheetInsetsCallback
import app.ui.handlers.SlotState
import stacktrace.StackTraceTrimmer
import app.tasks.TaskRunnable
import telemetry.TelephonyEvent
import telemetry.ValuePair
import trimming.MiddleTrimmer
import validation.Checks
import viewcompat.ApplyInsetsListener
import viewcompat.WindowInsetsWrapper
import viewutil.InitialPadding
import viewutil.ViewHelper
import widget.StateHolder
import java.io.IOException
import java.io.Writer
import java.lang.reflect.Constructor
import java.net.URL
import java.util.Arrays
import java.util.Enumeration
import java.util.LinkedHashSet
import java.util.Properties
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import android.app.ActivityManager
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.res.Resources
import android.media.MediaCodec
import android.os.Handler
import android.telephony.TelephonyDisplayInfo
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.internal.measurement.C_2
import com.google.android.gms.internal.measurement.G_2
import com.google.android.gms.internal.measurement.Q1_2
import com.google.android.gms.internal.measurement.o_2
import com.google.android.gms.internal.measurement.r_2
import com.google.android.gms.internal.measurement.t_2
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.json.JSONObject

/**
 * Implementing several interfaces lets one object be handed to any of those roles, but only the
 * override whose slot types match the constructor used can run without a cast failure.
 */
@Suppress("UNCHECKED_CAST")
class c_2 : IDebugMetaLoader, StackTraceTrimmer, ApplyInsetsListener, C_2, Action, s0_2 {
    /**
     * Tag fixed at construction; in the shown code only toString reads it, so the slot contents,
     * not this value, decide which methods can run.
     */
    @JvmField
    val variant: Int

    /**
     * Untyped slot whose meaning depends on the constructor; it is a public mutable field, so
     * instances built with the variant-only constructor can have it filled afterwards.
     */
    @JvmField
    var first: Any? = null

    /**
     * Second untyped slot, paired with first; notifyListeners resets it to null.
     */
    @JvmField
    var second: Any? = null

    constructor(variant: Int) {
        this.variant = variant
    }

    constructor(variant: Int, first: Any?, second: Any?) {
        this.variant = variant
        this.first = first
        this.second = second
    }

    /**
     * Parameter order is second then first, reversed from the three-argument form; the trailing
     * flag only lets the two signatures coexist.
     */
    constructor(variant: Int, second: Any?, first: Any?, swapped: Boolean) {
        this.variant = variant
        this.second = second
        this.first = first
    }

    /**
     * The repository goes into second and the job result repository into first, the opposite of
     * the parameter order.
     */
    constructor(configStore: TaskStatsRepository?, jobResultRepository: JobResultRepository?, mode: Int) {
        this.variant = 15
        this.second = configStore
        this.first = jobResultRepository
    }

    constructor(context: Context?) {
        this.variant = 18
        Guard.checkNotNull(context)
        // The context is non-null past the guard, so the non-null assertion only satisfies the
        // type system.
        val resources: Resources = context!!.resources
        this.first = resources
        // Package that owns the app's string resources.
        this.second = resources.getResourcePackageName(R.string.common_google_play_services_unknown_issue)
    }

    constructor(activityManager: ActivityManager, memoryRounding: i_2) {
        this.variant = 8
        this.first = activityManager
        this.second = memoryRounding
    }

    constructor(networkStateRepository: NetworkStateRepository, telephonyFactory: TelephonyFactory) {
        this.variant = 6
        this.first = networkStateRepository
        this.second = telephonyFactory
    }

    constructor(
        dependenciesChecker: FailedRouteStore,
        exoPlayerVersionChecker: ExoPlayerVersionChecker,
        media3VersionChecker: Media3VersionChecker
    ) {
        this.variant = 26
        this.first = dependenciesChecker
        this.second = exoPlayerVersionChecker
    }

    /**
     * The list starts empty; trimEntries later caps it at the 10 newest entries.
     */
    constructor(dateTimeRepository: DateTimeRepository) {
        this.variant = 17
        this.first = dateTimeRepository
        this.second = ArrayList<Any?>()
    }

    /**
     * The serializer gets a fresh visited set and the given depth limit; serializeTo passes this
     * object to it, so nested values are written through the same writer methods below.
     */
    constructor(writer: Writer?, maxDepth: Int) {
        this.variant = 27
        this.first = JsonWriter(writer)
        val serializer = FailedRouteStore()
        val reflectionSerializer = ReflectionSerializer()
        reflectionSerializer.visiting = HashSet<Any?>()
        reflectionSerializer.maxDepth = maxDepth
        serializer.reflectionSerializer = reflectionSerializer
        this.second = serializer
    }

    constructor(measurementConfigMapper: ConfigJsonMapper, taskSchedulerConfigMapper: MultiTypeFactory) {
        this.variant = 1
        this.first = measurementConfigMapper
        this.second = taskSchedulerConfigMapper
    }

    constructor(udpConfigItemMapper: UdpConfigItemMapper, crashReporter: CrashReporter) {
        this.variant = 3
        this.first = udpConfigItemMapper
        this.second = crashReporter
    }

    constructor(contentResolver: ContentResolver, deviceSdk: DeviceSdkInfo) {
        this.variant = 25
        this.first = contentResolver
        this.second = deviceSdk
    }

    constructor(logger: ILogger?) {
        this.variant = 0
        // A class loaded by the bootstrap loader reports a null loader, hence the fallback to the
        // system class loader.
        val classLoader: ClassLoader? = c_2::class.java.classLoader
        this.first = logger
        this.second = classLoader ?: ClassLoader.getSystemClassLoader()
    }

    constructor(strategies: Array<StackTraceTrimmer>?) {
        this.variant = 5
        this.first = strategies
        // Fallback used by trim when the strategies still leave too many frames.
        this.second = MiddleTrimmer(4)
    }

    constructor(header: SentryEnvelopeHeader?, items: Collection<*>?) {
        this.variant = 28
        Checks.requireNonNull(header, "SentryEnvelopeHeader is required.")
        this.first = header
        Checks.requireNonNull(items, "SentryEnvelope items are required.")
        this.second = items
    }

    constructor(testConfigMapper: b1_2, crashReporter: CrashReporter) {
        this.variant = 2
        this.first = testConfigMapper
        this.second = crashReporter
    }

    /**
     * Produces the same shape as the other variant 28 constructor: a header in first and a
     * one-element item collection in second.
     */
    constructor(eventId: SentryId?, sdkVersion: SdkVersion?, item: SentryEnvelopeItem?) {
        this.variant = 28
        this.first = SentryEnvelopeHeader(eventId, sdkVersion, null)
        val items = ArrayList<SentryEnvelopeItem?>(1)
        items.add(item)
        this.second = items
    }

    constructor(logger: ILogger?, rootItem: J1_2?) {
        this.variant = 29
        // The deque is stored before the logger check runs; push adds at the head, so peekItem
        // returns the root item, and LinkedBlockingDeque rejects a null element with
        // NullPointerException.
        val deque = LinkedBlockingDeque<J1_2?>()
        this.second = deque
        Checks.requireNonNull(logger, "logger is required")
        this.first = logger
        deque.push(rootItem)
    }

    constructor(
        configSource: ConfigSource?,
        deviceInfo: DeviceInfo?,
        jobTracker: JobTracker?,
        jobDispatcher: JobDispatcher?,
        context: Context?,
        jobListener: JobListener?,
        executor: ScheduledExecutorService?
    ) {
        this.variant = 13
        // The same set object is kept here and handed to the scheduler, so entries the scheduler
        // records are visible through first, in insertion order.
        val scheduled = LinkedHashSet<Any?>()
        this.first = scheduled
        this.second = TaskJobScheduler(
            configSource,
            deviceInfo,
            jobTracker,
            jobDispatcher,
            context,
            scheduled,
            jobListener,
            executor
        )
    }

    constructor(cryptoInfo: MediaCodec.CryptoInfo?) {
        this.variant = 19
        this.first = cryptoInfo
        this.second = MediaCodec.CryptoInfo.Pattern(0, 0)
    }

    constructor(extensionLoader: ExtensionLoader?) {
        this.variant = 23
        this.first = extensionLoader
        // False means the extension class has not yet been found missing; createExtractor flips it
        // once and never resets it.
        this.second = AtomicBoolean(false)
    }

    constructor() {
        this.variant = 22
        // Leaves second null; notifyListeners expects this shape, a set of listeners in first.
        this.first = HashSet<Any?>()
    }

    /**
     * Collects every resource with that name visible to the class loader, so several jars can each
     * contribute one Properties object; each file is loaded separately and logged by its URL.
     */
    override fun loadDebugMeta(): MutableList<Properties>? {
        val logger: ILogger = this.first as ILogger
        val infoList: MutableList<Properties> = ArrayList()
        try {
            val urls: Enumeration<URL> =
                (this.second as ClassLoader).getResources("sentry-debug-meta.properties")
            while (urls.hasMoreElements()) {
                val url: URL = urls.nextElement()
                try {
                    // use closes the stream even when load throws.
                    url.openStream().use { stream ->
                        val properties: Properties = Properties()
                        properties.load(stream)
                        infoList.add(properties)
                        logger.log(SentryLevel.INFO, "Debug Meta Data Properties loaded from %s", url)
                    }
                } catch (e: RuntimeException) {
                    logger.log(
                        SentryLevel.ERROR,
                        e,
                        "%s file is malformed.",
                        url
                    )
                }
            }
        } catch (e: IOException) {
            logger.log(
                SentryLevel.ERROR,
                e,
                "Failed to load %s",
                "sentry-debug-meta.properties"
            )
        }
        // Callers get null rather than an empty list when nothing was loaded.
        if (infoList.isEmpty()) {
            logger.log(
                SentryLevel.INFO,
                "No %s file was found.",
                "sentry-debug-meta.properties"
            )
        } else {
            return infoList
        }
        return null
    }

    /**
     * After the writer's two preparatory calls, code 3 is pushed onto its scope stack r, whose
     * depth is s; when full, the array doubles, for example from 32 to 64 slots, before the push.
     */
    @Throws(IOException::class)
    fun beginObject(): c_2 {
        val jsonWriter = this.first as JsonWriter
        jsonWriter.N()
        jsonWriter.a()
        val stackSize = jsonWriter.s
        val stack = jsonWriter.r
        if (stackSize == stack.size) {
            jsonWriter.r = Arrays.copyOf(stack, stackSize * 2)
        }
        jsonWriter.r[jsonWriter.s++] = 3
        jsonWriter.c.write(123)
        return this
    }

    @Throws(IOException::class)
    fun endObject(): c_2 {
        (this.first as JsonWriter).e(3, 5, '}')
        return this
    }

    /**
     * Booleans need no finiteness check, so the literal is written right after the usual
     * preparation.
     */
    @Throws(IOException::class)
    fun writeBoolean(value: Boolean): c_2 {
        val jsonWriter = this.first as JsonWriter
        jsonWriter.N()
        jsonWriter.a()
        val literal = if (value) "true" else "false"
        jsonWriter.c.write(literal)
        return this
    }

    /**
     * Nothing is written here: the name is held in w, and a second name before w is cleared throws
     * IllegalStateException, as does a writer whose scope depth is zero.
     */
    fun writeName(name: String?): c_2 {
        val jsonWriter = this.first as JsonWriter
        if (name == null) {
            throw NullPointerException("name == null")
        }
        if (jsonWriter.w != null) {
            throw IllegalStateException()
        }
        if (jsonWriter.s == 0) {
            throw IllegalStateException("JsonWriter is closed.")
        }
        jsonWriter.w = name
        return this
    }

    @Throws(IOException::class)
    fun writeNullableBoolean(value: Boolean?): c_2 {
        val jsonWriter = this.first as JsonWriter
        if (value == null) {
            // A null value is handed to u() instead of the preparation and literal path.
            jsonWriter.u()
        } else {
            jsonWriter.N()
            jsonWriter.a()
            val literal = if (value) "true" else "false"
            jsonWriter.c.write(literal)
        }
        return this
    }

    /**
     * Goes through toString so any Number subtype works; with flag v unset, a Double.NaN renders
     * as "NaN" and is rejected before a() runs, while v set lets it through unquoted.
     */
    @Throws(IOException::class)
    fun writeNumber(value: Number?): c_2 {
        val jsonWriter = this.first as JsonWriter
        if (value == null) {
            jsonWriter.u()
        } else {
            jsonWriter.N()
            val string = value.toString()
            if (!jsonWriter.v && (string == "-Infinity" || string == "Infinity" || string == "NaN")) {
                throw IllegalArgumentException("Numeric values must be finite, but was " + value)
            }
            jsonWriter.a()
            jsonWriter.c.append(string)
        }
        return this
    }

    @Throws(IOException::class)
    fun writeDouble(value: Double): c_2 {
        val jsonWriter = this.first as JsonWriter
        jsonWriter.N()
        // Same finiteness rule as writeNumber, checked on the primitive instead of its text.
        if (!jsonWriter.v && (value.isNaN() || value.isInfinite())) {
            throw IllegalArgumentException("Numeric values must be finite, but was " + value)
        }
        jsonWriter.a()
        jsonWriter.c.append(value.toString())
        return this
    }

    /**
     * A long is always finite, so no check precedes the write.
     */
    @Throws(IOException::class)
    fun writeLong(value: Long): c_2 {
        val jsonWriter = this.first as JsonWriter
        jsonWriter.N()
        jsonWriter.a()
        jsonWriter.c.write(value.toString())
        return this
    }

    @Throws(IOException::class)
    fun writeString(value: String?): c_2 {
        val jsonWriter = this.first as JsonWriter
        if (value == null) {
            // Null strings go through the same u() path as the other nullable writers.
            jsonWriter.u()
        } else {
            jsonWriter.N()
            jsonWriter.a()
            jsonWriter.J(value)
        }
        return this
    }

    /**
     * Each element in the handler's list becomes a key via toString; a later handler with the same
     * key replaces the earlier one.
     */
    fun registerHandler(handler: t_2) {
        for (g in (handler.a as ArrayList<G_2>)) {
            (this.first as HashMap<String, t_2>)[g.toString()] = handler
        }
    }

    /**
     * Binds the value to the name held in second within the scope held in first and returns that
     * scope.
     */
    override fun p(value: o_2?): EvalScope {
        val name = this.second as String?
        val scope = this.first as EvalScope
        scope.assign(name, value)
        return scope
    }

    /**
     * Traces of 1024 frames or fewer come back as the same array; for example, 3000 frames trimmed
     * to 1500 by the first strategy still exceed the limit and go through the middle trimmer.
     */
    override fun trim(stackTrace: Array<StackTraceElement>): Array<StackTraceElement> {
        if (stackTrace.size <= 1024) {
            return stackTrace
        }
        val strategies = this.first as Array<StackTraceTrimmer>
        var reduced = stackTrace
        // Only the first strategy is consulted before falling back.
        for (i in 0 until 1) {
            // The strategies array must hold at least one element or this index fails.
            val processor = strategies[i]
            if (reduced.size <= 1024) {
                break
            }
            reduced = processor.trim(stackTrace)
        }

        if (reduced.size > 1024) {
            return (this.second as MiddleTrimmer).trim(reduced)
        }
        return reduced
    }

    override fun perform() {
        this.assignToChooseSlot()
    }

    /**
     * Padding is rebuilt from the initial values stored in second plus the current insets, not
     * from the view's current padding, so repeated dispatches do not pile up; an initial bottom of
     * 16 with a bottom inset of 48 gives 64.
     */
    override fun onApplyInsets(
        view: View,
        windowInsets: WindowInsetsWrapper
    ): WindowInsetsWrapper {
        val config: InitialPadding = this.second as InitialPadding
        val initialStart: Int = config.start
        val callback: SheetInsetsCallback = this.first as SheetInsetsCallback
        val insetsImpl = windowInsets.impl
        val sysWindowIns: EdgeInsets = insetsImpl.getInsets(7)
        val gestureInsets: EdgeInsets = insetsImpl.getInsets(32)
        // The callback's behavior must be a BottomSheetBehavior or this cast fails.
        val sheet: BottomSheetBehavior<*> = callback.behavior as BottomSheetBehavior<*>
        sheet.M = sysWindowIns.top
        val isLayoutRtl: Boolean = ViewHelper.isLayoutRtl(view)
        var paddingBottom: Int = view.paddingBottom
        var paddingLeft: Int = view.paddingLeft
        var paddingRight: Int = view.paddingRight
        val paddingBottomSystemInsets: Boolean = sheet.E
        // Only sides whose flag is set are recomputed; other sides keep the view's current
        // padding, and top padding is never changed here.
        if (paddingBottomSystemInsets) {
            val insetBottom: Int = windowInsets.getSystemWindowInsetBottom()
            sheet.L = insetBottom
            paddingBottom = insetBottom + config.bottom
        }

        val initialEnd: Int = config.end
        if (sheet.F) {
            // In right-to-left layouts the stored end padding belongs on the left, so start and
            // end are swapped.
            paddingLeft = (if (isLayoutRtl) initialEnd else initialStart) + sysWindowIns.left
        }

        if (sheet.G) {
            paddingRight = (if (isLayoutRtl) initialStart else initialEnd) + sysWindowIns.right
        }

        // The view must have MarginLayoutParams, or this cast throws.
        val mlp: ViewGroup.MarginLayoutParams =
            view.layoutParams as ViewGroup.MarginLayoutParams
        var paddingChanged: Boolean = false
        if (sheet.I && mlp.leftMargin != sysWindowIns.left) {
            mlp.leftMargin = sysWindowIns.left
            paddingChanged = true
        }
        if (sheet.J && mlp.rightMargin != sysWindowIns.right) {
            mlp.rightMargin = sysWindowIns.right
            paddingChanged = true
        }
        if (sheet.K && mlp.topMargin != sysWindowIns.top) {
            mlp.topMargin = sysWindowIns.top
            paddingChanged = true
        }
        // Layout params are reassigned only when a margin actually changed, so unchanged insets do
        // not trigger another layout pass.
        if (paddingChanged) {
            view.layoutParams = mlp
        }

        view.setPadding(paddingLeft, view.paddingTop, paddingRight, paddingBottom)

        val handleGestureInsets: Boolean = callback.handleGestureInsets
        if (handleGestureInsets) {
            sheet.C = gestureInsets.bottom
        }
        // The sheet is told to update only when a bottom or gesture inset was recorded above.
        if (paddingBottomSystemInsets || handleGestureInsets) {
            sheet.O()
        }

        return windowInsets
    }

    /**
     * applyChoice must read the chooser's current value before it is set to null further down, or
     * the choice would be lost.
     */
    private fun assignToChooseSlot() {
        val holder: StateHolder = this.second as StateHolder
        val activity: AppChooserActivity = holder.owner as AppChooserActivity
        AppChooserActivity.applyChoice(activity, activity.chooserState.value as ChoiceItem?)
        (this.first as View).visibility = View.GONE

        val chooser: AppChooserActivity = holder.owner as AppChooserActivity
        chooser.chooserState.bind(null)
        val slot: StateHolder = chooser.chooserState
        slot.state = SlotState.CHOSEN
        slot.value = null

        holder.value = null
    }

    override fun toString(): String {
        when (variant) {
            // Only variant 10 prints its slots as a lower and upper pair; every other variant uses
            // the default text.
            10 -> return "Bounds{lower=" + (this.first as EdgeInsets?) + " upper=" + (this.second as EdgeInsets?) + "}"
            else -> return super.toString()
        }
    }

    /**
     * The two arrays are parallel: for types [1, 2] and expected 2, queue index 1 is returned, and
     * the first match wins.
     */
    fun findTrackOutput(expectedType: Int): SampleOutput? {
        val trackTypes = this.first as IntArray
        for (i in trackTypes.indices) {
            if (expectedType == trackTypes[i]) {
                return (this.second as Array<TrackSampleQueue?>)[i]
            }
        }
        Preconditions.logWarning(
            "BaseMediaChunkOutput", "Unmatched track of type: " + expectedType
        )
        // An unmatched type gets a discarding output instead of null, so its samples are dropped
        // rather than crashing the caller.
        return DiscardingSampleOutput()
    }

    fun trimEntries() {
        // Locking on the list itself coordinates with any other code that synchronizes on the same
        // list.
        synchronized(this.second as ArrayList<Any?>) {
            val entries = this.second as ArrayList<Any?>
            // Keeps only the 10 most recent entries.
            if (entries.size > 10) {
                // drop builds a new list, so the newest entries survive the clear; with 13 entries
                // the first 3 are removed.
                val recent = entries.drop(entries.size - 10)
                entries.clear()
                entries.addAll(recent)
            }
        }
    }

    fun resolveRequest(context: EvalScope?, rawRequest: o_2?): o_2? {
        Q1_2.g(context)
        when (rawRequest) {
            is r_2 -> {
                val origRequestScheme: r_2 = rawRequest
                val args = origRequestScheme.r
                val handlers = this.first as HashMap<String, t_2>
                val name = origRequestScheme.c

                // Requests with no handler registered under their name fall back to the default
                // handler held in second.
                val handler: t_2 = if (handlers.containsKey(name)) {
                    handlers[name] as t_2
                } else {
                    this.second as t_2
                }
                return handler.b(name, context, args)
            }

            else -> {
                return rawRequest
            }
        }
    }

    @Throws(IOException::class)
    fun serializeTo(logger: ILogger?, obj: Any?): c_2 {
        (this.second as FailedRouteStore).serialize(this, logger, obj)
        return this
    }

    fun notifyListeners(
        exception: Exception?,
        released: Boolean
    ) {
        // The set is copied before it is cleared, so listeners added during a callback are not
        // notified in this round and the set is not changed while being iterated.
        this.second = null
        val listeners = this.first as HashSet<*>
        val listenersSnapshot: FrozenList = FrozenList.copyOf(listeners)
        listeners.clear()
        val iterator: FrozenListIterator = listenersSnapshot.listIterator(0)
        while (iterator.hasNext()) {
            val listener = iterator.next() as DownloadListener
            // The code passed is 1 when released and 3 otherwise.
            listener.onCompleted(exception, if (released) 1 else 3)
        }
    }

    fun dispatchEvent(info: FetchResult) {
        val status: Int = info.status
        val eventHandler: Handler = this.second as Handler
        val listener: FetchCallback? = this.first as FetchCallback?
        if (status == 0) {
            eventHandler.post(TaskRunnable(4, listener, info.payload))
        } else {
            eventHandler.post(
                StatusRunnable(
                    status,
                    1,
                    listener
                )
            )
        }
    }

    fun peekItem(): J1_2? {
        // Returns the head without removing it, or null when the deque is empty.
        return (this.second as LinkedBlockingDeque<J1_2?>).peek()
    }

    fun createExtractor(vararg constructorParameters: Any?): ContainerExtractor? {
        val reflectedExtractorConstructor: Constructor<*>?

        synchronized(this.second as AtomicBoolean) {
            if ((this.second as AtomicBoolean).get()) {
                return null
            }

            try {
                val loader: ExtensionLoader = this.first as ExtensionLoader
                reflectedExtractorConstructor = loader.getConstructor()
            } catch (e: ClassNotFoundException) {
                (this.second as AtomicBoolean).set(true)
                return null
            } catch (e: Exception) {
                throw RuntimeException(
                    "Error instantiating extension",
                    e
                )
            }
        }

        if (reflectedExtractorConstructor == null) {
            return null
        }

        // Instantiation happens outside the lock, so it does not block other callers.
        try {
            return reflectedExtractorConstructor.newInstance(*constructorParameters) as ContainerExtractor?
        } catch (e: Exception) {
            throw IllegalStateException(
                "Unexpected error creating extractor",
                e
            )
        }
    }

    /**
     * Every Exception from parsing or mapping comes back as an error response instead of being
     * thrown; a blank or whitespace-only string fails before any JSON work.
     */
    fun parseConfig(configStr: String): ConfigResult {
        if (configStr.isBlank()) {
            val e: IllegalArgumentException =
                IllegalArgumentException("Cannot construct config from blank string")
            return ConfigErrorResponse(e)
        }

        try {
            // Needs an object "content" holding an object "config"; lastModifiedAt, metaId,
            // config_id and config_hash are required, while optString turns a missing cohort_id
            // into an empty string.
            val contentJson: JSONObject = JSONObject(configStr).getJSONObject("content")

            val configConstants: JSONObject = contentJson.getJSONObject("config")

            val defaultMeasurementConfig = ConfigDefaults.measurementConfig()
            val scheduleDefaults = ScheduleDefaults()

            val schedulerConfig = TaskSchedulerConfig(scheduleDefaults, DefaultTasks.LIST, true)

            val measurementConfig =
                (this.first as ConfigJsonMapper).map(configConstants, defaultMeasurementConfig, true)

            // Data usage limits start at zero with the default type before the task mapper sees
            // them.
            val dataUsageLimits: DataUsageLimits = DataUsageLimits(
                0L,
                0L,
                DataUsageDefaults.DEFAULT_TYPE
            )

            val tasks = (this.second as MultiTypeFactory).map(
                configConstants,
                schedulerConfig,
                measurementConfig,
                dataUsageLimits
            )

            val lastModifiedAt: String = contentJson.getString("lastModifiedAt")

            val remoteConfig = RemoteConfig(
                lastModifiedAt,
                contentJson.getInt("metaId"),
                contentJson.getInt("config_id"),
                contentJson.getString("config_hash"),
                contentJson.optString("cohort_id"),
                measurementConfig,
                tasks
            )

            return ConfigSuccessResponse(remoteConfig)
        } catch (e: Exception) {
            return ConfigErrorResponse(e)
        }
    }

    fun getDependencyVersion(dependency: Dependency): String? {
        // Returns null for an unavailable dependency and for any dependency other than the two
        // checked here.
        if (FailedRouteStore.isAvailable(dependency)) {
            if (dependency == ExoPlayerDependency.EXOPLAYER) {
                return ExoPlayerVersionChecker.getVersion()
            } else if (dependency == Media3Dependency.MEDIA3) {
                return Media3VersionChecker.getVersion()
            }
        }

        return null
    }

    fun getMemoryInfo(): ActivityManager.MemoryInfo {
        // A fresh MemoryInfo is filled by the system on each call, so callers never share one
        // object.
        val activityManagerMemInfo: ActivityManager.MemoryInfo = ActivityManager.MemoryInfo()
        (this.first as ActivityManager).getMemoryInfo(activityManagerMemInfo)
        return activityManagerMemInfo
    }

    fun reportNetworkState(key: String?, networkState: NrStateInfo) {
        // The five pairs are always sent in this order, and NR_STATUS always carries a null value.
        val valuePairs = arrayOf(
            ValuePair(
                networkState.state,
                "STATE"
            ),
            ValuePair(
                null,
                "NR_STATUS"
            ),
            ValuePair(
                networkState.nrBearer,
                "NR_BEARER"
            ),
            ValuePair(
                networkState.nrState,
                "NR_STATE"
            ),
            ValuePair(
                networkState.nrFrequencyRange,
                "NR_FREQUENCY_RANGE"
            )
        )

        // The timestamp comes from the time source in second, so events can be timed by whatever
        // clock was injected.
        val time = (this.second as TimeSource).now()
        val sink = this.first as EventSink
        sink.emit(TelephonyEvent(key, valuePairs, time, 0))
    }

    fun reportNetworkType(key: String?, telephonyDisplayInfo: TelephonyDisplayInfo) {
        val valuePairs = arrayOfNulls<ValuePair>(2)
        val nrState = ValuePair(
            telephonyDisplayInfo.overrideNetworkType,
            "OVERRIDE_NETWORK_TYPE"
        )
        // The network type goes in slot 0 and the override type in slot 1, even though the
        // override pair is built first.
        valuePairs[0] = ValuePair(
            telephonyDisplayInfo.networkType,
            "NETWORK_TYPE"
        )
        valuePairs[1] = nrState
        val time = (this.second as TimeSource).now()
        val sink = this.first as EventSink
        sink.emit(TelephonyEvent(key, valuePairs, time, 0))
    }

    fun getStringResource(resourceName: String?): String? {
        val packageName = this.second as String?
        val resources: Resources = this.first as Resources
        val resId = resources.getIdentifier(
            resourceName,
            "string",
            packageName
        )
        // getIdentifier returns 0 when no string with that name exists in the stored package,
        // which becomes null here.
        if (resId == 0) {
            return null
        }
        return resources.getString(resId)
    }
}
