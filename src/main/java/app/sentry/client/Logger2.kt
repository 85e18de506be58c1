/*
 * Logger2 packs many unrelated jobs into one class. Each constructor fills five untyped slots
 * (context, sink, helper, cache, holder) with its own set of collaborators and a kind number, and
 * each group of methods casts those slots back to the types that constructor stored. A method
 * called on an instance built by a different constructor fails with a cast or null-pointer
 * exception. The largest role is an error-reporting client built from SentryOptions: it applies
 * scope data, event processors, before-send callbacks and sampling, builds envelopes and hands
 * them to the transport. Other roles cover per-key string caches, persisted SDK state in shared
 * preferences, subtitle cue building, telephony lookups, task execution gating, a Crashlytics
 * collection flag and frame counting.
 */
package app.sentry.client

import android.app.job.JobScheduler
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import android.text.SpannableStringBuilder
import android.util.Base64
import android.util.Log
import android.util.Pair
import android.util.SparseIntArray

import androidx.core.app.FrameMetricsAggregator

import backends.BackendRegistry
import builders.RequestBuilder
import callables.IndexedCallable
import app.pipeline.SdkDataUsageLimitsMapper
import checks.Objects2
import com.google.android.gms.internal.measurement.O1_2
import com.raltatia.sdk.common.measurements.base.NrState
import com.raltatia.sdk.common.measurements.base.RegexMatcher
import com.raltatia.sdk.common.measurements.base.ServiceStateParcelMapper
import common.EventInfo
import common.IndexedTask
import common.SecretsHolder
import app.handlers.TaskRunnable
import app.evrovia.ConfigHolder
import app.evrovia.DelayedAction
import app.evrovia.ThroughputTestConfig
import datacollection.Lock
import app.core.DeviceSdkInfo
import eventstore.EventStore
import helpers.FirebaseHolder
import helpers.MapCopier
import hintsupport.HintHelper
import injection.InstanceFactory
import tasks.ReversibleMapper
import listeners.RemoteConfigRepository2
import network.NetworkGeneration
import parsing.ParsedValue
import provision.ValueProvider
import providers.InstanceProvider
import sensor.ScheduledTaskRepository
import sensor.TaskRepository
import app.config.ExecutionDecision
import app.config.Task
import scheduling.Dispatcher
import scheduling.IndexedCallback
import search.ArraySearch
import subtitles.Cue
import subtitles.SpanItem
import subtitles.Subtitle
import support.Frame
import support.PrefsWriter
import synchronization.SynchronizationGuard
import tasks.TaskCompletionHolder
import telephony.SubscriptionsHolder
import app.telemetry2.DateTimeRepository
import tracing.BaggageData
import transport.Encoder
import transport.Transformer
import transport.UploadCallback
import transport.UploadRequest
import transportruntime.Credentials
import transportruntime.Payload
import transportruntime.UploadConfig
import app.speedtest.config.TelephonyFactory
import ttml.CellInfo
import ttml.DeleteTextSpan
import ttml.TtmlRegionInfo
import workscheduler.WorkScheduler

import io.sentry.Attachment
import io.sentry.C0
import io.sentry.DataCategory
import io.sentry.EventProcessor
import io.sentry.F_2
import io.sentry.Hint
import io.sentry.ITransportFactory
import io.sentry.N1_2
import io.sentry.NoOpTransportFactory
import io.sentry.P0_2
import io.sentry.ProfilingTraceData
import io.sentry.ReplayRecording
import io.sentry.Scope
import io.sentry.Sentry
import io.sentry.SentryBaseEvent
import io.sentry.SentryEnvelopeHeader
import io.sentry.SentryEnvelopeItem
import io.sentry.SentryEnvelopeItemHeader
import io.sentry.SentryEvent
import io.sentry.SentryItemType
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.SentryReplayEvent
import io.sentry.Session
import io.sentry.SpanStatus
import io.sentry.SpotlightIntegration
import io.sentry.TraceContext
import io.sentry.U0_2
import io.sentry.V0_2
import io.sentry.W0_2
import io.sentry.b1_2
import io.sentry.m0_2
import io.sentry.android.core.MainLooperHandler
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.clientreport.DiscardReason
import io.sentry.exception.SentryEnvelopeException
import io.sentry.hints.Backfillable
import io.sentry.hints.DiskFlushNotification
import io.sentry.hints.TransactionEnd
import io.sentry.internal.debugmeta.c_2
import io.sentry.protocol.Contexts
import io.sentry.protocol.SentryId
import io.sentry.protocol.SentryTransaction
import io.sentry.transport.ITransport

import java.io.Closeable
import java.io.IOException
import java.net.URI
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.Collections
import java.util.Objects
import java.util.TreeMap
import java.util.TreeSet
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements Subtitle through getEventTime, getEventTimeCount, getNextEventTimeIndex and getCues,
 * which need the kind 5 constructor. Implements InstanceFactory through get, which needs five
 * provider objects passed to the general constructor.
 */
class Logger2 : Subtitle, InstanceFactory {
	/**
	 * Set by every constructor. Among the methods shown, only toString reads it, and only the
	 * value 3 changes its output.
	 */
	@JvmField
	val kind: Int
	/**
	 * Holds SentryOptions for the client role, a Context for the preference and telephony roles, a
	 * CellInfo for subtitles, a FirebaseHolder, or an optional FrameMetricsAggregator, depending
	 * on the constructor. Methods cast it without checking.
	 */
	@JvmField
	var context: Any? = null
	/**
	 * Holds, by role, the transport, an AtomicLong init time, a sorted LongArray of event times, a
	 * lock object, a map keyed by Long, or another collaborator.
	 */
	@JvmField
	var sink: Any? = null
	/**
	 * Holds, by role, the sampling SecureRandom (null when no sample rate is set), an
	 * AtomicReference to the running SDK id, a read-only style map, a completion holder, or
	 * another collaborator.
	 */
	@JvmField
	var helper: Any? = null
	/**
	 * Holds, by role, the object used to sort breadcrumbs, the cached telephony managers, the
	 * Crashlytics enabled override, the region map, or the task repository.
	 */
	@JvmField
	var cache: Any? = null
	/**
	 * Holds, by role, the metrics aggregator, the main-looper handler, the last-seen subscription
	 * id list, the Base64 image map, or a DateTimeRepository.
	 */
	@JvmField
	var holder: Any? = null

	/**
	 * Stores the five slots exactly as given. enqueueUpload and get depend on this constructor,
	 * with each slot holding the type those methods cast to.
	 */
	public constructor(context: Any?, sink: Any?, helper: Any?, cache: Any?, holder: Any?, kind: Int) {
		this.kind = kind
		this.context = context
		this.sink = sink
		this.helper = helper
		this.cache = cache
		this.holder = holder
	}

	/**
	 * For kind 16 the early return leaves all five slots null. Any other kind gets five separate
	 * empty HashMaps, the layout that removeCachedEntries, cacheSdkName and cacheSdkVersion cast
	 * to.
	 */
	public constructor(kind: Int) {
		this.kind = kind
		when (kind) {
			16 ->
				return
		}
		this.context = HashMap<Any, Any>()
		this.sink = HashMap<Any, Any>()
		this.helper = HashMap<Any, Any>()
		this.cache = HashMap<Any, Any>()
		this.holder = HashMap<Any, Any>()
	}

	/**
	 * The cache slot starts null, so the first getTelephonyManagers call always builds the manager
	 * map. holder starts as an empty list and later records the subscription ids that map was
	 * built for.
	 */
	public constructor(context: Context, telephonySubscriptions: SubscriptionsHolder, deviceSdk: DeviceSdkInfo) {
		this.kind = 10
		this.context = context
		this.sink = telephonySubscriptions
		this.helper = deviceSdk
		this.holder = emptyList<Any>()
	}

	/**
	 * Telephony-task setup for decideExecution and isTriggerSatisfied, which read the config from
	 * context, the trigger factory from helper and the tasks from cache.
	 */
	public constructor(configRepository: b1_2, triggerChecker: SdkDataUsageLimitsMapper, triggerFactory: TelephonyFactory, taskRepository: TaskRepository, dateTimeRepository: DateTimeRepository) {
		this.kind = 2
		this.context = configRepository
		this.sink = triggerChecker
		this.helper = triggerFactory
		this.cache = taskRepository
		this.holder = dateTimeRepository
	}

	/**
	 * Restores four values from the shared preferences returned by prefs(). context has to be
	 * assigned first, because prefs() reads it.
	 */
	public constructor(context: Context) {
		this.kind = 0
		this.context = context
		// The -1 starting value is replaced below by the stored time, or by 0 when nothing was
		// stored.
		val al = AtomicLong(-1L)
		this.sink = al
		val reference = AtomicReference<String?>(null)
		this.helper = reference
		val reference1 = AtomicReference<String?>(null)
		this.cache = reference1
		val reference2 = AtomicReference<String?>(null)
		this.holder = reference2
		// Each reference is filled from its own key. A key that was never written leaves null, and
		// getSdkInTheAppList and getRunningSdkId then return null.
		reference1.set(prefs().getString("sdkPriorityList", null))
		reference.set(prefs().getString("runningSdkId", null))
		al.set(prefs().getLong("highPrioritySdkLastInitTime", 0L))
		reference2.set(prefs().getString("sdkInTheAppList", null))
	}

