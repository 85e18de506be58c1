/*
 * Holds three untyped arguments and an integer selector, and on run() takes one of seventeen
 * numbered branches or a fallback, casting the arguments to the types that branch expects. The
 * branches do unrelated work: they forward media period and DRM events, log personalization
 * assignments, register a receiver, rebuild a period queue, load an emoji font, start an SDK in
 * its main process, run commands and connectivity probes, copy a bitmap for replay, and persist
 * trace data. Branches share no state; each works only on its own arguments and the objects they
 * reach. The caller must pair each taskType with arguments of the matching types.
 */
package app.handlers

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.util.Pair
import analytics.AnalyticsCollector
import analytics.FormatChangedEvent
import app.analytics.TaskCallable
import callbacks.InitCompletion
import collect.ImmutableItems
import collect.ListBuilder
import com.google.android.gms.internal.measurement.O1_2
import app.jobs.scheduling.Command
import config.Endpoint
import config.SdkConfig
import configdata.RemoteConfigPayload
import connectivity.ConnectivityResult
import connectivity.ConnectivityTester
import crash.CrashCatcher
import crashhandler.ExceptionHandler
import decoder.DecoderReuseInfo
import drm.DrmEventTarget
import drm.DrmSessionListener
import emoji.EmojiFontLoader
import eventlog.ExperimentEventLogger
import eventlog.ExperimentEventSource
import events.ListenerEntry
import execution.CommandBase
import fontconfig.FontConfigFactory
import inject.ExperimentProvider
import intents.ActionReceiver
import io.sentry.B0_2
import io.sentry.F0_2
import io.sentry.F1_2
import io.sentry.H1_2
import io.sentry.M0_2
import io.sentry.android.replay.ReplayIntegration
import io.sentry.d1_2
import io.sentry.r1_2
import java.io.BufferedWriter
import java.io.StringWriter
import java.net.HttpURLConnection
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import lambdas.OptionsLambda
import listeners.CompletionForwarder
import loading.LoaderCallback
import masking.MaskingLambda
import meteor.test.and.grade.internet.connection.speed.Application
import meteor.test.and.grade.internet.connection.speed.receiver.AppUpgradedReceiver
import platform.DeviceInfo
import player.MediaFormat
import player.QueueUpdateTask
import player.TimelinePeriod
import process.ProcessUtils
import queue.PeriodQueueTracker
import receivers.ReceiverRegistrar
import remoteconfig.Personalization
import renderer.EventTask
import app.core.SdkCore
import app.core.SdkServiceLocator
import tasks.Task
import tasks.TaskCompletionHolder

/**
 * Runs one of several small tasks, selected by [taskType], with up to three arguments.
 */
