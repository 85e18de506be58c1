/*
 * Runs one of many unrelated background jobs, picked by the integer kind given at construction,
 * with each job's inputs held in the untyped slots first, second and third and cast back inside
 * run(). The jobs cover an HTTP fetch whose outcome is handed back through notifyResponse to the
 * fetcher's worker, and analytics work: user and conditional properties, routing events
 * (optionally through an EES engine), storing default event parameters and fetching the app
 * instance id. Others run a video test step, an upload speed test thread, the requirement tile
 * layout, an animator start, a callable result sent to a Handler, a retry backoff sleep and a
 * job-finished signal. Each branch expects particular types in particular slots, so the
 * constructor or field assignments must match the kind or run() fails on a cast.
 */
package app.task

import a.a_2
import android.animation.ValueAnimator
import android.app.Service
import android.app.job.JobParameters
import android.content.ContentValues
import android.database.sqlite.SQLiteException
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.q0_2
import app.analytics.ConditionalUserProperty
import app.analytics.ConsentType
import app.analytics.EventConverter
import app.analytics.EventInfo
import app.analytics.EventNames
import app.analytics.EventParams
import app.analytics.FetchCallback
import app.analytics.JobServiceCallback
import app.analytics.Logger2
import app.analytics.MeasurementManager
import app.analytics.MeasurementServiceImpl
import app.analytics.NetworkFetcher
import app.analytics.RemoteConfigRecord
import app.analytics.ServiceClient
import app.analytics.ServiceContext
import app.analytics.UserAttribute
import app.callbacks.CallableTask
import app.callbacks.ResultConsumer
import app.checks.Assertions
import app.completion.CompletionSource
import app.events.EventAttribute
import app.jobs.JobRunner
import app.logging.LogHelper
import app.performance.AppRequirement
import app.performance.SpeedRating
import app.requirements.RequirementLayoutListener
import app.requirements.RequirementsView
import app.resources.DisplayUtils
import app.resources.ResourceUtils
import app.tasks.TaskRunnable
import app.upload.UploadProgress
import app.upload.UploadTarget
import app.upload.UploadTimerTask
import app.uploadtest.UploadSpeedTest
import app.video.VideoTest
import app.video.VideoTestListener
import app.videoresult.VideoResult
import app.viewcompat.ViewAnimationState
import app.viewcompat.ViewHelper
import com.google.android.gms.internal.measurement.K_2
import com.google.android.gms.internal.measurement.P_2
import com.google.android.gms.internal.measurement.R0
import com.google.android.gms.internal.measurement.U_2
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.f1_2
import com.google.android.gms.internal.measurement.i1_2
import com.google.android.gms.internal.measurement.w_2
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import java.io.DataOutputStream
import java.io.IOException
import java.io.InterruptedIOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.Timer
import java.util.concurrent.BrokenBarrierException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

/** Runs one of several tasks, selected by [kind]. */
class DispatchTask : Runnable {

    /**
     * Chooses the branch in run(); every value from 0 to 14 has its own branch, and any other
     * value falls through to the job-finished branch.
     */
    @JvmField
    val kind: Int
    /**
     * Meaning depends on kind, e.g. the URL for kind 11, the EventInfo for kind 9, the
     * AtomicReference that receives the id for kind 12.
     */
    @JvmField
    var first: Any? = null
    /**
     * Meaning depends on kind, e.g. the FetchCallback for kind 11 or the RemoteConfigRecord for
     * the analytics kinds.
     */
    @JvmField
    var second: Any? = null
    /**
     * Meaning depends on kind; for most analytics kinds it is the owning service object whose
     * manager or client does the work.
     */
    @JvmField
    var third: Any? = null

    /**
     * Leaves all three slots null, so for any kind whose branch casts a slot to a non-null type,
     * the slots must be assigned through the public fields before run(), or the cast fails.
     */
    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Fixed to kind 11. appId is only checked to be non-empty and is not stored; the fetcher goes
     * into third because run() and notifyResponse read it from there.
     */
    constructor(third: NetworkFetcher?, appId: String?, url: URL?, second: FetchCallback?) {
        this.kind = 11
        this.third = third
        Assertions.checkNotEmpty(appId)
        this.first = url
        this.second = second
    }