	/**
	 * Stores the device info, job scheduler, mapper and another Logger2 instance. context is
	 * assigned last here, but none of the other assignments read it.
	 */
	public constructor(context: Context, deviceSdk: DeviceSdkInfo, jobScheduler: JobScheduler, jobSchedulerTaskMapper: ReversibleMapper, crashReporter: Logger2) {
		this.kind = 8
		this.sink = deviceSdk
		this.helper = jobScheduler
		this.cache = jobSchedulerTaskMapper
		this.holder = crashReporter
		this.context = context
	}

	/**
	 * The caller picks kind. cache and holder are left null.
	 */
	public constructor(throughputTestConfig: ThroughputTestConfig, trafficStatTagger: O1_2, handlerThreadFactory: O1_2, kind: Int) {
		this.kind = kind
		this.context = throughputTestConfig
		this.sink = trafficStatTagger
		this.helper = handlerThreadFactory
	}

	/**
	 * Fixed kind 1. Besides the three collaborators, cache and holder get two fixed string lists
	 * that are kept exactly as written.
	 */
	constructor(context: Context, secrets: SecretsHolder, deviceReportingExclusionRepository: ReportingExclusionRepository) {
		this.kind = 1
		this.context = context
		this.sink = secrets
		this.helper = deviceReportingExclusionRepository
		this.cache = listOf(
			"VONTAR", "SHV44"
		)
		this.holder = listOf(
			"RPIS31.Q2-42-25-3", "RKQ1.210303.002", "RPXS31.Q2-58-17-7-3", "RZCS31.Q2-57-12-14", "RPLS31.Q2-63-10-2-9",
		)
	}

	/**
	 * Network-state role used by getNrState and detectNetworkGeneration. context may be null, and
	 * both methods then work with a null service state and null display info.
	 */
	constructor(context: RemoteConfigRepository2?, nrStateRegexMatcher: RegexMatcher, configRepository: b1_2, deviceSdk: DeviceSdkInfo, serviceStateParcelMapper: ServiceStateParcelMapper) {
		this.kind = 9
		this.context = context
		this.sink = nrStateRegexMatcher
		this.helper = configRepository
		this.cache = deviceSdk
		this.holder = serviceStateParcelMapper
	}

	/**
	 * Collects the event times of cellInfo into a TreeSet, which sorts them ascending and drops
	 * duplicates, then copies them into a LongArray in sink. For example, collected times 5, 2, 5
	 * become [2, 5]. getNextEventTimeIndex binary-searches this array, so the sorted order is
	 * required.
	 */
	constructor(cellInfo: CellInfo, map: HashMap<Any, Any>, cache: HashMap<Any, Any>, holder: HashMap<Any, Any>) {
		this.kind = 5
		this.context = cellInfo
		this.cache = cache
		this.holder = holder
		// Exposes the style map as a read-only view. getCues passes it to applyStyles.
		this.helper = Collections.unmodifiableMap(map)
		val set = TreeSet<Long>()
		var i = 0
		cellInfo.collectEventTimes(set, false)
		val ls = LongArray(set.size)
		val iterator = set.iterator()
		while (iterator.hasNext()) {
			ls[i] = iterator.next()
			i++
		}
		this.sink = ls
	}

	/**
	 * Client role. A NoOpTransportFactory is replaced and the replacement is written back to the
	 * options, so later readers of options.transportFactory see the same factory this client used.
	 */
	constructor(options: SentryOptions) {
		kind = 11
		this.cache = P0_2()
		this.context = options
		var transportFactory: ITransportFactory = options.transportFactory
		if (transportFactory is NoOpTransportFactory) {
			transportFactory = m0_2(7)
			options.transportFactory = transportFactory
		}
		val dsn = ParsedValue(options.dsn, 11)
		val uri = dsn.first as URI
		// The envelope URL appends "/envelope/" to the DSN path. A DSN path of "/42" resolves to
		// ".../42/envelope/".
		val url = uri.resolve(uri.path + "/envelope/").toString()
		val builder = StringBuilder("Sentry sentry_version=7,sentry_client=")
			.append(options.sentryClientName).append(",sentry_key=").append(dsn.third as String?)
		val secretKey = dsn.second as String?
		val auth = builder.append(if (secretKey != null && secretKey.length > 0) ",sentry_secret=" + secretKey else "").toString()
		val sentryClientName = options.sentryClientName
		val headers = HashMap<String, String?>()
		headers["User-Agent"] = sentryClientName
		headers["X-Sentry-Auth"] = auth
		this.sink = transportFactory.create(options, C0(url, headers))
		// A metrics aggregator is created only when metrics are enabled. close() casts whatever is
		// stored here to F_2 and closes it.
		this.holder = if (options.isEnableMetrics) io.sentry.k0_2(options, this) else io.sentry.metrics.d_2.c
		// The random source exists only when a sample rate is configured. captureEvent samples
		// only when both the rate and this object are non-null.
		this.helper = if (options.sampleRate == null) null else SecureRandom()
	}

	/**
	 * Frame-tracking role. helper and cache are created here but no method shown reads them.
	 */
	public constructor(options: SentryAndroidOptions) {
		kind = 12
		this.cache = WeakHashMap<Any, Any>()
		this.context = null
		this.helper = ConcurrentHashMap<Any, Any>()
		val holderObj = MainLooperHandler()
		// The FrameMetricsAggregator is created only when this class-name check returns non-null.
		// Otherwise context stays null, and isFramesTrackingEnabled and collectFrameCounts both
		// report nothing.
		if (io.sentry.android.core.N_2.b("androidx.core.app.FrameMetricsAggregator", options.logger) != null) {
			this.context = FrameMetricsAggregator()
		}
		this.sink = options
		this.holder = holderObj
	}

	/**
	 * Crashlytics role. sink is a plain object used as a lock, helper and holder are completion
	 * holders, and cache ends up holding the resolved enabled flag.
	 */
	constructor(app: FirebaseHolder) {
		kind = 15
		var enabled: Boolean?
		this.sink = Any()
		this.helper = TaskCompletionHolder<Any?>()
		this.holder = TaskCompletionHolder<Any?>()
		// checkNotDeleted runs before the app context is read.
		app.checkNotDeleted()
		val appContext = app.context
		this.context = app
		val sharedPreferences = appContext.getSharedPreferences("com.google.firebase.crashlytics", Context.MODE_PRIVATE)
		// The stored preference wins when present. The manifest meta-data is consulted only when
		// no preference exists.
		if (sharedPreferences.contains("firebase_crashlytics_collection_enabled")) {
			enabled = sharedPreferences.getBoolean("firebase_crashlytics_collection_enabled", true)
		} else {
			enabled = null
		}
		if (enabled == null) {
			var manifestValue: Boolean?
			try {
				manifestValue = appContext.packageManager?.getApplicationInfo(appContext.packageName, PackageManager.GET_META_DATA)?.let {
					if ((it.metaData != null) && it.metaData.containsKey("firebase_crashlytics_collection_enabled")) {
						it.metaData.getBoolean("firebase_crashlytics_collection_enabled")
					} else {
						null
					}
				}
			} catch (e: PackageManager.NameNotFoundException) {
				io.sentry.android.core.t_2.d("FirebaseCrashlytics", "Could not read data collection permission from manifest", e)
				manifestValue = null
			}
			// A missing manifest key, or a NameNotFoundException, leaves the flag null.
			// isCrashlyticsEnabled then falls back to the app's data-collection lock.
			enabled = if (manifestValue == null) null else java.lang.Boolean.TRUE.equals(manifestValue)
		}
		this.cache = enabled
		// When collection is enabled, helper is completed with null under the sink lock.
		// isCrashlyticsEnabled also locks this instance, so both locks are held at that point.
		synchronized(this.sink!!) {
			if (isCrashlyticsEnabled()) {
				(this.helper as TaskCompletionHolder<Any?>).setResult(null)
			}
		}
	}

	/**
	 * Font-request role. holder becomes an id made from the parts joined by dashes: "a", "b" and a
	 * null query give "a-b-null".
	 */
	public constructor(providerAuthority: String, providerPackage: String, query: String?, certificates: List<*>) {
		kind = 3
		this.context = providerAuthority
		this.sink = providerPackage
		this.helper = query
		this.cache = certificates
		this.holder = providerAuthority + "-" + providerPackage + "-" + query
	}

	/**
	 * Runs the processors in list order, and each processor runs only when its type matches the
	 * hint. Processors of type io.sentry.android.core.u_2 run only when the hint's captured SDK
	 * hint is Backfillable, and every other processor runs only when it is not. A processor that
	 * throws is logged and the event keeps its previous value. A null result stops the loop and
	 * records one lost Error.
	 */
	fun applyEventProcessors(event0: SentryEvent?, hint: Hint, list: List<*>): SentryEvent? {
		var event = event0
		val r = this.context as SentryOptions
		for (processor in list as List<EventProcessor>) {
			try {
				val isBackfillingProcessor = processor is io.sentry.android.core.u_2
				val backfillable = Backfillable::class.java.isInstance(HintHelper.captureExceptionGuard(hint))
				if (backfillable && isBackfillingProcessor) {
					event = (processor as io.sentry.android.core.u_2).process(event, hint)
				} else if (!backfillable && !isBackfillingProcessor) {
					event = processor.process(event, hint)
				}
			} catch (e: Throwable) {
				r.logger.log(
					SentryLevel.ERROR,
					e,
					"An exception occurred while processing event by processor: %s",
					processor.javaClass.name,
				)
			}
			if (event == null) {
				r.logger.log(
					SentryLevel.DEBUG,
					"Event was dropped by a processor: %s",
					processor.javaClass.name,
				)
				r.clientReportRecorder.recordLostEvent(DiscardReason.EVENT_PROCESSOR, DataCategory.Error)
				break
			}
		}
		return event
	}

