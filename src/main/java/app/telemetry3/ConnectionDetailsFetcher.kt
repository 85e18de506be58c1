/*
 * Holds one untyped value in `internal`, and each instance method casts that value to the one type
 * it needs: a listener list, a StartCallback, a TrafficCounter, a JSON mapper, a ParameterHandler,
 * a marker View, a Provider or a MediaHolder. The constructor used decides which methods work, so
 * callers must pair each instance only with the methods whose cast matches the held value. A
 * static helper opens GET connections, and the traceroute callbacks pass their reports on to a
 * listener built from the same value.
 */
package app.telemetry3

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import app.accessibility.NodeInfo
import app.accessibility.NodeProviderApi19
import app.accessibility.NodeProviderApi26
import app.actions.Action
import app.audio.SinkListener
import app.bandwidth.FlagDefaults
import app.callbacks.StartCallback
import app.collectors.ValueSupplier
import ui.PerformanceColors
import app.remoteconfig2.RemoteConfigFetchException
import app.coroutines2.SuspendableTask
import app.flows.SuspendableTaskAction
import app.handlers.DispatchHandler
import app.handlers.ScheduleCallback
import app.inject.Provider
import app.loader.LoadErrorAction
import app.loader.Loadable
import app.loader.Loader
import app.loader.LoaderCallback
import app.loader.ListenerHolder
import app.loader.SampleEventRunnable
import app.logging.Logger2Alias
import tasks.ReversibleMapper
import app.measurement.Measurement
import app.media.AudioErrorRunnable
import app.media.MediaHolder
import monster.dialog.MonsterAction
import app.evrovia.ConnectionInfo
import app.performance.SpeedRating
import app.remoteconfig.ParameterHandler
import app.remoteconfig.RemoteConfigPayload
import app.reporting.Logger2
import app.rollouts.RolloutAssignmentBuilder
import app.rollouts.RolloutsState
import app.sessions.SessionEvent
import app.net.Preconditions
import app.storage.CorruptionException
import app.storage.Pollable
import app.storage.SuspendBlock
import app.traceroute.TracerouteResult
import app.traffic.TrafficCounter
import app.transport.Encoding
import app.transport.Event
import app.transport.Priority
import app.transport.TransportFactory
import app.transportruntime.TransportFactoryImpl
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.raltatia.sdk.data.traceroute.TracerouteListener
import io.sentry.android.core.t_2
import io.sentry.hints.i_2
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.ArrayList
import java.util.ConcurrentModificationException
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.HttpsURLConnection
import kotlin.coroutines.coroutineContext
import meteor.test.and.grade.internet.connection.speed.R.id
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ConnectionDetailsFetcher : DisplayHelper, TracerouteListener, ReversibleMapper,
    LoaderCallback, SinkListener, SuspendableTaskAction, Action, Pollable {

    /**
     * The single value that the instance methods read, usually through a cast. It stays null after
     * the no-argument constructor, and then any method that casts it to a non-null type throws.
     */
    @JvmField
    var internal: Any? = null

    /**
     * Stores the given value unchanged, including null.
     */
    constructor(o: Any?) {
        this.internal = o
    }

    /**
     * Stores a function value. Instances made this way suit apply, which invokes the held function
     * with a CorruptionException.
     */
    constructor(produceNewData: Function1<*, *>) {
        this.internal = produceNewData
    }

    /**
     * Picks the held value by [variant]; any unlisted variant holds an accessibility node provider.
     */
    constructor(variant: Int) {
        // For example, variant 5 gives the list that notifyListeners and removeListenersFor cast
        // to, and 18 gives the StartCallback(5) that handleFlag casts to.
        when (variant) {
            5 -> this.internal = CopyOnWriteArrayList<ListenerHolder>()
            18 -> this.internal = StartCallback(5)
            26 -> this.internal = HashMap<Any?, Any?>()
            else -> this.internal = if (Build.VERSION.SDK_INT >= 26) {
                NodeProviderApi26(this)
            } else {
                NodeProviderApi19(this)
            }
        }
    }

    /**
     * Leaves internal null, so only get and the methods that never read internal are usable
     * afterwards.
     */
    constructor()

    companion object {
        /**
         * Opens a GET connection.
         *
         * @param callUrl URL to open connection with.
         * @return opened [HttpURLConnection].
         * @throws IOException when something is off with the connection.
         */
        @JvmStatic
        @Throws(IOException::class)
        fun openConnection3(callUrl: String): HttpURLConnection {
            val callURL = URL(callUrl)
            // Both branches open the same connection, and the https branch only adds a checked
            // cast; the prefix test is case-sensitive, so a URL starting with uppercase HTTPS
            // takes the plain branch.
            val conn = if (callUrl.startsWith("https")) {
                callURL.openConnection() as HttpsURLConnection
            } else {
                callURL.openConnection() as HttpURLConnection
            }
            conn.requestMethod = "GET"
            // Both timeouts are 60 000 ms, so a stalled connect or read fails with an IOException
            // after one minute instead of blocking.
            conn.connectTimeout = 60_000
            conn.readTimeout = 60_000
            // Connecting here makes connection failures surface from this call as IOException
            // rather than on the caller's first read.
            conn.connect()
            return conn
        }
    }

    /**
     * Requires internal to be a MonsterAction and passes true to its owner's enable.
     */
    override fun enable() {
        (internal as MonsterAction).owner.enable(true)
    }

    override fun updateDisplay(handler: DispatchHandler) {
        // Takes the default display of the held WindowManager and hands it to the handler's
        // refresh-rate update.
        handler.updateDisplayRefreshRate((internal as WindowManager).defaultDisplay)
    }

    override fun onIdle() {}

    /**
     * Builds one ConnectionInfo per array element, in index order, through the held i_2's c0;
     * toJsonArray goes the other way through the same held object. An empty array gives an empty
     * list, and a non-object element makes getJSONObject throw JSONException.
     */
    override fun reverse(o: Any?): Any? {
        val jl = o as JSONArray
        val list = ArrayList<ConnectionInfo>()
        var n = 0
        val len = jl.length()
        while (n < len) {
            list.add((internal as i_2).c0(jl.getJSONObject(n)) as ConnectionInfo)
            ++n
        }
        return list
    }

    override suspend fun execute(task: SuspendableTask) {
        // The collector wraps the task and the caller's coroutine context. The finally block calls
        // releaseIntercepted even if the held block throws or the coroutine is cancelled.
        val collector = ValueSupplier(task, coroutineContext)
        try {
            (internal as SuspendBlock).invoke(collector)
        } finally {
            collector.releaseIntercepted()
        }
    }

    fun handleFlag(value: Int, enabled: Boolean) {
        // The cast runs before the enabled check, so a wrong held type fails even when enabled is
        // false. With false, nothing else happens.
        val callback = internal as StartCallback
        if (enabled) {
            callback.notifyStarted(value)
        }
    }

    /**
     * Passes the exception to the held function and returns its result unchanged.
     */
    override fun apply(exception: CorruptionException): Any? {
        @Suppress("UNCHECKED_CAST")
        val function1 = internal as Function1<CorruptionException, Any?>
        return function1.invoke(exception)
    }

    override fun onTransferProgress(loadable: Loadable?, elapsedRealtimeMs: Long, loadDurationMs: Long, released: Boolean) {}

    /**
     * Returns the held value without a cast, so it works after every constructor, including the
     * empty one.
     */
    override fun get(): Any? {
        return internal
    }

    override fun onDownloadFinished(loadable: Loadable?, elapsedRealtimeMs: Long, loadDurationMs: Long) {
        val counter = internal as TrafficCounter
        var initialized: Boolean
        // Reads the flag under Preconditions.lock so this thread sees a value written under the
        // same lock; the branch below acts on that copy after the lock is released.
        synchronized(Preconditions.lock) {
            initialized = Preconditions.initialized
        }
        if (!initialized) {
            // When not initialized, the listener gets an IOException wrapping a
            // ConcurrentModificationException, and onResolved is not called.
            counter.listener.onUtcTimestampResolutionError(IOException(ConcurrentModificationException()))
        } else {
            counter.onResolved()
        }
    }

    override fun onTransferError(
        loadable: Loadable?,
        elapsedRealtimeMs: Long,
        loadDurationMs: Long,
        error: IOException?,
        errorCount: Int
    ): LoadErrorAction {
        val counter = internal as TrafficCounter
        // Forwards the error, which may be null, to the same listener that onDownloadFinished
        // uses, and answers Loader.DONT_RETRY whatever errorCount is.
        counter.listener.onUtcTimestampResolutionError(error)
        return Loader.DONT_RETRY
    }

    @Suppress("UNCHECKED_CAST")
    fun notifyListeners(elapsedMs: Long, bytes: Long, bitrate: Int) {
        // A CopyOnWriteArrayList iterator walks a snapshot, so removeListenersFor can run at the
        // same time without a ConcurrentModificationException.
        val it = (internal as CopyOnWriteArrayList<ListenerHolder>).iterator()
        while (true) {
            if (!it.hasNext()) {
                return
            }
            val next = it.next()
            // Released holders are skipped. Each live holder gets a SampleEventRunnable posted to
            // its own handler, so delivery runs on that handler's thread, with a final argument of
            // 0.
            if (!next.released) {
                next.handler.post(SampleEventRunnable(next, bitrate, elapsedMs, bytes, 0))
            }
        }
    }

    /**
     * Returns null for every id, as does lookupRight.
     */
    fun lookupLeft(virtualViewId: Int): NodeInfo? {
        return null
    }

    fun lookupRight(virtualViewId: Int): NodeInfo? {
        return null
    }

    /**
     * Converts each element through the held i_2's n, in iteration order. The ArrayList cast
     * throws for any other collection type, and an empty list gives an empty JSONArray.
     */
    override fun toJsonArray(o: Any?): Any? {
        val jl = o as ArrayList<*>
        val ja = JSONArray()
        val it = jl.iterator()
        while (it.hasNext()) {
            val item = it.next()
            ja.put((internal as i_2).n(item))
        }
        return ja
    }

    @Throws(RemoteConfigFetchException::class)
    fun parseRollouts(f1: RemoteConfigPayload): RolloutsState {
        val rollouts = f1.rolloutMetadata
        // The same template version is copied into every assignment built below.
        val keys = f1.templateVersion

        // Uses a HashSet, so assignments that are equal under their equals collapse into one
        // entry, and insertion order is not kept.
        val builder = HashSet<Any?>()
        for (i in 0 until rollouts.length()) {
            try {
                val rolloutAssignment = rollouts.getJSONObject(i)
                val rolloutId = rolloutAssignment.getString("rolloutId")
                val affectedParameters = rolloutAssignment.getJSONArray("affectedParameterKeys")
                // Only index 0 of affectedParameterKeys is used below. When there is more than one
                // key, a message naming the rollout and its keys goes to t_2.s first.
                if (affectedParameters.length() > 1) {
                    t_2.s(
                        "FirebaseRemoteConfig",
                        String.format(
                            "Rollout has multiple affected parameter keys." +
                                    "Only the first key will be included in RolloutsState. " +
                                    "rolloutId: %s, affectedParameterKeys: %s",
                            rolloutId,
                            affectedParameters
                        )
                    )
                }
                // With an empty affectedParameterKeys array, optString returns its default, and
                // that default becomes the key for the lookups below.
                val parameterKey = affectedParameters.optString(0, "")
                val parameterHandler = internal as ParameterHandler
                val activatedCache = parameterHandler.activatedCache
                // Lookup order is the activated cache first, which also calls listeners with the
                // activated container, then the defaults cache, then a missing-parameter log with
                // an empty value. For example, a key found only in the defaults takes that value
                // and calls no listener.
                var parameterValue = ParameterHandler.getStringFromCache(activatedCache, parameterKey)
                if (parameterValue != null) {
                    parameterHandler.callListeners(parameterKey, ParameterHandler.getContainerFromCache(activatedCache))
                } else {
                    parameterValue = ParameterHandler.getStringFromCache(parameterHandler.defaultsCache, parameterKey)
                    if (parameterValue == null) {
                        ParameterHandler.logMissingParameter(parameterKey, "String")
                        parameterValue = ""
                    }
                }
                val assignmentBuilder = RolloutAssignmentBuilder()
                // A NullPointerException from these checks is not caught by the JSONException
                // handler, so it propagates unwrapped.
                if (rolloutId == null) {
                    throw NullPointerException("Null rolloutId")
                }
                assignmentBuilder.rolloutId = rolloutId
                val variantId = rolloutAssignment.getString("variantId")
                if (variantId == null) {
                    throw NullPointerException("Null variantId")
                }
                assignmentBuilder.variantId = variantId
                if (parameterKey == null) {
                    throw NullPointerException("Null parameterKey")
                }
                assignmentBuilder.parameterKey = parameterKey
                assignmentBuilder.parameterValue = parameterValue
                assignmentBuilder.templateVersion = keys
                // Sets bit 1 of setFlags after the fields are assigned; the or keeps any bits
                // already set.
                assignmentBuilder.setFlags = assignmentBuilder.setFlags or 1
                builder.add(assignmentBuilder.build())
            } catch (exception: JSONException) {
                // The first malformed rollout aborts the whole parse, and assignments already
                // built are discarded.
                throw RemoteConfigFetchException(
                    exception,
                    "Exception parsing rollouts metadata to create RolloutsState."
                )
            }
        }

        return RolloutsState(builder)
    }

    // The traceroute listener's reports moved to app.telemetry3.TracerouteMeasurementListener,
    // which job.TracerouteJob runs; this merged role hands each report to it.
    private val tracerouteListener get() = TracerouteMeasurementListener(internal)

    /**
     * Each of these callbacks reads tracerouteListener, whose getter builds a new
     * TracerouteMeasurementListener from internal on every access. No listener state carries from
     * one callback to the next unless it lives in internal.
     */
    override fun onEndpoint(endpoint: String) = tracerouteListener.onEndpoint(endpoint)

    override fun onEndpointResolved(ipAddress: String) = tracerouteListener.onEndpointResolved(ipAddress)

    override fun onError(logMessage: String) = tracerouteListener.onError(logMessage)

    override fun onFinish(logMessage: String) = tracerouteListener.onFinish(logMessage)

    override fun onProgress(logMessage: String) = tracerouteListener.onProgress(logMessage)

    override fun onResult(jsonStringResult: String) = tracerouteListener.onResult(jsonStringResult)

    override fun onStart(logMessage: String) = tracerouteListener.onStart(logMessage)

    fun updateDisplayMarker(primaryKey: String?, rating: SpeedRating?): BitmapDescriptor {
        // A null rating is drawn as POOR and a null label as an empty string, so a marker is still
        // produced.
        val performance = rating ?: SpeedRating.POOR
        return try {
            val safePrimaryKey = primaryKey ?: ""

            (internal as View).findViewById<CircularTextView>(id.ct_speed).apply {
                setPerformance(performance)
                setLabelText(safePrimaryKey)
            }

            (internal as View).findViewById<View>(id.back_path).apply {
                val colorForPerformance =
                    PerformanceColors.getColorForPerformance(performance)
                // mutate gives this background its own drawable state, so the SRC_ATOP color
                // filter tints only this view and not others sharing the drawable.
                background.mutate()
                    .setColorFilter(colorForPerformance, PorterDuff.Mode.SRC_ATOP)
            }

            (internal as View).apply {
                // measure(0, 0) passes UNSPECIFIED specs, so the view takes its content size, and
                // layout fixes its bounds to that size for the bitmap. A zero width or height
                // makes createBitmap throw, and the catch below handles it.
                measure(0, 0)
                layout(0, 0, measuredWidth, measuredHeight)
            }

            val bitmap = Bitmap.createBitmap(
                (internal as View).measuredWidth,
                (internal as View).measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap).apply { drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN) }
            (internal as View).background?.draw(canvas)
            (internal as View).draw(canvas)

            BitmapDescriptorFactory.fromBitmap(bitmap)
        } catch (e: Exception) {
            Logger2Alias.warn(e, "MarkerUtils")
            BitmapDescriptorFactory.defaultMarker()
        }
    }

    fun logSessionEvent(sessionEvent: SessionEvent) {
        // Requires a Provider whose get yields a TransportFactoryImpl. The event goes to the
        // FIREBASE_APPQUALITY_SESSION transport as json with Priority.DEFAULT, and the transformer
        // is a DispatchHandler built from this instance with 23.
        val transportFactory = (internal as Provider).get() as TransportFactory
        val encoding = Encoding("json")
        val transformer = DispatchHandler(this, 23)
        (transportFactory as TransportFactoryImpl)
                .getTransport("FIREBASE_APPQUALITY_SESSION", encoding, transformer)
                .schedule(
                    Event(sessionEvent, Priority.DEFAULT),
                    ScheduleCallback(15)
                )
    }

    fun onAudioSinkError(e: Exception?) {
        // The error is always logged first. It is then posted through the dispatcher's handler, so
        // with no handler it is only logged.
        Preconditions.logError("MediaCodecAudioRenderer", "Audio sink error", e)
        val eventDispatcher = (internal as MediaHolder).eventDispatcher
        val handler: Handler? = eventDispatcher.handler
        handler?.post(AudioErrorRunnable(eventDispatcher, e, 1))
    }

    /**
     * Reports every action as not handled, whatever the id and arguments.
     */
    fun handleUnsupported(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean {
        return false
    }

    @Suppress("UNCHECKED_CAST")
    fun removeListenersFor(listener: FlagDefaults?) {
        val copyOnWriteArrayList = internal as CopyOnWriteArrayList<ListenerHolder>
        // Matches by identity, so an equal but distinct listener object is kept. Each match is
        // marked released before removal, so a notifyListeners pass on an older snapshot skips it
        // if that pass has not reached it yet.
        copyOnWriteArrayList.forEach {
            if (it.listener === listener) {
                it.released = true
                copyOnWriteArrayList.remove(it)
            }
        }
    }
}
