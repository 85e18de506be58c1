/*
 * Implements many unrelated callback interfaces in one class. The constructor's kind picks the
 * branch inside each method, and target and payload are cast to the types that branch needs, so an
 * object of the wrong type only fails with ClassCastException when the method is called. The
 * branches cover crash-reporter option setup, component creation inside trace sections,
 * event-store deletes, dropped-event metrics and batch loading, track-selection delegation,
 * analytics listener dispatch, stream reads, scope updates, and remote-config fetch and
 * realtime-connection bookkeeping. The three constructor values are read-only, and no other state
 * is kept between calls.
 */
package app.tasks2

import app.analytics.AnalyticsCallback
import app.analytics.AnalyticsCollector
import app.analytics.AnalyticsEventTime
import app.analytics.AnalyticsEvents
import app.async.SettingsSink
import app.async.Task
import app.async.Transformer
import app.components.Component
import app.components.ComponentFactory
import app.configerrors.ErrorCode
import app.configerrors.ServerException
import app.configerrors.ThrottledException
import app.handlers.DispatchHandler
import app.handlers.MediaTrackGroup
import app.metadata.MetadataBundle
import app.metrics.DropReason
import app.net.EventFlags
import app.net.IterationEvent
import app.net.ListenerEvent
import app.player.PlayerCommands
import app.player.PlayerHandle
import app.player.PlayerMediaMetadata
import app.player.PlayerPlaybackParameters
import app.player.PlayerTracks
import app.priority.Priority
import app.remoteconfig.ConfigCache
import app.remoteconfig.ConfigContainer
import app.remoteconfig.ConfigMetadata
import app.remoteconfig.FetchHandler
import app.remoteconfig.RealtimeClient
import app.reporting.CrashReporter
import app.settings.LibraryVersion
import app.signal.CancelListener
import app.status.SystemStatus
import app.store.EventStore
import app.store.MetadataEntry
import app.store.PersistedEvent
import app.store.StoreFunction
import app.sync.CriticalSection
import app.taskutil.TaskResults
import app.text.CueGroupData
import app.transport.TransportContext
import app.upload.Uploader
import app.video.VideoDimensions

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Trace

import androidx.fragment.app.Fragment

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.j_2
import com.google.android.exoplayer2.trackselection.o_2
import com.google.firebase.FirebaseCommonRegistrar

import io.sentry.D1_2
import io.sentry.F0_2
import io.sentry.G0
import io.sentry.L0_2
import io.sentry.O_2
import io.sentry.Y_2
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.d1_2
import io.sentry.e0_2
import io.sentry.r1_2

import java.io.IOException
import java.net.HttpURLConnection
import java.util.Date
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/**
 * One implementation shared by many callbacks; [kind] selects what each callback method does
 * with [target] and [payload].
 */