	/**
	 * Counts the spans before each processor so that spans removed by that processor can be
	 * reported. tx is never null at the top of the loop, because a null result breaks out.
	 */
	fun applyTransactionProcessors(transaction: SentryTransaction, hint: Hint, list: List<*>): SentryTransaction? {
		var tx: SentryTransaction? = transaction
		val r = this.context as SentryOptions
		for (processor in list as List<EventProcessor>) {
			var size = tx!!.I.size
			try {
				tx = processor.process(tx, hint)
			} catch (e: Throwable) {
				r.logger.log(
					SentryLevel.ERROR,
					e,
					"An exception occurred while processing transaction by processor: %s",
					processor.javaClass.name,
				)
			}
			// Example: 10 spans before and 7 after gives 3 spans recorded as lost for this
			// processor. A processor that throws leaves tx unchanged, so nothing is counted for
			// it.
			val remaining: Int = if (tx == null) 0 else tx.I.size
			if (tx != null) {
				if (remaining < size) {
					val os = arrayOfNulls<Any>(2)
					val dropped = size - remaining
					val logger = r.logger
					val level = SentryLevel.DEBUG
					os[0] = dropped
					os[1] = processor.javaClass.name
					logger.log(
						level,
						"%d spans were dropped by a processor: %s",
						*os,
					)
					r.clientReportRecorder.recordLostEvent(DiscardReason.EVENT_PROCESSOR, DataCategory.Span, dropped.toLong())
				}
			} else {
				r.logger.log(
					SentryLevel.DEBUG,
					"Transaction was dropped by a processor: %s",
					processor.javaClass.name,
				)
				val clientReportRecorder = r.clientReportRecorder
				val reason = DiscardReason.EVENT_PROCESSOR
				clientReportRecorder.recordLostEvent(reason, DataCategory.Transaction)
				val clientReportRecorder1 = r.clientReportRecorder
				val category = DataCategory.Span
				// When the whole transaction is dropped, the span loss counted is one more than
				// the span count seen before that processor. For example, 4 spans gives 5
				// recorded.
				size++
				clientReportRecorder1.recordLostEvent(reason, category, size.toLong())
				break
			}
		}
		return tx
	}

	/**
	 * Removes key l from each of the five maps, locking each map on its own for its removal only.
	 * It needs the HashMap layout from the kind-only constructor, and the removed values are
	 * discarded.
	 */
	fun removeCachedEntries(l: Long) {
		synchronized(this.context as HashMap<Any, Any>) {
			(this.context as HashMap<Any, Any>).remove(l) as List<*>?
		}
		synchronized(this.sink as HashMap<Any, Any>) {
			(this.sink as HashMap<Any, Any>).remove(l) as String?
		}
		synchronized(this.helper as HashMap<Any, Any>) {
			(this.helper as HashMap<Any, Any>).remove(l) as String?
		}
		synchronized(this.cache as HashMap<Any, Any>) {
			(this.cache as HashMap<Any, Any>).remove(l) as String?
		}
		synchronized(this.holder as HashMap<Any, Any>) {
			(this.holder as HashMap<Any, Any>).remove(l) as ArrayList<*>?
		}
	}

	/**
	 * Compares thread ids. On the main thread the runnable runs inline and synchronously.
	 * Otherwise it is wrapped and posted to the main-looper handler in holder and runs later. Any
	 * Throwable, including one thrown by an inline runnable, is swallowed, and it is logged only
	 * when s is non-null.
	 */
	fun runOnMainThread(runnable: Runnable, s: String?) {
		try {
			val id = Thread.currentThread().id
			if (Looper.getMainLooper().thread.id == id) {
				runnable.run()
			} else {
				val mainLooperHandler = this.holder as MainLooperHandler
				val task = io.sentry.android.core.P_2(this, runnable, s, 1)
				(mainLooperHandler.a as Handler).post(task)
			}
		} catch (e: Throwable) {
			s?.let { (sink as SentryAndroidOptions).logger.log(SentryLevel.WARNING, "Failed to execute $it") }
		}
	}

	fun enqueueUpload(request: UploadRequest, callback: UploadCallback) {
		val transportContext = this.context as UploadConfig
		val transportName = this.sink as String
		// A null transformer throws here, before any clock is read or any work is queued.
		val transformer = this.cache as Transformer? ?: throw NullPointerException("Null transformer")
		val encoding = this.helper as Encoder?
		val credentials = this.holder as Credentials
		// The request's priority is applied to a copy of the transport config. The dispatcher task
		// receives that copy, not the stored one.
		val prioritized = transportContext.withPriority(request.priority)
		val builder = RequestBuilder()
		builder.autoMetadata = HashMap<Any, Any>()
		builder.eventMillis = credentials.eventClock.getTime()
		builder.uptimeMillis = credentials.uptimeClock.getTime()
		builder.transportName = transportName
		builder.encodedPayload = Payload(encoding, transformer.apply(request.payload) as ByteArray)
		builder.code = null
		val event = builder.build()
		val dispatcher = (credentials.scheduler as Dispatcher)
		// The upload runs on the dispatcher's executor through a TaskRunnable, so callback is
		// invoked later on that executor rather than in this call.
		dispatcher.executor.execute(TaskRunnable(2, dispatcher, prioritized, callback, event))
	}

	/**
	 * Gives the beforeEnvelope callback a copy of the work first, then sends through the transport
	 * in sink. A callback of any type other than SpotlightIntegration fails the cast, and the
	 * outer catch logs it. A rejected submission is logged as a warning. In both cases the
	 * envelope is still sent.
	 */
	fun sendEnvelopeWithResult(envelope: c_2, hint: Hint): SentryId {
		val r = this.context as SentryOptions
		val beforeEnvelopeCallback = r.beforeEnvelopeCallback
		if (beforeEnvelopeCallback != null) {
			try {
				val integration = beforeEnvelopeCallback as SpotlightIntegration
				try {
					integration.s.submit(IndexedTask(22, integration, envelope))
				} catch (e: RejectedExecutionException) {
					integration.r.log(SentryLevel.WARNING, "Spotlight envelope submission rejected.", e)
				}
			} catch (e: Throwable) {
				r.logger.log(SentryLevel.ERROR, "The BeforeEnvelope callback threw an exception.", e)
			}
		}
		(sink as ITransport).send(envelope, hint)
		val eventId = (envelope.r as SentryEnvelopeHeader).c
		// Returns the id from the envelope's header, or EMPTY_ID when the header has none.
		return eventId ?: SentryId.EMPTY_ID
	}

	/**
	 * getAndSet returns the previous value, so preferences are written only when the value
	 * changes. If 5 is stored and 5 is passed, nothing is written.
	 */
	fun saveHighPriorityInitTime(l: Long) {
		if ((this.sink as AtomicLong).getAndSet(l) != l) {
			val preferences = prefs()
			preferences.edit().putLong("highPrioritySdkLastInitTime", l)?.apply()
		}
	}

	/**
	 * Same write-only-on-change rule as saveHighPriorityInitTime. A null id is also stored and
	 * compared.
	 */
	fun saveRunningSdkId(s: String?) {
		if ((this.helper as AtomicReference<String?>).getAndSet(s) != s) {
			PrefsWriter.putString(prefs(), "runningSdkId", s)
		}
	}

	/**
	 * Same write-only-on-change rule. getSdkInTheAppList later splits this value on commas.
	 */
	fun saveSdkInTheAppList(s: String?) {
		if ((this.holder as AtomicReference<String?>).getAndSet(s) != s) {
			PrefsWriter.putString(prefs(), "sdkInTheAppList", s)
		}
	}

	/**
	 * The decision comes entirely from HintHelper.shouldApplyScopeData. This method only adds a
	 * debug log on the false path.
	 */
	fun shouldApplyScope(event: SentryBaseEvent, hint: Hint): Boolean {
		if (HintHelper.shouldApplyScopeData(hint)) {
			return true
		} else { // don't apply scope to cached events
			(context as SentryOptions).logger.log(SentryLevel.DEBUG, "Event was cached so not applying scope: %s", event.c)
			return false
		}
	}

	/**
	 * Null or blank names are skipped, so the map never holds blank values. A repeated key
	 * overwrites the earlier name.
	 */
	fun cacheSdkName(l: Long, s: String?) {
		if(!(s == null || s.isBlank())) {
			synchronized(sink as HashMap<Long, String?>) {
				(sink as HashMap<Long, String?>)[l] = s
			}
		}
	}

	/**
	 * Same rule as cacheSdkName, applied to the helper map.
	 */
	fun cacheSdkVersion(l: Long, s: String?) {
		if(!(s == null || s.isBlank())) {
			synchronized(helper as HashMap<Long, String?>) {
				(helper as HashMap<Long, String?>)[l] = s
			}
		}
	}