    /**
     * Rotates its arguments: DispatchTask(a, b, c, 13) stores a in third, b in first and c in
     * second, so callers pass the "owner" object first.
     */
    constructor(first: Any?, second: Any?, third: Any?, kind: Int) {
        this.kind = kind
        this.third = first
        this.first = second
        this.second = third
    }

    /**
     * Fixed to kind 2. Only the view, the delegate and the animator are stored.
     */
    constructor(
        first: View?,
        state: ViewAnimationState?,
        second: io.sentry.internal.debugmeta.c_2?,
        third: ValueAnimator?
    ) {
        this.kind = 2
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Each branch reads its own slots; branches that return early do so only to skip the rest of
     * that branch.
     */
    override fun run() {
        when (kind) {
            // Kind 11: the check at the next lines means this branch must run on the service
            // context's worker thread.
            11 -> {
                val fetcherContext = (third as NetworkFetcher).context
                val worker = (fetcherContext as ServiceContext).worker
                ServiceContext.ensureInitialized(worker)
                worker.checkOnWorkerThread()
                var responseCode = 0
                var headers: Map<String, List<String>>? = null
                var conn: HttpURLConnection? = null
                // body holds the bytes from NetworkFetcher.readBody and is only assigned when the
                // whole try block succeeds.
                val body = try {
                    val url = first as URL
                    synchronized(P_2::class.java) {}
                    val urlConnection = url.openConnection()
                    if (urlConnection !is HttpURLConnection) {
                        throw IOException("Failed to obtain HTTP connection")
                    }
                    conn = urlConnection
                    // No caching, a 60 s connect timeout, a 61 s read timeout and no redirect
                    // following, so a 3xx reply reaches the callback as its status code.
                    urlConnection.defaultUseCaches = false
                    urlConnection.connectTimeout = HTTP_TIMEOUT_MS
                    urlConnection.readTimeout = 61000
                    urlConnection.instanceFollowRedirects = false
                    urlConnection.doInput = true
                    // Status and headers are read before the body, so if reading the body throws,
                    // the callback still gets the code and headers captured so far.
                    responseCode = urlConnection.responseCode
                    headers = urlConnection.headerFields
                    NetworkFetcher.readBody(urlConnection)
                } catch (e: IOException) {
                    conn?.disconnect()
                    notifyResponse(responseCode, e, null, headers)
                    return
                } catch (e: Throwable) {
                    conn?.disconnect()
                    notifyResponse(responseCode, null, null, headers)
                    throw e
                }
                // Success path: disconnect, then deliver code, body and headers.
                conn?.disconnect()
                notifyResponse(responseCode, null, body, headers)
            }

            // Kind 10: a null attribute value means removal, otherwise the property is set;
            // ensureReady runs first in both cases.
            10 -> {
                val serviceImpl = third as MeasurementServiceImpl
                serviceImpl.manager.ensureReady()
                val ua = first as UserAttribute
                val value = ua.value()
                val record = second as RemoteConfigRecord?
                if (value == null) {
                    serviceImpl.manager.removeUserProperty(ua.name, record)
                } else {
                    serviceImpl.manager.setUserProperty(ua, record)
                }
            }

            // Kind 9: routes one event, optionally rewritten by an EES engine, into processEvent.
            9 -> {
                val serviceImpl = third as MeasurementServiceImpl
                val ci = first as EventInfo
                var ci2 = ci
                // A "_cmp" event whose non-empty params carry "_cis" equal to "referrer broadcast"
                // or "referrer API" is logged and renamed to "_cmpx", keeping params, origin and
                // timestamp; other events pass as they are.
                if ("_cmp" == ci.name) {
                    val di = ci.params
                    if (di != null) {
                        val bundle = di.bundle
                        if (bundle.size() != 0) {
                            val campaignSource = bundle.getString("_cis")
                            if ("referrer broadcast" == campaignSource || "referrer API" == campaignSource) {
                                serviceImpl.manager.logger().info.logArg(ci.toString(), "Event has been filtered ")
                                ci2 = EventInfo("_cmpx", ci.params, ci.origin, ci.timestamp)
                            }
                        }
                    }
                }
                val eventName = ci2.name
                val m = serviceImpl.manager
                val originService = m.configStore
                val originStatsService = m.converter
                MeasurementManager.checkInitialized(originService)
                val record = second as RemoteConfigRecord
                val appId = record.appId
                // Without an app id, no EES config can be looked up, so the event is processed
                // unchanged.
                if (TextUtils.isEmpty(appId)) {
                    serviceImpl.processEvent(ci2, record)
                    return
                }
                // No config for this app id, or p() returning 0, also means the event goes
                // straight through.
                val eventServiceRules =
                    originService.eesConfigs.getOrDefault(appId, null) as R0?
                if (eventServiceRules == null || eventServiceRules.p() == 0) {
                    serviceImpl.processEvent(ci2, record)
                    return
                }
                m.logger().verbose.logArg(record.appId, "EES config found for")
                val configStore = m.configStore
                MeasurementManager.checkInitialized(configStore)
                // The engine is looked up only for a non-empty app id; a missing engine is logged
                // and the event processed unchanged.
                val engine = if (TextUtils.isEmpty(record.appId)) null else configStore.eesEngines.lookup(record.appId) as w_2?
                if (engine == null) {
                    m.logger().verbose.logArg(record.appId, "EES not loaded for")
                    serviceImpl.processEvent(ci2, record)
                    return
                }
                // The event name is translated through EventNames first, falling back to the raw
                // name when translate returns null. A K_2 thrown by the engine counts as not
                // applied.
                val applied: Boolean = try {
                    MeasurementManager.checkInitialized(originStatsService)
                    val eventParams = EventConverter.bundleToMap(ci2.params.toBundle(), true)
                    val translatedName = EventNames.translate(eventName, EventNames.eventNames, EventNames.eventAliases)
                    engine.b(
                        d_2(
                            (translatedName ?: eventName),
                            ci2.timestamp,
                            eventParams
                        )
                    )
                } catch (e: K_2) {
                    m.logger().error.logArgs(record.sourceAppId, eventName, "EES error. appId, eventName")
                    false
                }
                // When the engine did not apply, the original event is processed as is.
                if (!applied) {
                    m.logger().verbose.logArg(eventName, "EES was not applied to event")
                    serviceImpl.processEvent(ci2, record)
                    return
                }
                // If source.b equals source.a the engine left the event alone and ci2 is
                // processed; otherwise the edited source.b is converted and processed in its
                // place.
                val source = engine.c
                if (source.b.equals(source.a)) {
                    serviceImpl.processEvent(ci2, record)
                } else {
                    m.logger().verbose.logArg(eventName, "EES edited event")
                    MeasurementManager.checkInitialized(originStatsService)
                    serviceImpl.processEvent(EventConverter.toEventInfo(source.b), record)
                }
                // Each event in source.c is then processed with the same record, so one incoming
                // event can lead to 1 + n processEvent calls.
                if (!engine.c.c.isEmpty()) {
                    for (createdEvent in source.c as ArrayList<d_2>) {
                        m.logger().verbose.logArg(createdEvent.a, "EES logging created event")
                        MeasurementManager.checkInitialized(originStatsService)
                        serviceImpl.processEvent(EventConverter.toEventInfo(createdEvent), record)
                    }
                }
            }

            // Kind 8: logs the event through the manager with the string held in second.
            8 -> {
                val serviceImpl = third as MeasurementServiceImpl
                serviceImpl.manager.ensureReady()
                serviceImpl.manager.logEvent(first as EventInfo?, second as String?)
            }

            // Kind 7: same pattern as kind 10, but keyed on the conditional property's inner
            // value; null removes, non-null sets.
            7 -> {
                val serviceImpl = third as MeasurementServiceImpl
                serviceImpl.manager.ensureReady()
                val cp = first as ConditionalUserProperty
                val currentValue = cp.property.value()
                val record = second as RemoteConfigRecord?
                if (currentValue == null) {
                    serviceImpl.manager.removeConditionalProperty(cp, record)
                } else {
                    serviceImpl.manager.setConditionalProperty(cp, record)
                }
            }

            // Kind 6: stores default event parameters for the app id held in second, in the
            // default_event_params table.
            6 -> {
                val database = (first as MeasurementServiceImpl).manager.database
                MeasurementManager.checkInitialized(database)
                database.checkOnWorker()
                database.verifyInitialized()
                val appId = second as String?
                Assertions.checkNotEmpty(appId)
                Assertions.checkNotEmpty("dep")
                TextUtils.isEmpty("")
                val params = third as Bundle?
                val origin = database.context as ServiceContext
                val params2: EventParams
                // The bundle is copied, so removing entries here leaves the caller's bundle
                // unchanged; a null or empty input is saved as an empty parameter set.
                if (params != null && !params.isEmpty) {
                    val bundle = Bundle(params)
                    val it = bundle.keySet().iterator()
                    // Entries with a null key, or whose normalized value is null, are logged and
                    // removed through the iterator; every other entry is written back with its
                    // normalized value.
                    while (it.hasNext()) {
                        val name = it.next()
                        if (name == null) {
                            val h = origin.logger
                            ServiceContext.ensureInitialized(h)
                            h.error.log("Param name can't be null")
                            it.remove()
                            continue
                        }
                        val l = origin.utils
                        ServiceContext.ensureCreated(l)
                        val value = l.normalizeParamValue(bundle.get(name), name)
                        if (value == null) {
                            val h = origin.logger
                            ServiceContext.ensureInitialized(h)
                            h.warning.logArg(origin.formatter.formatParam(name), "Param value can't be null")
                            it.remove()
                            continue
                        }
                        val l2 = origin.utils
                        ServiceContext.ensureCreated(l2)
                        l2.putParam(bundle, name, value)
                    }
                    params2 = EventParams(bundle)
                } else {
                    params2 = EventParams(Bundle())
                }
                // One i1_2 is built per remaining key and added to the builder, and the built
                // message is turned into the byte array stored in the parameters column.
                val converter = database.converter()
                val builder = f1_2.C()
                builder.c()
                f1_2.z(0L, builder.r as f1_2)
                val paramBundle = params2.bundle
                for (key in paramBundle.keySet()) {
                    val param = i1_2.D()
                    param.f(key)
                    val obj = paramBundle.get(key)
                    Assertions.checkNotNull(obj)
                    converter.setParamValue(param, obj)
                    builder.e(param)
                }
                val data = (builder.a() as f1_2).c()
                database.logger().verbose.logArgs(
                    origin.formatter.formatAppId(appId),
                    data.size,
                    "Saving default event parameters, appId, data size"
                )
                val values = ContentValues()
                values.put("app_id", appId)
                values.put("parameters", data)
                try {
                    // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so a conflicting
                    // existing row is replaced; a -1 row id and any SQLiteException are only
                    // logged.
                    val insertWithOnConflict = database.writableDatabase().insertWithOnConflict("default_event_params", null, values, 5)
                    if (insertWithOnConflict == -1L) {
                        database.logger().error.logArg(Logger2.safeAppId(appId), "Failed to insert default event parameters (got -1). appId")
                    }
                } catch (e: SQLiteException) {
                    database.logger().error.logArgs(Logger2.safeAppId(appId), e, "Error storing default event parameters. appId")
                }
            }

            // Kind 5: the information step runs only when videoId is non-empty and the network
            // monitor reports a connection, but the result below is always filled and published.
            5 -> {
                val videoTest = third as VideoTest
                val videoId = videoTest.videoId
                if (!TextUtils.isEmpty(videoId) && videoTest.networkMonitor.isConnected()) {
                    videoTest.onEvent("GETTING_INFORMATION", null)
                    // With a positive infoTimeout, the fetch runs as TaskRunnable kind 13 on a
                    // single-thread executor and is awaited for at most infoTimeout ms; on timeout
                    // the task is cancelled and a timeout event is sent. The executor is shut down
                    // in every case.
                    if (videoTest.infoTimeout > 0L) {
                        val executor = Executors.newSingleThreadExecutor()
                        val future = executor.submit(TaskRunnable(
                            13,
                            videoTest,
                            videoId,
                            false
                        ))
                        try {
                            val timeout = videoTest.infoTimeout
                            future.get(timeout, TimeUnit.MILLISECONDS)
                        } catch (e: TimeoutException) {
                            future.cancel(true)
                            videoTest.onEvent("TIMEOUT_GETTING_VIDEO_INFORMATION", null)
                        } catch (ex: ExecutionException) {
                            Thread.currentThread().name
                        } catch (ex: InterruptedException) {
                            Thread.currentThread().name
                        } finally {
                            executor.shutdownNow()
                        }
                    } else {
                        // With no positive timeout, information fetch and preparation run inline
                        // on this thread, in that order.
                        videoTest.fetchInfo(videoTest.videoId)
                        videoTest.prepareVideo(videoTest.videoId)
                    }
                }
                // All test metrics are copied into the VideoResult from first before it goes to
                // the listener in second.
                val rating = videoTest.rating
                val data = first as VideoResult
                data.rating = rating
                data.bufferingTime = videoTest.bufferingTime
                data.stallCount = videoTest.stallCount
                data.startupTime = videoTest.startupTime
                data.playTime = videoTest.playTime
                data.bytesLoaded = videoTest.bytesLoaded
                data.quality = videoTest.quality
                VideoTest.publishResult(second as VideoTestListener?, data)
            }

            // Kind 4: one upload thread of an UploadSpeedTest; several may run at once and share
            // the test object in third.
            4 -> {
                val fileList = first as UploadTarget
                val config = third as UploadSpeedTest
                val connected = config.thresholdReached
                val cancel = config.threadTracker
                val threadAttr = arrayOf(EventAttribute(Thread.currentThread().name, "THREAD_NAME"))
                var conn: HttpURLConnection? = null
                var stream: DataOutputStream? = null
                try {
                    cancel.r(Thread.currentThread())
                    // Waiting on startBarrier holds every thread until all have arrived, so the
                    // uploads start together; a broken barrier lands in onError.
                    config.startBarrier.await()
                    config.report("THREAD_STARTED", threadAttr)
                    val connection = fileList.openConnection()
                    conn = connection
                    // Chunks are 1048576 bytes (1 MiB) when useLargeChunks() is true, otherwise
                    // 1024 bytes.
                    val bufferSize = if (config.useLargeChunks()) 1048576 else 1024
                    config.configureStreaming(connection, if (config.useLargeChunks()) 1048576 else 1024)
                    config.applyHeaders(connection)
                    config.applyTimeouts(connection)
                    // getAndSet(true) lets only the first thread past the barrier record
                    // startTime, so the timing starts once for all threads.
                    if (!config.timerStarted.getAndSet(true)) {
                        config.startTime = SystemClock.elapsedRealtime()
                    }
                    val output = UploadSpeedTest.openStream(connection)
                    stream = output
                    UploadSpeedTest.writePreamble(fileList, output)
                    config.writeBody(output, bufferSize, second as UploadProgress?)
                    // Once thresholdReached is set the response is not read and the threshold is
                    // reported instead.
                    if (connected.get()) {
                        config.report("UPLOAD_THRESHOLD_REACHED", threadAttr)
                    } else {
                        UploadSpeedTest.readResponse(config, fileList, connection)
                    }
                } catch (e: InterruptedException) {
                    config.onError(e)
                } catch (e: InterruptedIOException) {
                    config.onError(e)
                } catch (e: BrokenBarrierException) {
                    config.onError(e)
                } catch (e: IOException) {
                    config.onError(e)
                } catch (e: IllegalArgumentException) {
                    config.onError(e)
                } catch (e: Exception) {
                    val monitor = config.monitor
                    if (monitor != null) {
                        val message = "Upload speed unknown error: $e"
                        (monitor.logger as LogHelper).logError(message)
                    }
                    config.onError(e)
                } finally {
                    // Cleanup of the tracker, the stream and the connection runs whether the
                    // upload succeeded or failed.
                    cancel.L(Thread.currentThread())
                    a_2.i(stream)
                    conn?.disconnect()
                }
                // THREAD_FINISHED is reported after cleanup, even after an error, and when the
                // threshold was reached an UploadTimerTask for this task is scheduled to run at
                // once on a new Timer.
                config.report("THREAD_FINISHED", threadAttr)
                if (connected.get()) {
                    Timer().schedule(UploadTimerTask(this, 1), 0L)
                }
            }

            // Kind 3: inflates one tile per entry of the requirement map in first and adds it to
            // the GridLayout in second.
            3 -> {
                val linearLayoutInflater = LayoutInflater.from((third as RequirementsView).getContext())
                for (requirement in (first as HashMap<AppRequirement, SpeedRating>).keys) {
                    val view = linearLayoutInflater.inflate(R.layout.app_requirement_list_item, null) as LinearLayout
                    val child1 = view.findViewById<CircularTextView>(R.id.requirement_credits)
                    val child2 = view.findViewById<TextView>(R.id.requirement_name)
                    child1.setPerformance((first as HashMap<AppRequirement, SpeedRating>)[requirement])
                    child1.setStyle(true)
                    // The label uses a string resource looked up by the lowercased packageName; an
                    // id below 1 means no resource, so the raw packageName is shown.
                    val stringId = ResourceUtils.getResourceId(requirement.packageName.lowercase(Locale.getDefault()), String::class.java, (third as RequirementsView).getContext())
                    if (stringId < 1) {
                        child2.setText(requirement.packageName)
                    } else {
                        child2.setText(stringId)
                    }
                    (second as GridLayout).addView(view)
                    val params = (view.layoutParams as GridLayout.LayoutParams)
                    // Tile width splits the grid evenly: a 600 px grid with columnCount 3 gives
                    // 200 px tiles. Height -2 is WRAP_CONTENT, with 8 dp top and bottom margins.
                    params.width = (second as GridLayout).width / (third as RequirementsView).columnCount
                    params.height = -2
                    params.bottomMargin = DisplayUtils.dpToPx((third as RequirementsView).getContext(), 8)
                    params.topMargin = DisplayUtils.dpToPx((third as RequirementsView).getContext(), 8)
                    view.setLayoutParams(params)
                    view.invalidate()
                    // The layout listener is added only when the tile area already has a positive
                    // height; otherwise the tile keeps the params set above.
                    val tileAreaHeight = (third as RequirementsView).tileArea.getHeight()
                    if (tileAreaHeight > 0) {
                        (third as RequirementsView).tileArea.getViewTreeObserver().addOnGlobalLayoutListener(RequirementLayoutListener(this, view, tileAreaHeight, params))
                    }
                }
            }

            // Kind 2: the view and delegate are passed to ViewHelper.attach before the animator
            // starts.
            2 -> {
                val delegate = second as io.sentry.internal.debugmeta.c_2?
                ViewHelper.attach(first as View?, delegate)
                (third as ValueAnimator).start()
            }

            // Kind 1: any exception from the callable is swallowed and leaves a null result; the
            // result is always posted to the Handler in third as TaskRunnable kind 5 with the
            // consumer.
            1 -> {
                var callResult: Any? = null
                try {
                    callResult = (first as CallableTask).call()
                } catch (ignored: Exception) {
                }
                val onCompleteListener = second as ResultConsumer?
                val taskRunnable = TaskRunnable(
                    5,
                    onCompleteListener,
                    callResult
                )
                (third as Handler).post(taskRunnable)
            }

            // Kind 0: sends once, resets the tracker's failure count to 0, then blocks this thread
            // for a backoff delay.
            0 -> {
                val awaiter = first as TaskAwaiter
                val policy = third as RetryPolicy
                policy.send(awaiter, second as CompletionSource?)
                (policy.tracker.failures as AtomicInteger).set(0)
                // Example: ratePerMinute 10 gives delayMs 6000; base 2 with 3 attempts gives 2^3 ×
                // 6000 = 48000 ms, and any result above 3,600,000 ms is clamped.
                val delayMs = 60000.0 / policy.ratePerMinute
                val exponent = policy.attempts().toDouble()
                // Exponential backoff, capped at one hour
                val sleepMs = Math.min(3.6E06, Math.pow(policy.base, exponent) * delayMs)
                String.format(Locale.US, "%.2f", sleepMs / 1000.0)
                awaiter.label
                Log.isLoggable("FirebaseCrashlytics", 3)
                try {
                    // An interrupt during the sleep is swallowed and the branch ends early.
                    Thread.sleep(sleepMs.toLong())
                } catch (ignored: InterruptedException) {
                }
            }

            // Kind 12: fetches the id into the AtomicReference in first and wakes a waiting
            // thread.
            12 -> fetchAppInstanceId()

            // Kind 13: fetches the app instance id with the record in first and delivers it to the
            // listener in second.
            13 -> {
                val record = first as RemoteConfigRecord?
                val listener = second as U_2?
                val client = third as ServiceClient
                var instanceId: String? = null
                // The result is delivered in every case, with the id if it was fetched
                try {
                    // Without analytics storage consent, the cached and stored ids are cleared to
                    // null and the delivered id stays null.
                    if (client.settings().consent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        val service = client.service
                        if (service == null) {
                            client.logger().error.log("Failed to get app instance id")
                        } else {
                            instanceId = service.getAppInstanceId(record)
                            // A null id from the service leaves the cached and stored ids
                            // unchanged, but afterAppInstanceIdFetched still runs.
                            if (instanceId != null) {
                                client.identity().setCachedAppInstanceId(instanceId)
                                client.settings().appInstanceId.set(instanceId)
                            }
                            client.afterAppInstanceIdFetched()
                        }
                    } else {
                        client.logger().debug.log("Analytics storage consent denied; will not get app instance id")
                        client.identity().setCachedAppInstanceId(null)
                        client.settings().appInstanceId.set(null)
                    }
                } catch (ex: RemoteException) {
                    client.logger().error.logArg(ex, "Failed to get app instance id")
                } finally {
                    client.results().deliver(instanceId, listener)
                }
            }

            // Kind 14: forwards the default parameter Bundle in second to the service; a missing
            // service or a RemoteException is only logged.
            14 -> {
                val record = first as RemoteConfigRecord?
                val client = third as ServiceClient
                val service = client.service
                if (service == null) {
                    client.logger().error.log("Failed to send default event parameters to service")
                } else {
                    try {
                        service.setDefaultEventParameters(second as Bundle?, record)
                    } catch (ex: RemoteException) {
                        client.logger().error.logArg(ex, "Failed to send default event parameters to service")
                    }
                }
            }

            else -> {
                // Any kind outside 0 to 14: logs and tells the job service that the job in third
                // has finished.
                val jobRunner = first as JobRunner
                (second as Logger2).verbose.log("AppMeasurementJobService processed last upload request.")
                ((jobRunner.service as Service) as JobServiceCallback).onJobFinished(third as JobParameters?)
            }
        }
    }

    /**
     * Holds the monitor of the AtomicReference in first for the whole fetch, so a thread waiting
     * on that object is woken by notify() in finally after every path, including the early return
     * when no service is bound. The reference is written only on success or on consent denial; a
     * RemoteException leaves it unchanged.
     */
    private fun fetchAppInstanceId() {
        synchronized(first as AtomicReference<*>) {
            try {
                val client = third as ServiceClient
                if (client.settings().consent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                    val service = client.service
                    if (service == null) {
                        client.logger().error.log("Failed to get app instance id")
                        return@synchronized
                    }
                    (first as AtomicReference<String?>).set(
                        service.getAppInstanceId(second as RemoteConfigRecord?)
                    )
                    val instanceId = (first as AtomicReference<String?>).get()
                    if (instanceId != null) {
                        client.identity().setCachedAppInstanceId(instanceId)
                        client.settings().appInstanceId.set(instanceId)
                    }
                    client.afterAppInstanceIdFetched()
                } else {
                    client.logger().debug.log("Analytics storage consent denied; will not get app instance id")
                    client.identity().setCachedAppInstanceId(null)
                    client.settings().appInstanceId.set(null)
                    (first as AtomicReference<String?>).set(null)
                }
            } catch (ex: RemoteException) {
                (third as ServiceClient).logger().error.logArg(ex, "Failed to get app instance id")
            } finally {
                (first as Object).notify()
            }
        }
    }

    /**
     * Copies the response code, exception, body and headers, with this task, into a q0_2 and posts
     * it to the fetcher's worker(), so the response is handled there and not on the thread that
     * did the network I/O.
     */
    fun notifyResponse(
        responseCode: Int,
        exception: IOException?,
        responseBody: ByteArray?,
        headers: Map<String, List<String>>?
    ) {
        val service = (third as NetworkFetcher).worker()
        val task = q0_2()
        task.s = this
        task.r = responseCode
        task.t = exception
        task.u = responseBody
        task.v = headers
        service.post(task)
    }

    companion object {
        /**
         * Applied only as the connect timeout; the read timeout is set separately to 61000 ms.
         */
        private const val HTTP_TIMEOUT_MS = 60000
    }
}