@Suppress("UNCHECKED_CAST")
class MultiTaskRunner(
    val kind: Int,
    val target: Any?,
    val payload: Any?,
) : CancelListener, L0_2, CriticalSection, StoreFunction, ComponentFactory, SettingsSink, Transformer, ListenerEvent,
    IterationEvent, o_2, Y_2, G0, io.sentry.instrumentation.file.a_2 {

    /**
     * Ignores kind: the DSN comes from target, the environment is fixed, and the reporter in
     * payload is wrapped in a before-send handler.
     */
    override fun d(options: r1_2) {
        // The cast throws if the options object is not the Android subtype.
        val sentryOptions: r1_2 = options as SentryAndroidOptions
        val reporter = payload as CrashReporter
        sentryOptions.setDsn(target as String)
        sentryOptions.setEnvironment("production")
        sentryOptions.setBeforeSend(DispatchHandler(reporter, 1))
    }

    /**
     * Kind 5 builds a LibraryVersion named by target from a value read off the Context. Every
     * other kind creates the component inside a trace section.
     */
    override fun get(sz: SystemStatus): Any? {
        return when (kind) {
            5 -> {
                val ctx = sz.get(Context::class.java) as Context
                // The branch is picked by payload.c: 4 gives targetSdkVersion, 5 gives
                // minSdkVersion, 6 gives a device type, and any other value gives the installer
                // package.
                val value = when ((payload as D1_2).c) {
                    4 -> {
                        val applicationInfo = ctx.applicationInfo
                        // A null applicationInfo yields an empty string instead of failing.
                        if (applicationInfo != null) applicationInfo.targetSdkVersion.toString() else ""
                    }

                    5 -> {
                        val applicationInfo = ctx.applicationInfo
                        if (applicationInfo != null) applicationInfo.minSdkVersion.toString() else ""
                    }

                    6 -> {
                        val sdkVersion = Build.VERSION.SDK_INT
                        // The first matching feature wins, so a device reporting both the
                        // television and automotive features yields "tv". The embedded check runs
                        // only on API 26 or higher, and a device with none of these features gets
                        // an empty string.
                        if (ctx.packageManager.hasSystemFeature("android.hardware.type.television"))
                            "tv"
                        else if (ctx.packageManager.hasSystemFeature("android.hardware.type.watch"))
                            "watch"
                        else if (ctx.packageManager.hasSystemFeature("android.hardware.type.automotive"))
                            "auto"
                        else if (sdkVersion >= Build.VERSION_CODES.O && ctx.packageManager.hasSystemFeature("android.hardware.type.embedded"))
                            "embedded"
                        else
                            ""
                    }

                    else -> {
                        // getInstallerPackageName returns null when no installer is recorded,
                        // which maps to an empty string. Otherwise the name is passed through
                        // FirebaseCommonRegistrar.a.
                        val installerPackageName = ctx.packageManager.getInstallerPackageName(ctx.packageName)
                        if (installerPackageName != null) FirebaseCommonRegistrar.a(installerPackageName) else ""
                    }
                }
                LibraryVersion(target as String, value)
            }

            else -> {
                val sectionName = target as String
                val component = payload as Component
                try {
                    // The finally block ends the section even if the factory throws, so begin and
                    // end calls on this thread stay paired.
                    Trace.beginSection(sectionName)
                    component.factory.get(sz)
                } finally {
                    Trace.endSection()
                }
            }
        }
    }

    override fun run(): Any? {
        return when (kind) {
            // Kind 2 deletes the events whose ids are in payload. Any other kind records
            // dropped-event counts. Both branches return null.
            2 -> {
                val adapter = (target as Uploader).eventStore as EventStore
                val sides: Iterable<Long> = payload as Iterable<Long>
                // When payload holds no ids, no statement is compiled or run. The id list text
                // comes from EventStore.toIdList.
                if (sides.iterator().hasNext()) {
                    val strDelete = "DELETE FROM events WHERE _id in " + EventStore.toIdList(sides)
                    val statement = adapter.database().compileStatement(strDelete)
                    statement.execute()
                }
                null
            }

            else -> {
                val uploader = target as Uploader
                // Each map entry pairs a String key with an Int count. Every entry is recorded
                // with the same reason, and the count is widened to Long.
                for (entry in (payload as HashMap<*, *>).entries) {
                    val count = (entry.value as Int).toLong()
                    val reason = DropReason.INVALID_PAYLOD
                    val key = entry.key as String
                    (uploader.metricsStore as EventStore).recordLogEventDropped(count, reason, key)
                }
                null
            }
        }
    }

    override fun a(
        rendererIndex: Int,
        tracks: MediaTrackGroup,
        overrides: IntArray
    ): List<*> {

        return when (kind) {
            // Kind 19 passes an IntArray payload to DefaultTrackSelector.b; any other kind passes
            // a String payload to DefaultTrackSelector.e.
            19 -> DefaultTrackSelector.b(target as j_2, payload as IntArray, rendererIndex, tracks, overrides)
            else -> DefaultTrackSelector.e(target as j_2, payload as String, rendererIndex, tracks, overrides)
        }
    }

    override fun emit(listener: Any?, flags: EventFlags) {
        val callback = listener as AnalyticsCallback
        // The flags are paired with the collector's current eventTimes, and payload is handed on
        // as the player.
        val events = AnalyticsEvents(flags, (target as AnalyticsCollector).eventTimes)
        callback.onEvents(payload as PlayerHandle, events)
    }

    /**
     * Loads up to loadBatchSize events, preferring the given transport context, and attaches each
     * event's metadata rows. The returned list is the one from the first loadEvents call, grown
     * and edited in place.
     */
    override fun apply(ovevent: Any?): Any? {
        val database: SQLiteDatabase = ovevent as SQLiteDatabase
        val adapter: EventStore = target as EventStore
        val config = adapter.config
        val limit = config.loadBatchSize
        val preferredEventsGroup = payload as TransportContext
        val events =
            adapter.loadEvents(database, preferredEventsGroup, limit)

        // Fill the remaining room with events of the other priorities, one priority at a time.
        for (priority in Priority.values()) {
            if (priority != preferredEventsGroup.priority) {
                // Example: with loadBatchSize 100 and 60 preferred events, the next priority is
                // asked for 40. If it returns 40, the loop stops at the following priority because
                // no room is left.
                val emptySpaceNeeded = config.loadBatchSize - events.size
                if (emptySpaceNeeded <= 0) {
                    break
                }
                events.addAll(
                    adapter.loadEvents(
                        database,
                        preferredEventsGroup.withPriority(priority),
                        emptySpaceNeeded
                    )
                )
            }
        }
        // Builds a where clause from the loaded ids. Example: ids 4 and 9 give "event_id IN
        // (4,9)".
        val eventIds = StringBuilder("event_id IN (")

        var i = 0
        while (i < events.size) {
            eventIds.append((events[i] as PersistedEvent).id)
            // A comma goes between ids but not after the last one.
            if (i < events.size - 1)
                eventIds.append(',')
            i += 1
        }
        eventIds.append(')')

        val cursorEventMetadata =
            database.query(
                "event_metadata",
                arrayOf("event_id", "name", "value"),
                eventIds.toString(),
                null,
                null,
                null,
                null
            )

        // Groups metadata rows by event id so that each event is rebuilt only once.
        val map: MutableMap<Long, MutableSet<MetadataEntry>> =
            HashMap()
        // The finally block closes the cursor even if reading a row throws.
        try {
            while (cursorEventMetadata.moveToNext()) {
                val eventId = cursorEventMetadata.getLong(0)
                var set = map[eventId]
                if (set == null) {
                    set = HashSet()
                    map[eventId] = set
                }
                set.add(
                    MetadataEntry(
                        cursorEventMetadata.getString(1),
                        cursorEventMetadata.getString(2)
                    )
                )
            }
        } finally {
            cursorEventMetadata.close()
        }

        val listIter = events.listIterator()
        while (listIter.hasNext()) {
            val event = listIter.next() as PersistedEvent
            // Events with no metadata rows keep their original object.
            if (!map.containsKey(event.id)) {
                continue
            }
            // The rebuilt event keeps its id and transport context. listIter.set replaces the
            // element in place, so the order of the batch is unchanged.
            val eventBuilder = event.event.toBuilder()
            val eventId = event.id
            for (h in map[eventId]!!) {
                eventBuilder.addMetadata(h.name, h.value)
            }
            val newEvent = eventBuilder.build()
            listIter.set(
                PersistedEvent(
                    eventId,
                    event.transportContext,
                    newEvent
                )
            )
        }
        return events
    }

    override fun call(): Any? {
        return when (kind) {
            // Kind 28 returns whatever the buffered read into the payload array returns.
            28 -> (target as io.sentry.instrumentation.file.c_2).c.read(payload as ByteArray)
            else -> {
                // Reads one value and stores it in payload. The method returns 0 when the read
                // gave -1 and 1 otherwise; for example, 65 is stored and 1 is returned.
                val bytesRead = (target as io.sentry.instrumentation.file.c_2).c.read()
                (payload as AtomicInteger).set(bytesRead)
                if (bytesRead != -1) 1 else 0
            }
        }
    }

    override fun f(scope: F0_2) {

        when (kind) {
            // Kind 23 copies scope.b into target and scope.r into payload.
            23 -> {
                val user = scope.b
                (target as AtomicReference<Any?>).set(user)
                val request = scope.r
                (payload as AtomicReference<Any?>).set(request)
            }

            26 -> {
                val gestureListener = target as io.sentry.android.core.internal.gestures.f
                val transaction = payload as O_2
                // The lock on scope.m makes the check of scope.a and the bind a single step for
                // any code locking the same object, so an existing transaction is never replaced
                // here.
                synchronized(scope.m) {
                    if (scope.a == null) {
                        scope.d(transaction)
                    } else {
                        gestureListener.c.logger
                            .l(
                                d1_2.DEBUG,
                                "Transaction '%s' won't be bound to the Scope since there's one already in there.",
                                transaction.name
                            )
                    }
                }
            }

            else -> {
                // Any other kind passes the result of c_2.m for the fragment in payload to
                // scope.c.
                val fragment = payload as Fragment
                scope.c(io.sentry.android.fragment.c_2.m(fragment))
            }
        }
    }

    override fun g(): Any? {
        val obj = payload as e0_2
        // Tries T, then S if T throws, then U if S throws. An exception from U propagates to the
        // caller.
        return try {
            (obj.r as io.sentry.vendor.gson.stream.a_2).T()
        } catch (e: Exception) {
            try {
                (obj.r as io.sentry.vendor.gson.stream.a_2).S()
            } catch (e: Exception) {
                (obj.r as io.sentry.vendor.gson.stream.a_2).U()
            }
        }
    }

    /**
     * The task argument is ignored. The cache's task is replaced under the cache's lock, and a
     * separate completed task holding the same container is returned.
     */
    override fun onComplete(task: Any?): Task<*> {
        val mTaskCompletionSource: ConfigCache = target as ConfigCache
        val container: ConfigContainer = payload as ConfigContainer
        synchronized(mTaskCompletionSource) {
            mTaskCompletionSource.cachedTask = TaskResults.completed(container)
        }

        return TaskResults.completed(container)
    }

    /**
     * Each kind forwards target as the event time and payload as the kind-specific value to one
     * AnalyticsCallback method.
     */
    override fun invoke(listener: Any?) {
        when (kind) {
            10 -> (listener as AnalyticsCallback).onMediaMetadataChanged(
                target as AnalyticsEventTime,
                payload as PlayerMediaMetadata
            )

            11 -> (listener as AnalyticsCallback).onPlaybackParametersChanged(
                target as AnalyticsEventTime,
                payload as PlayerPlaybackParameters
            )

            13 -> (listener as AnalyticsCallback).onCues(target as AnalyticsEventTime, payload as CueGroupData)
            14 -> (listener as AnalyticsCallback).onAvailableCommandsChanged(
                target as AnalyticsEventTime,
                payload as PlayerCommands
            )

            // Kinds 13 and 15 both call onCues but pass different payload types, which select
            // different overloads.
            15 -> (listener as AnalyticsCallback).onCues(target as AnalyticsEventTime, payload as List<Nothing>)
            16 -> (listener as AnalyticsCallback).onTracksChanged(target as AnalyticsEventTime, payload as PlayerTracks)
            17 -> (listener as AnalyticsCallback).onMetadata(target as AnalyticsEventTime, payload as MetadataBundle)
            else -> {
                // Any kind not listed above, including 12, takes this path and calls both the
                // object form and the four-value form of onVideoSizeChanged.
                val callback = listener as AnalyticsCallback
                val eventTime = target as AnalyticsEventTime
                val videoSize = payload as VideoDimensions
                callback.onVideoSizeChanged(eventTime, videoSize)
                callback.onVideoSizeChanged(
                    eventTime,
                    videoSize.width,
                    videoSize.height,
                    videoSize.rotationDegrees,
                    videoSize.pixelRatio
                )
            }
        }
    }

    override fun onCancel() {
        val listener = target as EventInfo
        // Cancels target first, then runs payload.
        listener.cancel()
        val listenerInternal = payload as androidx.fragment.app.u0_2
        listenerInternal.run()
    }

    override fun doStuff(task: Task<*>): Any? {
        return when (kind) {
            // Kind 7 asks for a fetch with a zero interval and the header map held in payload.
            7 -> {
                (target as FetchHandler)
                    .fetchIfNeeded(task, 0L, payload as HashMap<String, String>)
            }

            // Kind 8 records the fetch outcome under the metadata lock and returns the task
            // unchanged, so later steps see the original result.
            8 -> {
                val fetchHandler = target as FetchHandler
                val fetchTime = payload as Date
                // Success writes status -1 together with the fetch time from payload.
                if (task.isSuccessful()) {
                    val metadata = fetchHandler.metadata
                    synchronized(metadata.lock) {
                        metadata.preferences.edit().putInt("last_fetch_status", -1)
                            .putLong("last_fetch_time_in_millis", fetchTime.time).apply()
                    }
                } else {
                    val exception = task.exception()
                    // Throttling writes status 2 and any other exception writes 1. A failed task
                    // with a null exception writes nothing.
                    if (exception != null) {
                        if (exception is ThrottledException) {
                            val metadata = fetchHandler.metadata
                            synchronized(metadata.lock) {
                                metadata.preferences.edit().putInt("last_fetch_status", 2).apply()
                            }
                        } else {
                            val metadata = fetchHandler.metadata
                            synchronized(metadata.lock) {
                                metadata.preferences.edit().putInt("last_fetch_status", 1).apply()
                            }
                        }
                    }
                }
                task
            }

            else -> {
                // Any other kind handles one realtime connection attempt and always ends with
                // retry or error reporting in the finally block.
                val client = target as RealtimeClient
                val connectionTask = payload as Task<*>
                var connection: HttpURLConnection? = null
                var responseCode: Int? = null
                try {
                    // A failed connection task becomes an IOException, which is caught below.
                    // responseCode then stays null, so the attempt counts as retryable.
                    if (!connectionTask.isSuccessful()) {
                        throw IOException(connectionTask.exception())
                    }
                    // connectionRunning is true only while the connection is in use; the finally
                    // block always resets it.
                    synchronized(client) { client.connectionRunning = true }
                    connection = connectionTask.result() as HttpURLConnection
                    responseCode = connection.responseCode

                    if (responseCode == 200) {
                        // A 200 response resets the retries to 8 and clears the backoff before
                        // starting auto-fetch. The connection is closed only after listen()
                        // returns.
                        synchronized(client) { client.retriesRemaining = 8 }
                        client.metadata.setBackoff(0, ConfigMetadata.NO_BACKOFF)
                        client.startAutoFetch(connection).listen()
                    }
                } catch (ex: IOException) {
                    // A failed connection goes through the same clean-up as a finished one.
                } finally {
                    RealtimeClient.closeConnection(connection)
                    synchronized(client) { client.connectionRunning = false }
                    // A missing response code counts as retryable, and each retryable attempt
                    // records a failed connection with the current time.
                    val retryable = responseCode == null || RealtimeClient.isRetryable(responseCode)
                    if (retryable) {
                        client.recordFailedConnection(Date(System.currentTimeMillis()))
                    }
                    if (!retryable && responseCode != 200) {
                        val message = String.format(
                            "Unable to connect to the server. Try again in a few minutes. HTTP status code: %d",
                            responseCode
                        )
                        // A 403 takes its message from the error stream; any other code uses the
                        // formatted text.
                        val errorMessage =
                            if (responseCode == 403) RealtimeClient.readErrorMessage(connection!!.errorStream) else message
                        val errorCode = ErrorCode.UNKNOWN
                        client.reportConnectionError(ServerException(errorMessage, responseCode!!, 0))
                    } else {
                        // Runs for retryable codes and also after a 200 session ends, so a
                        // finished stream is followed by a reconnect.
                        client.retryConnection()
                    }
                }
                // IOExceptions are swallowed, so this resolves to null. Other exceptions propagate
                // after the finally block.
                TaskResults.completed(null)
            }
        }

    }
}