	/**
	 * Scope values only fill gaps and never overwrite what the event already has. A null scope
	 * does nothing.
	 */
	fun applyScopeToEvent(event: SentryBaseEvent, scope: Scope?) {
		scope?.let {
			if (event.t == null) {
				event.t = it.d
			}
			if (event.y == null) {
				event.y = it.b
			}
			val tags = event.u
			val scopeTags = it.g
			// An event without tags receives a copy of the scope tags. Otherwise only keys the
			// event lacks are added, so an event tag "env=a" survives a scope tag "env=b".
			if (tags == null) {
				val map = HashMap(MapCopier.copyOf(scopeTags))
				event.u = HashMap(map)
			} else {
				for (entry in MapCopier.copyOf(scopeTags).entries) {
					if (!event.u.containsKey(entry.key)) {
						event.u[entry.key as String] = entry.value as String
					}
				}
			}
			val breadcrumbs = event.C
			val scopeBreadcrumbs = it.f
			// Breadcrumbs are appended and re-sorted with the object in cache only when the event
			// already has some. An event without breadcrumbs receives a copy in scope order.
			if (breadcrumbs == null) {
				val copy = ArrayList(scopeBreadcrumbs)
				event.C = ArrayList(copy)
			} else if (!scopeBreadcrumbs.isEmpty()) {
				breadcrumbs.addAll(scopeBreadcrumbs)
				Collections.sort(breadcrumbs, cache as P0_2)
			}
			val extras = event.E
			val scopeExtras = it.h
			if (extras == null) {
				val copy = HashMap(scopeExtras)
				event.E = HashMap(copy)
			} else {
				for (entry in scopeExtras.entries) {
					if (!event.E.containsKey(entry.key))
						event.E[entry.key as String] = entry.value
				}
			}
			// Scope contexts are added only under keys the event's contexts do not already hold.
			for (entry in Contexts(it.o).entries) {
				val key = entry.key
				val contexts = event.r
				if (!contexts.containsKey(key)) {
					contexts[entry.key as String] = entry.value
				}
			}
		}
	}

	/**
	 * Uses the sorted times from the kind 5 constructor. An index at or past the end of the array
	 * means no later event, and it becomes -1.
	 */
	override fun getNextEventTimeIndex(timeUs: Long): Int {
		return (sink as LongArray).let {
			val index = ArraySearch.binarySearchCeil(it, timeUs, false)
			if (index >= it.size) -1 else index
		}
	}

	/**
	 * Builds a list of the missing required slots, where helper is the only optional one. For
	 * example, null context and null sink throw "Missing required properties: pc symbol".
	 */
	fun buildFrame(): Frame {
		var s: String
		if ((context as Long?) == null) {
			s = " pc"
		} else {
			s = ""
		}
		if ((sink as String?) == null) {
			s = s + " symbol"
		}
		if ((cache as Long?) == null) {
			s = kotlin.collections.unsigned.a_2.j(s, " offset")
		}
		if ((holder as Int?) == null) {
			s = kotlin.collections.unsigned.a_2.j(s, " importance")
		}
		if (!s.isEmpty()) {
			throw IllegalStateException("Missing required properties:$s")
		}
		return Frame(
			(context as Long),
			(sink as String),
			(helper as String?),
			(cache as Long),
			(holder as Int),
		)
	}

	/**
	 * Items go in a fixed order: event, session, profile, then each attachment. The envelope id
	 * comes from the event, or from the profiling data when there is no event.
	 */
	fun buildEnvelope(event: SentryBaseEvent?, attachments: ArrayList<Attachment>?, session: Session?, traceContext: TraceContext?, profilingTraceData: ProfilingTraceData?): c_2? {
		val items = ArrayList<SentryEnvelopeItem>()
		val r = this.context as SentryOptions
		var eventId: SentryId? = null
		if (event != null) {
			val serializer = r.serializer
			val charset: Charset = SentryEnvelopeItem.d
			Objects2.requireNonNull(serializer, "ISerializer is required.")
			val serializeCall = IndexedCallable(
				3, serializer, event,
			)
			val cachedItem = C0(serializeCall, 1)
			val itemType = SentryItemType.resolve(event)
			val lengthCall = U0_2(cachedItem, 2)
			val itemHeader = SentryEnvelopeItemHeader(
				itemType, lengthCall, "application/json", null, null,
			)
			val dataCall = U0_2(cachedItem, 3)
			items.add(
				SentryEnvelopeItem(
					itemHeader, dataCall,
				),
			)
			eventId = event.c
		}
		if (session != null) {
			// A session item is added even without an event. This is how captureEvent sends
			// session-only updates for dropped events.
			items.add(SentryEnvelopeItem.b(r.serializer, session))
		}
		if (profilingTraceData != null) {
			val maxTraceFileSize = r.maxTraceFileSize
			val serializer = r.serializer
			val charset: Charset = SentryEnvelopeItem.d
			val file = profilingTraceData.c
			val traceCall = W0_2(
				file, maxTraceFileSize, profilingTraceData, serializer,
			)
			val cachedItem = C0(traceCall, 1)
			val itemType = SentryItemType.Profile
			val lengthCall = U0_2(cachedItem, 0)
			val name = file.name
			val itemHeader = SentryEnvelopeItemHeader(
				itemType, lengthCall, "application-json", name, null,
			)
			val dataCall = U0_2(cachedItem, 1)
			items.add(
				SentryEnvelopeItem(
					itemHeader, dataCall,
				),
			)
			// The profile's id is used only when no event supplied one.
			if (eventId == null) {
				eventId = SentryId(profilingTraceData.M)
			}
		}
		if (attachments != null) {
			for (attachment in attachments) {
				val serializer = r.serializer
				val logger = r.logger
				val maxAttachmentSize = r.maxAttachmentSize
				val charset: Charset = SentryEnvelopeItem.d
				val attachmentCall = W0_2(
					attachment, maxAttachmentSize, serializer, logger
				)
				val cachedItem = C0(attachmentCall, 1)
				val itemType = SentryItemType.Attachment
				val lengthCall = U0_2(cachedItem, 12)
				val contentType = attachment.d
				val filename = attachment.c
				val attachmentType = attachment.e
				val itemHeader = SentryEnvelopeItemHeader(
					itemType, lengthCall, contentType, filename, attachmentType,
				)
				val dataCall = U0_2(cachedItem, 13)
				items.add(
					SentryEnvelopeItem(
						itemHeader, dataCall,
					),
				)
			}
		}
		// Returns null when there are no items. captureEvent and captureTransaction check for null
		// before sending.
		return if (!items.isEmpty()) {
			val sdkVersion = r.sdkVersion
			val header = SentryEnvelopeHeader(eventId, sdkVersion, traceContext)
			c_2(header, items)
		} else {
			null
		}
	}

	/**
	 * Builds a single ReplayVideo item from the replay event, its recording and the event's file.
	 * captureReplayEvent passes its Backfillable flag as cleanupReplayFolder.
	 */
	fun buildReplayEnvelope(replayEvent: SentryReplayEvent, recording: ReplayRecording?, traceContext: TraceContext?, cleanupReplayFolder: Boolean): c_2 {
		val list = ArrayList<SentryEnvelopeItem>()
		val r = this.context as SentryOptions
		val serializer = r.serializer
		val logger = r.logger
		val charset: Charset = SentryEnvelopeItem.d
		val file = replayEvent.F
		val cachedItem = C0(
			V0_2(
				serializer,
				replayEvent, recording, file, logger, cleanupReplayFolder,
			),
			1,
		)
		val itemHeader = SentryEnvelopeItemHeader(
			SentryItemType.ReplayVideo,
			U0_2(
				cachedItem, 6,
			),
			null, null, null,
		)
		list.add(
			SentryEnvelopeItem(
				itemHeader, U0_2(
					cachedItem, 8,
				),
			),
		)
		val eventId = replayEvent.c
		val header = SentryEnvelopeHeader(
			eventId, r.sdkVersion, traceContext,
		)
		return c_2(header, list)
	}

	/**
	 * Returns null when tracking is off or no aggregator exists. Otherwise it sums the first
	 * metrics array.
	 */
	fun collectFrameCounts(): io.sentry.android.core.d_2? {
		if (!isFramesTrackingEnabled()) {
			return null
		}
		val aggregator = this.context as FrameMetricsAggregator?
		if (aggregator == null) {
			return null
		} else {
			var total = 0
			var slow = 0
			var frozen = 0
			val metrics = aggregator.a.b as Array<SparseIntArray?>
			val array: SparseIntArray? = if (metrics.isNotEmpty()) metrics[0] else null
			if (array != null) {
				for (i in 0 until array.size()) {
					val keyAt = array.keyAt(i)
					val valueAt = array.valueAt(i)
					total += valueAt
					// Every value counts toward total, keys above 700 count as frozen, and keys
					// above 16 up to 700 count as slow. For example, {10:50, 20:3, 800:1} gives
					// total 54, slow 3 and frozen 1.
					if (keyAt > 700) {
						frozen += valueAt
					} else if (keyAt > 16) {
						slow += valueAt
					}
				}
			}
			return io.sentry.android.core.d_2(total, slow, frozen)
		}
	}