class MultiTaskRunnable(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val taskType: Int,
) : Runnable {

    /**
     * Each branch casts first, second and third before doing any work, so a taskType paired with
     * the wrong argument types throws ClassCastException at the first cast. Every branch ends with
     * return, so at most one branch runs per call.
     */
    override fun run() {
        when (this.taskType) {
            0 -> {
                // The index and period id are unpacked from the target so that the listener gets
                // them as plain arguments, with third as the load details.
                val target = this.first as PeriodEventTarget
                val index = target.index
                val periodId = target.periodId
                (this.second as PeriodEventListener).dispatchEvent(index, periodId, this.third as LoadInfo?)
                return
            }
            1 -> {
                val eventTask = this.first as EventTask
                DeviceInfo.sdkInt
                // The event time is created once and passed both to sendEvent and into
                // FormatChangedEvent, so the event and its payload carry the same timestamp.
                val collector = eventTask.componentListener.player.analyticsCollector
                val eventTime = collector.createEventTime()
                collector.sendEvent(
                    eventTime,
                    1017,
                    FormatChangedEvent(eventTime, this.second as MediaFormat?, this.third as DecoderReuseInfo?, 1)
                )
                return
            }
            2 -> {
                val personalization = this.first as Personalization
                val key = this.second as String
                val payload = this.third as RemoteConfigPayload
                val holder = personalization.analyticsHolder
                // The whole branch does nothing unless an event source is available, the payload
                // has personalization metadata and configs, the key has its own metadata object,
                // and that object's choiceId is non-empty.
                val eventSource = (holder.c as ExperimentProvider).get() as ExperimentEventSource?
                if (eventSource != null) {
                    val metadata = payload.personalizationMetadata
                    if (metadata.length() >= 1) {
                        val configs = payload.configs
                        if (configs.length() >= 1) {
                            val armMetadata = metadata.optJSONObject(key)
                            if (armMetadata != null) {
                                val choiceId = armMetadata.optString("choiceId")
                                if (!choiceId.isEmpty()) {
                                    val assignments = holder.r as MutableMap<Any?, Any?>
                                    // The check and the store happen under one lock, so two runs
                                    // with the same key and choice log only once. For example, if
                                    // key k already maps to c1, another c1 returns here, while c2
                                    // replaces it and is logged.
                                    synchronized(assignments) {
                                        // an unchanged assignment is not logged again
                                        if (choiceId == (holder.r as MutableMap<Any?, Any?>)[key]) {
                                            return
                                        }
                                        (holder.r as MutableMap<Any?, Any?>)[key] = choiceId
                                    }
                                    val bundle = Bundle()
                                    bundle.putString("arm_key", key)
                                    bundle.putString("arm_value", configs.optString(key))
                                    bundle.putString("personalization_id", armMetadata.optString("personalizationId"))
                                    // When the arm metadata has no armIndex, -1 is stored instead.
                                    bundle.putInt("arm_index", armMetadata.optInt("armIndex", -1))
                                    bundle.putString("group", armMetadata.optString("group"))
                                    val eventLogger = eventSource as ExperimentEventLogger
                                    // Two events are sent in this order: first the full
                                    // assignment, then a separate bundle carrying only the choice
                                    // id.
                                    eventLogger.logEvent("fp", "personalization_assignment", bundle)
                                    val choiceBundle = Bundle()
                                    choiceBundle.putString("_fpid", choiceId)
                                    eventLogger.logEvent("fp", "_fpc", choiceBundle)
                                }
                            }
                        }
                    }
                }
                return
            }
            3 -> {
                val sdkInt = Build.VERSION.SDK_INT
                val context: Context = this.first as Application
                val receiver = this.second as AppUpgradedReceiver
                val filter = this.third as IntentFilter?
                if (sdkInt >= 33) {
                    ReceiverRegistrar.register(context.applicationContext, receiver, filter)
                } else {
                    context.applicationContext.registerReceiver(receiver, filter)
                }
                return
            }
            4 -> {
                val updateTask = this.first as QueueUpdateTask
                val periods = (this.second as ListBuilder).build()
                val collector = updateTask.analyticsCollector
                val player = collector.player
                val tracker = collector.queueTracker
                // The queue is always replaced with a copy of the built list. The first and latest
                // periods change only when that list is non-empty, so an empty list leaves both at
                // their earlier values.
                tracker.periodQueue = ImmutableItems.copyOf(periods)
                if (!periods.isEmpty()) {
                    tracker.firstPeriod = periods[0] as PeriodId?
                    val latestPeriod = this.third as PeriodId
                    tracker.latestPeriod = latestPeriod
                }
                // The current period is looked up only when none is set. It is found from the new
                // queue, the first period and the tracker's period, and an existing value is kept
                // as it is.
                if (tracker.currentPeriod as PeriodId? == null) {
                    tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(
                        player,
                        tracker.periodQueue as ImmutableItems?,
                        tracker.firstPeriod as PeriodId?,
                        tracker.period as TimelinePeriod?
                    )
                }
                // The refresh runs after every queue change, even when the current period was left
                // untouched.
                tracker.refresh(player.currentTimeline())
                return
            }
            5 -> {
                val collector = ((this.first as O1_2).r as ListenerEntry).listener as AnalyticsCollector
                val pair = this.second as Pair<*, *>
                // The pair packs the index as first and the period id as second. They are unpacked
                // into a listener call with the same shape as branch 9.
                collector.onDrmSessionError(pair.first as Int, pair.second as PeriodId?, this.third as Exception?)
                return
            }
            6 -> {
                val receiver = this.first as ActionReceiver
                val context = this.second as Context
                val intent = this.third as Intent
                // The intent is handled synchronously on whatever thread runs this branch.
                receiver.handleIntent(context, intent)
                Thread.currentThread().name
                Thread.currentThread().id
                return
            }
            7 -> {
                val eventTask = this.first as EventTask
                DeviceInfo.sdkInt
                val collector = eventTask.componentListener.player.analyticsCollector
                val eventTime = collector.createEventTime()
                // This branch matches branch 1 except for the event code and the last
                // FormatChangedEvent argument.
                collector.sendEvent(
                    eventTime,
                    1009,
                    FormatChangedEvent(eventTime, this.second as MediaFormat?, this.third as DecoderReuseInfo?, 0)
                )
                return
            }
            8 -> {
                val loader = this.first as EmojiFontLoader
                val callback = this.second as LoaderCallback
                val executor = this.third as ThreadPoolExecutor
                try {
                    // A missing font provider becomes an exception here, so it reaches the catch
                    // below along the same path as any other failure.
                    val fontConfig = FontConfigFactory.create(loader.context)
                        ?: throw RuntimeException("EmojiCompat font provider not available on this device.")
                    val metadataLoader = fontConfig.b as androidx.emoji2.text.m_2
                    synchronized(metadataLoader.d) {
                        // The executor is stored under synchronization before the load is started
                        // with a callback built from callback and executor.
                        metadataLoader.f = executor
                    }
                    (fontConfig.b as androidx.emoji2.text.g_2).a(androidx.emoji2.text.i_2(callback, executor))
                } catch (e: Throwable) {
                    // Any Throwable, including the missing-provider case, is reported to the
                    // callback. The executor is then shut down so that it takes no further work.
                    callback.onFailed(e)
                    executor.shutdown()
                }
                return
            }
            9 -> {
                val target = this.first as DrmEventTarget
                val index = target.index
                val periodId = target.periodId
                (this.second as DrmSessionListener).onDrmSessionError(index, periodId, this.third as Exception?)
                return
            }
            10 -> {
                val sdk = this.first as SdkCore
                val apiConfigSecret = this.second as String
                val completion = this.third as InitCompletion
                val context = sdk.getContext()
                ProcessUtils
                val serviceLocator = SdkCore.serviceLocator
                val applicationContext = context.applicationContext
                serviceLocator.setContext(applicationContext)
                val processInfo = serviceLocator.getProcessInfo()
                // The name of the current process is found by matching its pid against the running
                // processes. If that list is null, processName stays null.
                val runningAppProcesses: Iterable<ActivityManager.RunningAppProcessInfo>? =
                    processInfo.activityManager.runningAppProcesses
                var processName: String? = null
                if (runningAppProcesses != null) {
                    for (info in runningAppProcesses) {
                        if (info.pid == android.os.Process.myPid()) {
                            processName = info.processName
                            break
                        }
                    }
                }
                val ownProcessName = processInfo.context.applicationContext.applicationInfo.processName
                // This compares the running process name with the application's declared process
                // name. For example, a process called app:worker is not the main process for app,
                // so it skips everything below except initialise() and the completion.
                val isMainProcess = processName == ownProcessName
                // initialise() runs in every process and on every call, before the main-process
                // check.
                sdk.getInitialiser().initialise()
                // The compare-and-set lets this block run at most once per SDK instance, even if
                // several runs reach it.
                if (isMainProcess && sdk.initialised.compareAndSet(false, true)) {
                    val crashReporting = SdkCore.serviceLocator.getCrashReporting()
                    val apiConfig = (crashReporting.secretDecoder as SecretDecoder).decode(apiConfigSecret).apiConfig
                    val sentryDsn: String? = if (apiConfig != null) {
                        apiConfig.sentryDsn
                    } else {
                        null
                    }
                    // Crash reporting starts only when the decoded config has a non-empty DSN. A
                    // null config or empty DSN skips it.
                    if (sentryDsn != null && sentryDsn.length != 0) {
                        try {
                            val reportingContext = crashReporting.context as Context
                            val optionsLambda = OptionsLambda(1, sentryDsn, crashReporting)
                            io.sentry.android.core.Q_2.b(reportingContext, io.sentry.android.core.N_2(0), optionsLambda)
                            M0_2.h("ndc_vrs", "88.8.10")
                            M0_2.h("sdk_type", "new_sdk")
                            M0_2.h("sdk_flavor", "internalAppProcess")
                        } catch (e: Exception) {
                            // errors while starting crash reporting are ignored
                        }
                    }
                    // The crash catcher is created lazily and reused. The default uncaught
                    // exception handler is installed whenever the crash mode is not 2.
                    if ((sdk.getComponents().config as SdkConfig).settings.crash.mode != 2) {
                        if (sdk._crashCatcher == null) {
                            sdk._crashCatcher = CrashCatcher(sdk.getCrashDependencies(), 24)
                        }
                        val crashCatcher = sdk._crashCatcher
                            ?: throw UninitializedPropertyAccessException(
                                "lateinit property _crashCatcher has not been initialized"
                            )
                        Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(crashCatcher))
                    }
                    // The secret is decoded again here, and only results with both encrypted
                    // secrets and an API config reach the store.
                    val secretResult = sdk.getSecretDecoder().decode(apiConfigSecret)
                    val secretStore = sdk.getSecretStore()
                    val encryptedApiSecrets = secretResult.encryptedApiSecrets
                    if (encryptedApiSecrets != null) {
                        val resultConfig = secretResult.apiConfig
                        if (resultConfig != null) {
                            // The encrypted secrets are written only when they differ from the
                            // stored ones. The API config is assigned in every case that reaches
                            // this point.
                            if (secretStore.getStoredSecrets() != encryptedApiSecrets) {
                                (secretStore.preferences as io.sentry.internal.debugmeta.c_2)
                                    .z("sdk_secret", encryptedApiSecrets)
                            }
                            secretStore.apiConfig = resultConfig
                        }
                    }
                    sdk.getComponents()
                    (sdk.getComponents().serviceLocator as SdkServiceLocator).getPreferences()
                        .z("sdk_version", "88.8.10")
                    // Tasks are scheduled last, after the crash handling, secrets and version have
                    // been set up.
                    sdk.getTaskScheduler().scheduleTasks(false)
                }
                // The completion runs whether or not this was the main process, but only if
                // nothing above threw.
                completion.invoke()
                return
            }
            11 -> {
                val command = this.first as Command
                val executor = this.second as CommandBase
                val commandParameters = this.third as CommandBase
                "Run command ".plus(command.javaClass.simpleName)
                // The Looper is prepared only if the thread has none, because calling
                // Looper.prepare twice on one thread throws.
                if (Looper.myLooper() == null) {
                    Looper.prepare()
                }
                command.run()
                "Run command finished for ".plus(command.javaClass.simpleName)
                // The executor is told the command is done only after run() returns normally. If
                // run() throws, this call is skipped.
                executor.onCommandComplete(commandParameters)
                return
            }
            12 -> {
                val testResult = this.first as Ref.ObjectRef<ConnectivityResult>
                val tester = this.second as ConnectivityTester
                val endpoint = this.third as Endpoint
                val result = testResult.element
                val threadTracker = tester.threadTracker
                Objects.toString(endpoint)
                val thread = Thread.currentThread()
                var connection: HttpURLConnection? = null
                // On success, the result copy holds the Location header, the response code and the
                // connect time. Any Exception instead gives a copy with code 0, time 0 and the
                // exception's localized message.
                val updatedResult = try {
                    try {
                        threadTracker.r(thread)
                        val openedConnection = ConnectivityTester.openConnection(endpoint)
                        connection = openedConnection
                        val unit = TimeUnit.MICROSECONDS
                        // Both timestamps are converted from nanoseconds to microseconds, and the
                        // difference is then converted to milliseconds. For example, 5,000,000,000
                        // ns and 5,250,000,000 ns become 5,000,000 and 5,250,000 µs, giving
                        // 250,000 µs, which is 250 ms. Only connect() falls inside this window.
                        val startMicros = unit.convert(SystemClock.elapsedRealtimeNanos(), TimeUnit.NANOSECONDS)
                        openedConnection.connect()
                        val elapsedMillis = unit.toMillis(
                            unit.convert(SystemClock.elapsedRealtimeNanos(), TimeUnit.NANOSECONDS) - startMicros
                        )
                        val responseCode = openedConnection.responseCode
                        ConnectivityResult.copyWith(
                            result,
                            openedConnection.getHeaderField("Location"),
                            responseCode,
                            elapsedMillis,
                            null,
                            229
                        )
                    } catch (e: Exception) {
                        ConnectivityResult.copyWith(result, null, 0, 0L, e.localizedMessage, 223)
                    }
                } finally {
                    threadTracker.L(thread)
                    connection?.disconnect()
                }
                // The new result is written back into the shared ObjectRef so the code that
                // created it sees the update. A thrown Error skips this write, but the finally
                // block still runs.
                testResult.element = updatedResult
                return
            }
            13 -> {
                val bitmap = this.first as Bitmap
                val recorder = this.second as io.sentry.android.replay.q_2
                val viewHierarchy = this.third as io.sentry.android.replay.viewhierarchy.d_2
                // The canvas draws straight into the incoming bitmap, using the recorder's matrix,
                // before the copy is taken.
                val canvas = Canvas(bitmap)
                canvas.setMatrix(recorder.A)
                viewHierarchy.a(MaskingLambda(recorder, bitmap, canvas, 3))
                // The copy is immutable and ARGB_8888. It is handed on, and it replaces the bitmap
                // held by the recorder after that old bitmap has been recycled.
                val screenshot = bitmap.copy(Bitmap.Config.ARGB_8888, false)
                val replayIntegration: ReplayIntegration = recorder.t
                replayIntegration.N(screenshot)
                val previousScreenshot = recorder.D
                previousScreenshot?.recycle()
                recorder.D = screenshot
                recorder.B.set(false)
                // The source bitmap is recycled last, after the copy has been made, so only the
                // copy outlives this call.
                bitmap.recycle()
                return
            }
            14 -> {
                val task = this.first as Runnable
                val options = this.second as r1_2
                val taskName = this.third as String
                // A Throwable from the task is logged at ERROR level with its name and is not
                // rethrown, so it never reaches the thread running this branch.
                try {
                    task.run()
                } catch (e: Throwable) {
                    options.logger.t(d1_2.ERROR, "Failed to execute task $taskName", e)
                }
                return
            }
            15 -> {
                val persister = this.first as io.sentry.android.replay.util.b_2
                val recording = this.second as B0_2
                val cache = this.third as io.sentry.android.replay.i_2
                val writer = StringWriter()
                // The recording is serialized into an in-memory string, and that string is passed
                // to the cache together with persister.c.
                persister.r.serializer.x(recording, BufferedWriter(writer))
                cache.j(persister.c, writer.toString())
                return
            }
            16 -> {
                val traceCache = this.first as io.sentry.cache.e_2
                val traceContext = this.second as F1_2?
                if (traceContext == null) {
                    val traceIds = (this.third as F0_2).q
                    val defaultContext = F1_2(
                        traceIds.traceId as io.sentry.protocol.t_2,
                        traceIds.spanId as H1_2,
                        "default",
                        null,
                        null
                    )
                    defaultContext.y = "auto"
                    traceCache.k(defaultContext, "trace.json")
                } else {
                    traceCache.k(traceContext, "trace.json")
                }
                return
            }
            else -> {
                // Every taskType not matched above, including negative values, lands here.
                val callable = this.first as TaskCallable
                val executor = this.second as ExecutorService
                val completionHolder = this.third as TaskCompletionHolder
                // An Exception from call() fails the holder's task directly. Otherwise, completion
                // of the returned task is forwarded to the holder on the given executor.
                try {
                    (callable.call() as Task).addListener(executor, CompletionForwarder(2, completionHolder))
                } catch (e: Exception) {
                    completionHolder.task.setException(e)
                }
                return
            }
        }
    }
}