	/**
	 * The hint is cleared before sending, so a passed hint comes back empty. Only IOException is
	 * turned into EMPTY_ID.
	 */
	fun captureEnvelope(envelope: c_2, hint0: Hint?): SentryId {
		val hint = hint0 ?: Hint()
		return try {
			hint.clear()
			sendEnvelopeWithResult(envelope, hint)
		} catch (e: IOException) {
			(context as SentryOptions).logger.log(
				SentryLevel.ERROR,
				"Failed to capture envelope.",
				e,
			)
			SentryId.EMPTY_ID
		}
	}

	/**
	 * Builds a new Dispatcher on every call, pulling each dependency from its provider in slot
	 * order.
	 */
	override fun get(): Any {
		val executor = (this.context as ValueProvider).get() as Executor
		val backendRegistry = (this.sink as ValueProvider).get() as BackendRegistry
		val workScheduler = (this.helper as InstanceProvider).get() as WorkScheduler
		val eventStore = (this.cache as ValueProvider).get() as EventStore
		val guard = (this.holder as ValueProvider).get() as SynchronizationGuard
		return Dispatcher(executor, backendRegistry, workScheduler, eventStore, guard)
	}

	fun captureEvent(event: SentryEvent, scope: Scope?, hint0: Hint?): SentryId {
		val hint = hint0 ?: Hint()
		// Scope attachments are copied into the hint first, so collectAttachments sees them when
		// the envelope is built.
		if (shouldApplyScope(event, hint)) {
			if (scope != null) { val scopeAttachments = CopyOnWriteArrayList(scope.p); hint.b.addAll(scopeAttachments) }
		}
		var result: SentryId = SentryId.EMPTY_ID
		val options = this.context as SentryOptions
		val logger = options.logger
		val debug = SentryLevel.DEBUG
		logger.log(debug, "Capturing event: %s", event.c)
		// Events whose throwable type is ignored are dropped before any scope or processor work,
		// and one lost Error is recorded.
		val throwable = event.a()
		if (throwable != null) {
			if(options.containsIgnoredExceptionForType(throwable)) {
				options.logger.log(debug, "Event was dropped as the exception %s is ignored", throwable.javaClass)
				val clientReportRecorder = options.clientReportRecorder
				val reason = DiscardReason.EVENT_PROCESSOR
				clientReportRecorder.recordLostEvent(reason, DataCategory.Error)
				return result
			}
		}
		var processed: SentryEvent? = event
		// The scope is applied only when the hint allows it. Its own processors (scope.i) then run
		// before the global options processors.
		if (shouldApplyScope(event, hint)) {
			if (scope != null) {
				applyScopeToEvent(event, scope)
				if (event.L == null) {
					val transaction = scope.a
					event.L = transaction?.name
				}
				if (event.M == null) {
					val fingerprint = scope.e
					event.M = if (fingerprint != null) ArrayList(fingerprint) else null
				}
				val transaction = scope.a
				// The span is the transaction's b() result, falling back to the transaction
				// itself. When contexts.a() is null, it is filled from that span, or from the
				// scope when there is no transaction.
				val span = if (transaction != null) (transaction.b() ?: transaction) else null
				val contexts = event.r
				if(contexts.a() == null) {
					if (span == null) {
						contexts.c(N1_2.a(scope.q))
					} else {
						contexts.c(span.n())
					}
				}
				processed = applyEventProcessors(event, hint, scope.i)
			}
			if (processed == null) {
				(context as SentryOptions).logger.log(debug, "Event was dropped by applyScope")
				return SentryId.EMPTY_ID
			}
		}
		// Global processors run even when there is no scope or scope application was skipped.
		var finalEvent = applyEventProcessors(processed, hint, (context as SentryOptions).eventProcessors)
		if(finalEvent != null) {
			// Only a null result from beforeSend or a thrown exception counts as a BEFORE_SEND
			// drop. An event already dropped by processors skips this whole block.
			val beforeSend = options.beforeSend
			if(beforeSend != null) {
				try {
					finalEvent = (beforeSend as EventInfo).execute(finalEvent, hint)
				} catch (e: Throwable) {
					options.logger.log(SentryLevel.ERROR, "The BeforeSend callback threw an exception. It will be added as breadcrumb and continue.", e)
					finalEvent = null
				}
			}
			if(finalEvent == null) {
				(context as SentryOptions).logger.log(SentryLevel.DEBUG, "Event was dropped by beforeSend")
				(context as SentryOptions).clientReportRecorder.recordLostEvent(DiscardReason.BEFORE_SEND, DataCategory.Error)
			}
		}
		if (finalEvent == null) {
			return result
		}
		// Takes a clone of the session under the scope lock before updating, so the comparison
		// below sees the state from before this event.
		val sessionBefore: Session? = if (scope != null) {
			synchronized(scope.l) {
				if (scope.k != null) scope.k.clone() else null
			}
		} else {
			null
		}
		var sessionAfter: Session? = null
		// A session that is already not Ok is not updated. sessionAfter stays null and no session
		// item is built.
		if (sessionBefore != null && sessionBefore.w != Session.State.Ok) {
			sessionAfter = null
		} else {
			if (HintHelper.shouldApplyScopeData(hint)) {
				if (scope != null) {
					// The updater changes the live session under the same lock, and the result is
					// cloned so later changes to the scope do not affect the envelope.
					val updater = IndexedCallback(this, finalEvent, hint, 7)
					sessionAfter = synchronized(scope.l) {
						updater.accept(scope.k)
						if (scope.k != null) scope.k.clone() else null
					}
				} else {
					(context as SentryOptions).logger.log(
						SentryLevel.INFO,
						"Scope is null on client.captureEvent",
					)
				}
			}
		}
		// The event is dropped when the rate is below the draw. With a rate of 0.25, a draw of 0.6
		// drops it and 0.1 keeps it. A sampled-out event can still send its session update below.
		if (options.sampleRate != null) {
			val sampleRandom = helper as SecureRandom?
			if (sampleRandom != null) {
				if (options.sampleRate < sampleRandom.nextDouble()) {
					(context as SentryOptions).logger.log(
						SentryLevel.DEBUG,
						"Event %s was dropped due to sampling decision.",
						finalEvent.c,
					)
					(context as SentryOptions).clientReportRecorder.recordLostEvent(
						DiscardReason.SAMPLE_RATE,
						DataCategory.Error,
					)
					finalEvent = null
				}
			}
		}
		// the session update is sent when the session crashed or got its first error through this event
		val sessionChanged: Boolean = if (sessionAfter != null) {
			if (sessionBefore != null) {
				((sessionAfter.w == Session.State.Crashed) &&
						(sessionBefore.w != Session.State.Crashed)) ||
					((sessionAfter.s.get() > 0) &&
							(sessionBefore.s.get() <= 0))
			} else {
				true
			}
		} else {
			false
		}
		if (finalEvent == null && !sessionChanged) {
			(context as SentryOptions).logger.log(
				SentryLevel.DEBUG,
				"Not sending session update for dropped event as it did not cause the session health to change.",
			)
			return result
		}
		// The result is the event's id, or EMPTY_ID when only a session update is sent.
		result = if (finalEvent == null) result else {
			val eventId = finalEvent.c
			eventId ?: result
		}
		val backfillable = Backfillable::class.java.isInstance(HintHelper.captureExceptionGuard(hint))
		if (finalEvent != null && !backfillable) {
			if (finalEvent.d() || finalEvent.c() != null) {
				(context as SentryOptions).replayController.j((finalEvent.c() != null))
			}
		}
		try {
			// Backfilled events build their trace context from the event itself. Others take it
			// from the scope's transaction or, when there is none, from the scope's baggage.
			val traceContext: TraceContext? = if (backfillable) {
				if (finalEvent != null) BaggageData.fromEvent(
					finalEvent, (context as SentryOptions)).toTraceContext() else null
			} else {
				if (scope != null) {
					val transaction = scope.a
					if (transaction != null)
						transaction.c()
					else {
						val sentryOptions = context as SentryOptions
						val baggage = scope.e(io.sentry.instrumentation.file.d_2(sentryOptions, scope)).t as BaggageData?
						baggage?.toTraceContext()
					}
				} else {
					null
				}
			}
			// Attachments are collected only when an event remains. A dropped event with a changed
			// session sends a session-only envelope.
			val envelope = buildEnvelope(finalEvent,
				if (finalEvent != null) collectAttachments(hint) else null,
				sessionAfter, traceContext, null)
			hint.clear()
			if (envelope != null) {
				result = sendEnvelopeWithResult(envelope, hint)
			}
		} catch (e: IOException) {
			(context as SentryOptions).logger.log(
				SentryLevel.WARNING,
				e,
				"Capturing event %s failed.",
				result,
			)
			// if there was an error capturing the event, we return an emptyId
			result = SentryId.EMPTY_ID
		} catch (e: SentryEnvelopeException) {
			(context as SentryOptions).logger.log(
				SentryLevel.WARNING,
				e,
				"Capturing event %s failed.",
				result,
			)
			// if there was an error capturing the event, we return an emptyId
			result = SentryId.EMPTY_ID
		}
		// When the SDK hint is a TransactionEnd, the scope's transaction is finished as ABORTED. A
		// DiskFlushNotification also receives transaction.f(), and the hint is passed on.
		if(scope != null) {
			val transaction = scope.a
			if(transaction != null) {
				if(TransactionEnd::class.java.isInstance(HintHelper.captureExceptionGuard(hint)))  {
					val sdkHint = HintHelper.captureExceptionGuard(hint)
					if (sdkHint is DiskFlushNotification) {
						sdkHint.g(transaction.f())
						transaction.g(SpanStatus.ABORTED, false, hint)
					} else {
						transaction.g(SpanStatus.ABORTED, false, null)
					}
				}
			}

		}
		return result
	}

	/**
	 * Scope values only fill gaps in tags, user-level fields and contexts. Unlike
	 * applyScopeToEvent, breadcrumbs and extras are not copied, and only global processors run.
	 */
	fun captureReplayEvent(replayEvent: SentryReplayEvent, scope: Scope?, hint0: Hint?): SentryId {
		val hint = hint0 ?: Hint()
		if (shouldApplyScope(replayEvent, hint)) {
			if (scope != null) {
				if (replayEvent.t == null) {
					replayEvent.t = scope.d
				}
				if (replayEvent.y == null) {
					replayEvent.y = scope.b
				}
				val tags = replayEvent.u
				val scopeTags = scope.g
				if (tags == null) {
					val map = HashMap(MapCopier.copyOf(scopeTags))
					replayEvent.u = HashMap(map)
				} else {
					for (entry in MapCopier.copyOf(scopeTags).entries) {
						if(!replayEvent.u.containsKey(entry.key))
							replayEvent.u[entry.key as String] = entry.value as String
					}
				}
				val contexts = replayEvent.r
				for (entry in Contexts(scope.o).entries) {
					if(!contexts.containsKey(entry.key))
						contexts[entry.key as String] = entry.value
				}
				val transaction = scope.a
				val span = if (transaction != null) (transaction.b() ?: transaction) else null
				if (contexts.a() == null) {
					if (span == null) {
						contexts.c(N1_2.a(scope.q))
					} else {
						contexts.c(span.n())
					}
				}
			}
		}
		val options = context as SentryOptions
		options.logger.log(SentryLevel.DEBUG, "Capturing session replay: %s", replayEvent.c)
		var result: SentryId = SentryId.EMPTY_ID
		// The returned id is the replay event's own id, not the envelope header id. It becomes
		// EMPTY_ID only on IOException or a drop.
		val eventId = replayEvent.c
		if (eventId != null) {
			result = eventId
		}
		var replay: SentryReplayEvent? = replayEvent
		for (processor in options.eventProcessors) {
			try {
				replay = processor.process(replay, hint)
			} catch (e: Throwable) {
				options.logger.log(
					SentryLevel.ERROR,
					e,
					"An exception occurred while processing replay event by processor: %s",
					processor.javaClass.name,
				)
			}

			// A null result stops the loop and records one lost Replay.
			if (replay == null) {
				options.logger.log(SentryLevel.DEBUG, "Replay event was dropped by a processor: %s", processor.javaClass.name)
				options.clientReportRecorder.recordLostEvent(DiscardReason.EVENT_PROCESSOR, DataCategory.Replay)
				break
			}
		}
		if (replay == null) {
			options.logger.log(SentryLevel.DEBUG, "Replay was dropped by Event processors.")
			return SentryId.EMPTY_ID
		}

		var traceContext: TraceContext? = null
		try {
			if (scope != null) {
				val transaction = scope.a
				if (transaction != null) {
					traceContext = transaction.c()
				} else {
					val baggage = scope.e(io.sentry.instrumentation.file.d_2(options, scope)).t as BaggageData?
					if(baggage != null) {
						traceContext = baggage.toTraceContext()
					}
				}
			}
			val backfillable = Backfillable::class.java.isInstance(HintHelper.captureExceptionGuard(hint))
			// The recording comes from the hint's f field, and the Backfillable flag decides
			// cleanupReplayFolder. The transport is called directly, so the beforeEnvelope
			// callback is not run for replays.
			val envelope = buildReplayEnvelope(replay, hint.f, traceContext, backfillable)
			hint.clear()
			(sink as ITransport).send(envelope, hint)
		} catch (e: IOException) {
			options.logger.log(
				SentryLevel.WARNING,
				e,
				"Capturing event %s failed.",
				result
			)
			// if there was an error capturing the event, we return an emptyId
			result = SentryId.EMPTY_ID
		}
		return result
	}

	/**
	 * A session whose C field is null or empty is only logged and never sent. Otherwise an
	 * envelope with a null id is built and sent through captureEnvelope, which swallows transport
	 * IOExceptions.
	 */
	fun captureSession(session: Session, hint: Hint?) {
		Objects2.requireNonNull(session, "Session is required.")
		val options = context as SentryOptions
		val s = session.C
		if (s != null && s.isNotEmpty()) {
			val envelope: c_2
			try {
				val serializer = options.serializer
				val sdkVersion = options.sdkVersion
				Objects2.requireNonNull(serializer, "Serializer is required.")
				envelope = c_2(
					null, sdkVersion,
					SentryEnvelopeItem.b(serializer, session),
				)
			} catch (e: IOException) {
				options.logger.log(SentryLevel.ERROR, "Failed to capture session.", e)
				return
			}
			captureEnvelope(envelope, hint)
		} else options.logger.log(SentryLevel.WARNING, "Sessions can't be captured without setting a release.")
	}

	/**
	 * The index must lie in 0 until getEventTimeCount(). Outside that range the array access
	 * throws.
	 */
	override fun getEventTime(index: Int): Long {
		return (sink as LongArray)[index]
	}

	/**
	 * Follows the same order as captureEvent: scope, scope processors, global processors,
	 * before-send callback, send. There is no sampling here, and failures return EMPTY_ID.
	 */
	fun captureTransaction(transaction: SentryTransaction, traceContext: TraceContext?, scope: Scope?, hint0: Hint?, profilingTraceData: ProfilingTraceData?): SentryId {
		var processed: SentryTransaction? = transaction
		val hint = hint0 ?: Hint()
		if (shouldApplyScope(transaction, hint)) {
			if (scope != null) {
				val scopeAttachments = CopyOnWriteArrayList(scope.p); hint.b.addAll(scopeAttachments)
			}
		}
		val options = context as SentryOptions
		val logger = options.logger
		val debug = SentryLevel.DEBUG
		logger.log(debug, "Capturing transaction: %s", transaction.c)
		val emptyId: SentryId = SentryId.EMPTY_ID
		var eventId: SentryId = transaction.c ?: emptyId
		if (shouldApplyScope(transaction, hint)) {
			// applyScopeToEvent is called even with a null scope, and then it does nothing. The
			// scope processors need a non-null scope.
			applyScopeToEvent(transaction, scope)
			if (scope != null) {
				processed = applyTransactionProcessors(transaction, hint, scope.i)
			}
			if (processed == null) {
				options.logger.log(debug, "Transaction was dropped by applyScope")
			}
		}
		if (processed != null) {
			processed = applyTransactionProcessors(processed, hint, options.eventProcessors)
		}
		if (processed == null) {
			options.logger.log(debug, "Transaction was dropped by Event processors.")
			return emptyId
		}

		// Spans are counted after the processors and before the callback, so the callback's
		// removals can be reported separately.
		val spans = processed.I
		val size = spans.size
		val beforeSendTransaction = options.beforeSendTransaction
		if (beforeSendTransaction != null) {
			try {
				processed = beforeSendTransaction.execute(processed, hint)
			} catch (e: Throwable) {
				options.logger.log(SentryLevel.ERROR, "The BeforeSendTransaction callback threw an exception. It will be added as breadcrumb and continue.", e)
				processed = null
			}
		}
		if (processed == null) {
			options.logger.log(debug, "Transaction was dropped by beforeSendTransaction.")
			options.clientReportRecorder.recordLostEvent(DiscardReason.BEFORE_SEND, DataCategory.Transaction)
			// When the callback drops the transaction, one more span than the count is recorded.
			// For example, 8 spans records 9.
			options.clientReportRecorder.recordLostEvent(DiscardReason.BEFORE_SEND, DataCategory.Span, (size + 1).toLong())
			return emptyId
		}
		val sizeAfter = processed.I.size
		// When the callback only removes spans, the difference is recorded. For example, 8 spans
		// before and 5 after records 3.
		if (sizeAfter < size) {
			val os = arrayOfNulls<Any>(1)
			val dropped = size - sizeAfter
			val logger1 = options.logger
			os[0] = dropped
			logger1.log(
				debug,
				"%d spans were dropped by beforeSendTransaction.",
				*os,
			)
			options.clientReportRecorder.recordLostEvent(
				DiscardReason.BEFORE_SEND,
				DataCategory.Span,
				dropped.toLong(),
			)
		}
		try {
			val attachments = collectAttachments(hint)
			val transactionAttachments = ArrayList<Attachment>()
			// Only attachments flagged isAddToTransactions go with a transaction.
			for (attachment in attachments) {
				if (attachment.isAddToTransactions) transactionAttachments.add(attachment)
			}
			val envelope = buildEnvelope(processed, transactionAttachments, null, traceContext, profilingTraceData)
			hint.clear()
			if (envelope != null) {
				eventId = sendEnvelopeWithResult(envelope, hint)
			}
		} catch (e: IOException) {
			options.logger.log(SentryLevel.WARNING, e, "Capturing transaction %s failed.", eventId)
			// if there was an error capturing the event, we return an emptyId
			eventId = SentryId.EMPTY_ID
		} catch (e: SentryEnvelopeException) {
			options.logger.log(SentryLevel.WARNING, e, "Capturing transaction %s failed.", eventId)
			// if there was an error capturing the event, we return an emptyId
			eventId = SentryId.EMPTY_ID
		}
		return eventId
	}

	/**
	 * Closes in this order: metrics aggregator, transport flush and close, then Closeable event
	 * processors. Each step's IOException is logged, so later steps still run.
	 */
	fun close(isRestarting: Boolean) {
		val transport = (this.sink as ITransport)
		val options = this.context as SentryOptions
		options.logger.log(SentryLevel.INFO, "Closing SentryClient.")
		try {
			(this.holder as F_2).close()
		} catch (e: IOException) {
			options.logger.log(
				SentryLevel.WARNING,
				"Failed to close the metrics aggregator.", e,
			)
		}
		try {
			// A restart flushes with a zero timeout. Otherwise the flush waits up to
			// shutdownTimeoutMillis.
			transport.flush(if (isRestarting) 0L else options.shutdownTimeoutMillis)
			transport.close(isRestarting)
		} catch (e: IOException) {
			options.logger.log(
				SentryLevel.WARNING,
				"Failed to close the connection to the Sentry Server.", e,
			)
		}
		for (processor in options.eventProcessors) {
			if (processor is Closeable) {
				try {
					(processor).close()
				} catch (e: IOException) {
					val os = arrayOf<Any>(processor, e)
					options.logger.log(
						SentryLevel.WARNING,
						"Failed to close the event processor {}.", *os,
					)
				}
			}
		}
	}

	fun getTelephonyManagers(): HashMap<Int, TelephonyManager> {
		val subscriptions = (this.sink as SubscriptionsHolder)
		val list = subscriptions.subscriptionIds()
		val cached = this.cache as HashMap<Int, TelephonyManager>?
		if(cached == null || (this.holder as List<Int>).size != list.size || !(this.holder as List<Int>).containsAll(list)) {
			val managers = HashMap<Int, TelephonyManager>()
			val systemService = (context as Context).applicationContext.getSystemService(Context.TELEPHONY_SERVICE)
			val manager = systemService as? TelephonyManager
			if(manager != null) {
				Objects.toString(list)
				for (item in list) {
					val subscriptionId = (item as Number).toInt()
					// A per-subscription manager is created only when canCreateForSubscription is
					// true. Otherwise that id is skipped.
					val subscriptionManager = (this.helper as DeviceSdkInfo).canCreateForSubscription().let { if (it)
						manager.createForSubscriptionId(subscriptionId)
					else
						null
					}
					if(subscriptionManager != null) {
						managers.put(subscriptionId, subscriptionManager)
					}
				}
				this.holder = list
				// When no per-subscription manager was made, the default subscription id maps to
				// the base manager, so the map is not left empty.
				if(managers.isEmpty()) {
					managers.put(subscriptions.defaultSubscriptionId(), manager)
				}
			}
			// If the telephony service is unavailable, an empty map is cached and holder keeps its
			// old list. The next call only rebuilds if the subscription ids differ from that old
			// list.
			this.cache = managers
			return managers
		} else {
			return cached
		}
	}

	/**
	 * Only EXECUTE_IMMEDIATELY and EXECUTE_IMMEDIATELY_IGNORE_DELAY inputs can change. Any other
	 * state is returned as is. Non-intensive tasks are checked against named delays and intensive
	 * tasks against unnamed ones. A passing check returns EXECUTE_IMMEDIATELY_IGNORE_DELAY and a
	 * failing one returns DO_NOTHING.
	 */
	fun decideExecution(task: Task, state0: ExecutionDecision): ExecutionDecision {
		var state = state0
		val intensive = task.isIntensive
		val configRepository = context as b1_2
		val taskRepository = (cache as TaskRepository)
		if (!intensive) {
			val delayIds = task.crossTaskDelayIds
			if (!delayIds.isEmpty()) {
				when (state) {
					ExecutionDecision.EXECUTE_IMMEDIATELY, ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
						// With no configured delays, the input state is returned unchanged.
						if ((configRepository.s as ConfigHolder).taskDelayConfig.current.delays.isEmpty()) {
							return state
						}
						if (!delayIds.isEmpty()) {
							val delays = (configRepository.s as ConfigHolder).taskDelayConfig.current.delays
							val namedDelays = ArrayList<Any?>()
							for (o in delays) {
								if (!(o as DelayedAction).name.isBlank()) {
									namedDelays.add(o)
								}
							}
							// A named delay matters only when its name equals one of the task's
							// delay ids. The first matching delay whose trigger is not yet
							// satisfied returns DO_NOTHING.
							for (item in namedDelays) {
								val delay = item as DelayedAction
								task.name()
								val delayName = delay.name
								for (delayId in delayIds) {
									task.name()
									if (delayId == delay.name) {
										// The reference time is the latest lastRunTime among all
										// stored tasks that share the delay id. For example, runs
										// at 100, 250 and 180 give 250. If no stored task carries
										// the id, a NoSuchElementException is thrown.
										val allTasks = (taskRepository as ScheduledTaskRepository).getTasks()
										val matchingTasks = ArrayList<Any?>()
										for (o in allTasks) {
											if ((o as Task).crossTaskDelayIds.contains(delayId)) {
												matchingTasks.add(o)
											}
										}
										val iterator = matchingTasks.iterator()
										if (!iterator.hasNext()) {
											throw NoSuchElementException()
										}
										var lastRun = (iterator.next() as Task).schedule.lastRunTime
										while (iterator.hasNext()) {
											val nextRun = (iterator.next() as Task).schedule.lastRunTime
											if (lastRun < nextRun) {
												lastRun = nextRun
											}
										}
										if (!isTriggerSatisfied(delay, task, lastRun)) {
											task.name()
											state = ExecutionDecision.DO_NOTHING
											return state
										}
									}
								}
							}
							// Every matching named delay was satisfied, or none matched, so the
							// task may run while ignoring delays.
							task.name()
							state = ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY
							return state
						}
						state = ExecutionDecision.DO_NOTHING
						return state
					}
					else -> {}
				}
			}
		}
		if(task.isIntensive) {
			when (state) {
				ExecutionDecision.EXECUTE_IMMEDIATELY, ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY -> {
					if ((configRepository.s as ConfigHolder).taskDelayConfig.current.delays.isEmpty()) {
						return state
					}
					val delays = (configRepository.s as ConfigHolder).taskDelayConfig.current.delays
					val unnamedDelays = ArrayList<Any?>()
					for (o in delays) {
						if ((o as DelayedAction).name.isBlank()) {
							unnamedDelays.add(o)
						}
					}
					// With no unnamed delays configured, the intensive task keeps its input state.
					if (unnamedDelays.isEmpty()) {
						return state
					} else {
						val iterator = unnamedDelays.iterator()
						var delay: DelayedAction
						var number: Number
						// Tries each unnamed delay against the stored last intensive run time
						// (default 0). The first satisfied delay allows execution, and running out
						// of delays returns DO_NOTHING.
						do {
							if (!iterator.hasNext()) {
								state = ExecutionDecision.DO_NOTHING
								return state
							}
							delay = iterator.next() as DelayedAction
							val repository = (taskRepository as ScheduledTaskRepository)
							val lastRun: Number = repository.keyValueStore.getLong("last_intensive_task_run_time", 0L)
							number = lastRun
						} while (!isTriggerSatisfied(delay, task, number.toLong()))
						state = ExecutionDecision.EXECUTE_IMMEDIATELY_IGNORE_DELAY
					}
				}
				else -> {}
			}
		}
		return state
	}

	/**
	 * Builds image cues, then text cues, for the given time. Image entries need a Base64 string in
	 * holder under their id, and entries without one are skipped.
	 */
	override fun getCues(timeUs: Long): List<Cue> {
		val root = this.context as CellInfo
		val list = ArrayList<Pair<*, *>>()
		root.collectImageEntries(timeUs, root.regionId, list)
		val map = TreeMap<Any, Any>()
		root.collectTextEntries(timeUs, false, root.regionId, map)
		val regionMap = this.cache as HashMap<Any, Any>
		root.applyStyles(timeUs, this.helper as Map<*, *>, regionMap, root.regionId, map)
		val cues = ArrayList<Cue>()
		for (pair in list) {
			val second = pair.second
			val s = (this.holder as HashMap<*, *>)[second] as String?
			if (s == null) {
				continue
			}
			// Decodes the stored Base64 with default flags into a bitmap. Its placement comes from
			// the region map entry for the pair's first value.
			val bs = Base64.decode(s, 0)
			val bitmap: Bitmap = BitmapFactory.decodeByteArray(bs, 0, bs.size)
			val region = regionMap[(pair.first)] as TtmlRegionInfo
			cues.add(Cue(
				null, null, null, bitmap,
				region.line, 0, region.lineAnchor, region.position, 0, Integer.MIN_VALUE, -3.4028235E38f, region.width, region.height, false, -16777216, region.verticalType, 0f,
			)
			)
		}
		for (entry in map.entries) {
			val region = regionMap[entry.key] as TtmlRegionInfo
			val value = entry.value as SpanItem
			val builder = value.text as SpannableStringBuilder
			// Text covered by DeleteTextSpan is removed before whitespace is normalized.
			val deleteSpans = builder.getSpans(0, builder.length, DeleteTextSpan::class.java)
			for (span in deleteSpans) {
				builder.replace(builder.getSpanStart(span), builder.getSpanEnd(span), "")
			}
			// collapse runs of spaces into one
			var i = 0
			// At each space, the spaces that follow it are counted and deleted from i onward,
			// leaving one. For example, "a   b" becomes "a b".
			while (i < builder.length) {
				if (builder[i] == ' ') {
					var end = i + 1
					val start: Int = end
					while (end < builder.length && builder[end] == ' ') {
						end++
					}
					val count = end - start
					if (count > 0) {
						builder.delete(i, count + i)
					}
				}

				++i
			}

			// The next passes strip a leading space, a space after a newline, a trailing space, a
			// space before a newline and a trailing newline. For example, "  x \n y " becomes
			// "x\ny".
			if (builder.length > 0 && builder[0] == ' ') {
				builder.delete(0, 1)
			}
			var j = 0
			while (j < builder.length - 1) {
				if (builder[j] == '\n') {
					val next = j + 1
					if (builder[next] == ' ') {
						builder.delete(next, j + 2)
					}
				}

				++j
			}
			if (builder.length > 0 && builder[builder.length - 1] == ' ') {
				builder.delete(builder.length - 1, builder.length)
			}
			var k = 0
			while (k < builder.length - 1) {
				if (builder[k] == ' ') {
					val next = k + 1
					if (builder[next] == '\n') {
						builder.delete(k, next)
					}
				}

				++k
			}
			if (builder.length > 0 && builder[builder.length - 1] == '\n') {
				builder.delete(builder.length - 1, builder.length)
			}
			// Each text cue takes its line, position, size and text-size settings from its region
			// before being built.
			value.line = (region.line)
			value.lineType = (region.lineType)
			value.lineAnchor = (region.lineAnchor)
			value.position = (region.position)
			value.size = (region.width)
			value.textSize = (region.textSize)
			value.textSizeType = (region.textSizeType)
			value.verticalType = (region.verticalType)
			cues.add(value.build())
		}
		return cues
	}

	/**
	 * Splits the stored value on commas, so "a,b" gives ["a", "b"]. A null stored value returns
	 * null.
	 */
	fun getSdkInTheAppList(): List<String>? {
		val s = (this.holder as AtomicReference<String?>).get()
		if (s != null) {
			return s.split(",").toMutableList()
		}
		return null
	}

	override fun getEventTimeCount(): Int {
		return (sink as LongArray).size
	}

	/**
	 * Kind 3 prints the font-request fields and each certificate list as Base64 strings with
	 * default flags, ending in the fixed "}mCertificatesArray: 0". Every other kind uses the
	 * default toString.
	 */
	override fun toString(): String {
		when (kind) {
			3 -> {
				val builder = StringBuilder()
				builder.append("FontRequest {mProviderAuthority: " + (context as String?) + ", mProviderPackage: "
						+ (sink as String?) + ", mQuery: " + (helper as String?) + ", mCertificates:")
				var i = 0
				while (true) {
					val certificates = cache as List<*>
					if (i >= certificates.size) {
						return builder.append("}mCertificatesArray: 0").toString()
					}
					builder.append(" [")
					val list = certificates[i] as List<*>
					for (j in 0 until list.size) {
						builder.append(" \"")
						builder.append(Base64.encodeToString(list[j] as ByteArray, 0))
						builder.append("\"")
					}
					builder.append(" ]")
					i++
				}
			}
			else -> return super.toString()
		}
	}

	/**
	 * Fetches the preferences on every call. The kind 0 constructor and the three save methods
	 * need a Context in the context slot.
	 */
	fun prefs(): SharedPreferences {
		val sharedPreferences = (this.context as Context)
			.getSharedPreferences("sdkinsdkcontribution", Context.MODE_PRIVATE)
		return sharedPreferences
	}

	/**
	 * The regex matcher runs first, using the pattern from the current config. A null or negative
	 * result falls back to mapping the service state through the parcel mapper.
	 */
	fun getNrState(): Int? {
		val telephonyState = (context as RemoteConfigRepository2?)
		val serviceState = telephonyState?.serviceState
		val pattern = ((helper as b1_2).s as ConfigHolder).nrStateConfig.current.pattern
		val nrState = (sink as RegexMatcher).match(serviceState, pattern)
		if (nrState != null && nrState >= 0) {
			return nrState
		}
		val fallbackState = telephonyState?.serviceState
		return (holder as ServiceStateParcelMapper).nrStateOf(fallbackState)
	}

	/**
	 * A connected NR state returns FIVE_G. Display override types 3, 4 and 5 also return FIVE_G.
	 * Otherwise i is mapped: 13 gives FOUR_G, 18 gives IWLAN, and unlisted values give UNKNOWN.
	 */
	fun detectNetworkGeneration(i: Int): NetworkGeneration {
		StringBuilder("connection type checker: ").append(i)
		if (getNrState() == NrState.CONNECTED.value) {
			return NetworkGeneration.FIVE_G
		}
		val telephonyState = (context as RemoteConfigRepository2?)
		val displayInfo = telephonyState?.displayInfo
		val overrideType: Int? = if(telephonyState == null || displayInfo == null) null else displayInfo.overrideNetworkType
		if (overrideType == null || overrideType != 5) {
			if (overrideType == null || overrideType != 3) {
				if (overrideType == null || overrideType != 4) {
					return when(i) {
						0 -> NetworkGeneration.UNKNOWN
						1, 2, 4, 7, 11 -> NetworkGeneration.TWO_G
						3, 5, 6, 8, 9, 10, 12, 14, 15 -> NetworkGeneration.THREE_G
						13, 19 -> NetworkGeneration.FOUR_G
						18 -> NetworkGeneration.IWLAN
						20 -> NetworkGeneration.FIVE_G
						else -> NetworkGeneration.UNKNOWN
					}
				}
			}
		}
		return NetworkGeneration.FIVE_G
	}

	/**
	 * Returns the in-memory value, which is loaded from preferences at construction and updated by
	 * saveRunningSdkId.
	 */
	fun getRunningSdkId(): String? = (helper as AtomicReference<String?>).get()

	/**
	 * The explicit flag in cache wins. Otherwise the app's data-collection lock is read. An
	 * IllegalStateException from checkNotDeleted or the lookup gives false.
	 */
	@Synchronized
	fun isCrashlyticsEnabled(): Boolean {
		val enabledOverride = cache as Boolean?
		val booleanValue: Boolean
		if(enabledOverride != null)  {
			booleanValue = enabledOverride
		} else {
			booleanValue = try {
				val app = context as FirebaseHolder
				app.checkNotDeleted()
				val lock = app.dataCollection.get() as Lock
				synchronized(lock) {
					lock.check
				}
			} catch (e: IllegalStateException) {
				false
			}
		}
		Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)
		return booleanValue
	}

	/**
	 * True only when an aggregator exists, frames tracking is on and performance V2 is off.
	 */
	fun isFramesTrackingEnabled(): Boolean {
		val frameMetricsAggregator = context as FrameMetricsAggregator?
		return if(frameMetricsAggregator != null && (sink as SentryAndroidOptions).isEnableFramesTracking &&
			!(sink as SentryAndroidOptions).isEnablePerformanceV2) {
			true
		} else false
	}

	/**
	 * Satisfied only when all created triggers are met and the current time has reached l plus
	 * delayMillis. With l of 1000 and a delay of 500, it is true from time 1500. The current time
	 * comes from System.currentTimeMillis().
	 */
	fun isTriggerSatisfied(delay: DelayedAction, task: Task, l: Long): Boolean {
		task.name()
		val triggerTypes = delay.triggerTypes
		val triggers = (helper as TelephonyFactory).createTriggers(triggerTypes)
		(sink as SdkDataUsageLimitsMapper).javaClass
		if(SdkDataUsageLimitsMapper.allTriggersMet(task, triggers)) {
			val l1 = l + delay.delayMillis
			(holder as DateTimeRepository).javaClass
			System.currentTimeMillis()
			if(System.currentTimeMillis() >= l1) {
				return true
			}
		}
		return false
	}

	companion object {
		@JvmStatic
		fun captureExceptionWithMessage(e: Exception, message: String) {
			e.toString()
			val hint = Hint()
			hint.c(message, "Message")
			Sentry.captureException(e, hint)
		}

		@JvmStatic
		fun captureInfoMessage(s: String?) {
			s?.let {
				val hub = Sentry.getCurrentHub()
				hub.captureMessage(it, SentryLevel.INFO)
			}
		}

		@JvmStatic
		fun captureException(e: Throwable) {
			Objects.toString(e)
			val hub = Sentry.getCurrentHub()
			hub.captureException(e, Hint())
		}

		@JvmStatic
		fun collectAttachments(hint: Hint): ArrayList<Attachment> {
			val list = ArrayList<Attachment>(hint.b)
			hint.c?.let { list.add(it) }
			hint.d?.let { list.add(it) }
			hint.e?.let { list.add(it) }
			return list
		}
	}
}
