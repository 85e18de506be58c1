/*
 * Builds a task's jobs and triggers from the names in its config, using the SDK core for the
 * shared context, location and network repositories and the trigger sources. createJob matches a
 * task type and builds a dedicated job for it, a speed-engine command for the three speed types,
 * or a bare named command for any other type. createTrigger pairs an event with its source and
 * with a function that reads which events hold now. Every job gets its own clock, event recorder,
 * detectors and id factory, so no two jobs share an event log.
 */
package factory

import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.CellInfoCdma
import android.telephony.CellInfoGsm
import android.telephony.CellInfoLte
import android.telephony.CellInfoNr
import android.telephony.CellInfoWcdma
import android.telephony.TelephonyManager
import android.content.IntentFilter
import android.media.AudioManager
import android.os.BatteryManager
import app.binding.CardBinding
import app.command.TaskCommand
import app.components.SystemStatus
import app.core.AppInfo
import app.core.DeviceSdkInfo
import app.core.HandlerThreadFactory
import app.core.TrafficStatTagger
import app.core.TutThreadFactory
import app.dialogs.DialogBuilder
import app.exoplayer.ExoPlayerDefaultHttpDataSourceFactoryProvider
import app.exoplayer.ExoPlayerListenerFactory
import app.exoplayer.ExoPlayerVideoPlayerFactory
import app.listeners.Media3EventListenerFactory
import app.listeners.ScheduleConfigMapper
import app.media3.Media3DefaultHttpDataSourceFactoryProvider
import app.media3.Media3VideoPlayerFactory
import app.playback.VideoPlaybackLibrarySelector
import app.video.VideoComponents
import datetime.DateTimeRepository
import detectors.ContinuousNetworkDetector
import detectors.ServiceStateDetector
import events.EventRecorder
import jobs.JobIdFactory
import measurement.ThroughputServerResponseTest
import sensor.ConnectionRepository
import java.util.concurrent.Executors
import app.core.SdkCore
import app.trigger.AbstractTrigger
import app.trigger.StateTrigger
import app.trigger.type.TriggerEvent
import measurement.TaskType
import app.session.SdkTestClient
import engine.SpeedTestRun
import engine.TestResult
import results.LatencyResult
import results.ResultList
import tasks.CommonResultInfo
import java.net.URL
import measurement.VideoTestJob
import job.TracerouteJob
import job.CoreMeasurementJob
import com.raltatia.sdk.data.traceroute.Traceroute
import app.live.check.LiveVideoChecker
import dependencies.FailedRouteStore
import download.HttpDownloader
import httpclient.HttpConnector
import mapping.VideoMeasurementResultMapper
import media3.Media3VersionChecker
import remote.RemoteUrlResponseMapper
import repository.SharedJobDataRepository
import videoplayer.ExoPlayerVersionChecker
import job.ConfigUpdateJob
import sdkcore.ConfigUpdater

/**
 * Makes a task's parts from their names in the config: its jobs (one per known task type) and its
 * triggers, each bound to the SDK's data source of its kind. Unknown names make nothing.
 */
class TaskComponentFactory(private val core: SdkCore) {

    /**
     * The name must equal a TaskType constant's name exactly, case included; otherwise the result
     * is null. taskName is used only in the fallback command's toString.
     */
    fun createJob(name: String, taskName: String): TaskCommand? {
        val type = TaskType.values().firstOrNull { it.name == name } ?: return null
        if (type == TaskType.CORE) return CoreMeasurementJob(DeviceSdkInfo(0), core.locationRepository(), core.networkStateRepository(), telephony.TelephonyFactory(core.context()), DateTimeRepository(), core.context(), JobIdFactory())
        if (type == TaskType.THROUGHPUT_SERVER_RESPONSE) return serverResponseJob()
        // All three speed types share one command shape, which passes the type's name as the
        // engine's only job.
        if (type == TaskType.LATENCY || type == TaskType.DOWNLOAD_SPEED || type == TaskType.UPLOAD_SPEED) return speedJob(type.name)
        if (type == TaskType.VIDEO) return videoJob()
        if (type == TaskType.UPDATE_CONFIG) return ConfigUpdateJob(ConfigUpdater(core))
        if (type == TaskType.TRACEROUTE) return TracerouteJob(
            DateTimeRepository(), Traceroute(), EventRecorder(), ServiceStateDetector(), JobIdFactory(),
            ContinuousNetworkDetector(core.context()), ConnectionRepository()
        )
        // Any other known type gets a command with no override except toString, which prints
        // "Job(<type> of <task>)".
        return object : TaskCommand(type.name) {
            override fun toString(): String = "Job(${type.name} of $taskName)"
        }
    }

    /** The server-response (UDP) test with the parts it runs with: the traffic tagger and thread factory. */
    private fun serverResponseJob(): TaskCommand {
        val context = core.context()
        val dateTime = DateTimeRepository()
        val sdk = DeviceSdkInfo(android.os.Build.VERSION.SDK_INT)
        val components = VideoComponents(
            context, DialogBuilder(), SystemStatus(), CardBinding(), core.networkStateRepository(), null, sdk, dateTime,
            TrafficStatTagger(), AppInfo(context, sdk), Executors.defaultThreadFactory(), TutThreadFactory(),
            HandlerThreadFactory(), VideoPlaybackLibrarySelector(), Media3VideoPlayerFactory(), ExoPlayerVideoPlayerFactory(),
            ScheduleConfigMapper(), Media3EventListenerFactory(), Media3DefaultHttpDataSourceFactoryProvider(),
            ExoPlayerListenerFactory(), ExoPlayerListenerFactory(), ExoPlayerDefaultHttpDataSourceFactoryProvider()
        )
        return ThroughputServerResponseTest(
            context, components, dateTime, JobIdFactory(), EventRecorder(), ContinuousNetworkDetector(context),
            ServiceStateDetector(), core.locationRepository(), ConnectionRepository()
        )
    }

    /** The video test, playing with ExoPlayer the video its config names. */
    private fun videoJob(): TaskCommand {
        val context = core.context()
        val dateTime = DateTimeRepository()
        val sdk = DeviceSdkInfo(android.os.Build.VERSION.SDK_INT)
        val network = core.networkStateRepository()
        // The one tagger goes into the components and into both live-check helpers, so all of the
        // video job's traffic is tagged through the same object.
        val tagger = TrafficStatTagger()
        val components = VideoComponents(
            context, DialogBuilder(), SystemStatus(), CardBinding(network), network, null, sdk, dateTime,
            tagger, AppInfo(context, sdk), Executors.defaultThreadFactory(), TutThreadFactory(),
            HandlerThreadFactory(), VideoPlaybackLibrarySelector(), Media3VideoPlayerFactory(), ExoPlayerVideoPlayerFactory(),
            ScheduleConfigMapper(), Media3EventListenerFactory(), Media3DefaultHttpDataSourceFactoryProvider(),
            ExoPlayerListenerFactory(), ExoPlayerListenerFactory(), ExoPlayerDefaultHttpDataSourceFactoryProvider()
        )
        // The same repository fills two of VideoTestJob's parameter slots, so both roles read and
        // write the same data.
        val jobData = SharedJobDataRepository()
        return VideoTestJob(
            components, VideoMeasurementResultMapper(), dateTime, jobData, sdk, jobData, ExoPlayerVersionChecker(),
            Media3VersionChecker(), RemoteUrlResponseMapper(6), LiveVideoChecker(HttpDownloader(tagger), HttpConnector(tagger)),
            null, network, FailedRouteStore(), JobIdFactory(), ServiceStateDetector(), EventRecorder(),
            ContinuousNetworkDetector(context), ConnectionRepository()
        )
    }

    /**
     * A speed test job (latency, download or upload) run by the speed test engine against its
     * server; unless its phase failed, the task gets the measured value as the job's result:
     * the latency in ms, or the speed in kbit/s of the server measured.
     */
    private fun speedJob(name: String): TaskCommand = object : TaskCommand(name) {
        // Runs the engine on the calling thread. The listener keeps the engine's single TestResult
        // object and ORs together the error flag of every phase report. For example,
        // DOWNLOAD_SPEED with no active network fails UPLOAD_PREPARING, which sets failed, so the
        // task gets nothing.
        override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
            val start = System.currentTimeMillis()
            var measured: TestResult? = null
            var failed = false
            // The engine sets the shared enum constant's error flag just before each listener
            // call, so reading phase.error inside the callback gets that report's flag.
            SpeedTestRun(core.context(), listOf(SdkTestClient.TaskCallback { phase, result -> measured = result; failed = failed || phase.error }))
                .run(listOf(name))
            val result = measured ?: return
            // A phase that failed anywhere in the run means no result is handed on, not even a
            // partial one.
            if (failed) return
            val end = System.currentTimeMillis()
            val info = CommonResultInfo(taskId, taskName, name, start, end, end - start)
            // For LATENCY this value goes unused, because a LatencyResult is built instead.
            val speed = if (name == "DOWNLOAD_SPEED") result.downloadSpeed else result.uploadSpeed
            val host = System.getProperty("speedtest.server.url")?.let { URL(it).host }
            // kbps is bits per millisecond. For example, 1,500,000 bytes read in 1500 ms gives
            // 1,500,000 × 8 / 1500 = 8000. The single item is stamped with the end time and a
            // deviation of 0.0.
            task?.onJobCompleted(name, if (name == "LATENCY") LatencyResult(info, result.latency.toInt()) else ResultList(info, listOf(
                ResultList.Item(end, ResultList.Meta(true), null, ResultList.ServerAddress(null, host), ResultList.SpeedValue(speed, 0.0))
            )))
        }
    }

    /**
     * Each element is turned into text first, so a null entry becomes "null", matches no event and
     * is dropped, like any unknown name.
     */
    fun createTriggers(names: List<*>): List<AbstractTrigger> = names.mapNotNull { createTrigger(it.toString()) }

    /**
     * State and event triggers return from inside the when. Only the six connection events fall
     * through to the shared network-state function below, each pair with its own source.
     */
    fun createTrigger(name: String): AbstractTrigger? {
        val event = TriggerEvent.values().firstOrNull { it.name == name } ?: return null
        val source = when (event) {
            TriggerEvent.CELLULAR_CONNECTED, TriggerEvent.CELLULAR_DISCONNECTED -> core.cellularConnectedTrigger()
            TriggerEvent.WIFI_CONNECTED, TriggerEvent.WIFI_DISCONNECTED -> core.wifiConnectedTrigger()
            // The power, battery, audio, cell, Wi-Fi and bucket pairs all share one source, and
            // each is paired with a function that reports one side of the pair, or the cell kinds.
            TriggerEvent.POWER_CONNECTED, TriggerEvent.POWER_DISCONNECTED ->
                return StateTrigger(event, core.powerStateTrigger(), ::currentPowerEvents)
            TriggerEvent.BATTERY_LOW, TriggerEvent.BATTERY_OK ->
                return StateTrigger(event, core.batteryStateTrigger(), ::currentBatteryEvents)
            TriggerEvent.AUDIO_ON_CALL, TriggerEvent.AUDIO_NOT_ON_CALL, TriggerEvent.AUDIO_ON_TELEPHONY_CALL,
            TriggerEvent.AUDIO_NOT_ON_TELEPHONY_CALL, TriggerEvent.AUDIO_ON_VOIP_CALL, TriggerEvent.AUDIO_NOT_ON_VOIP_CALL ->
                return StateTrigger(event, core.audioStateTrigger(), ::currentAudioEvents)
            TriggerEvent.GSM_CELL, TriggerEvent.LTE_CELL, TriggerEvent.NR_CELL, TriggerEvent.CDMA_CELL, TriggerEvent.WCDMA_CELL ->
                return StateTrigger(event, core.cellTrigger(), ::currentCellEvents)
            TriggerEvent.NETWORK_CONNECTED, TriggerEvent.NETWORK_DISCONNECTED -> core.networkConnectedTrigger()
            TriggerEvent.WIFI_ON, TriggerEvent.WIFI_OFF -> return StateTrigger(event, core.wifiOnOffTrigger(), ::currentWifiOnOffEvents)
            TriggerEvent.APP_BUCKET_ACTIVE, TriggerEvent.APP_BUCKET_WORKING_SET, TriggerEvent.APP_BUCKET_FREQUENT,
            TriggerEvent.APP_BUCKET_RARE, TriggerEvent.APP_BUCKET_RESTRICTED ->
                return StateTrigger(event, core.appBucketTrigger(), ::currentBucketEvents)
            // Event triggers: they hold when their event comes (their task is checked only then).
            TriggerEvent.DEVICE_BOOT -> return StateTrigger(event, core.deviceBootTrigger()) { setOf(event) }
            // The lambda always reports the trigger's own event, so the event holds whenever its
            // source fires.
            TriggerEvent.DEVICE_SHUTDOWN -> return StateTrigger(event, core.deviceShutdownTrigger()) { setOf(event) }
            TriggerEvent.WIFI_SCAN -> return StateTrigger(event, core.wifiScanTrigger()) { setOf(event) }
            else -> return null
        }
        // Cellular, Wi-Fi and network connect events all judge their state from the active
        // network's type.
        return StateTrigger(event, source, ::currentNetworkEvents)
    }

    /** The kinds of the cells the device is registered with, from the telephony service's cell info. */
    private fun currentCellEvents(): Set<TriggerEvent> {
        // With no telephony service, no cell event holds.
        val telephony = core.context().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return emptySet()
        // Reading cell info can throw SecurityException without the needed permission, and it can
        // return null; both give an empty list.
        val cells = try {
            telephony.allCellInfo.orEmpty()
        } catch (e: SecurityException) {
            emptyList()
        }
        // Only registered cells count. Two registered cells of different kinds, such as LTE plus
        // NR, give both events, and two of the same kind collapse into one event in the set.
        return cells.filter { it.isRegistered }.mapNotNull {
            when {
                it is CellInfoGsm -> TriggerEvent.GSM_CELL
                it is CellInfoLte -> TriggerEvent.LTE_CELL
                // CellInfoNr exists only from API 29, so the version test comes before the type
                // test.
                Build.VERSION.SDK_INT >= 29 && it is CellInfoNr -> TriggerEvent.NR_CELL
                it is CellInfoCdma -> TriggerEvent.CDMA_CELL
                it is CellInfoWcdma -> TriggerEvent.WCDMA_CELL
                else -> null
            }
        }.toSet()
    }

    /**
     * A missing Wi-Fi service counts as Wi-Fi off.
     */
    private fun currentWifiOnOffEvents(): Set<TriggerEvent> {
        val wifi = core.context().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        return setOf(if (wifi?.isWifiEnabled == true) TriggerEvent.WIFI_ON else TriggerEvent.WIFI_OFF)
    }

    /** The app's standby bucket as the system has set it; none before API 28. */
    private fun currentBucketEvents(): Set<TriggerEvent> = when (app.core.SystemStatus(core.context()).appStandbyBucket()) {
        // Any bucket value not listed here gives an empty set, so no bucket trigger holds.
        UsageStatsManager.STANDBY_BUCKET_ACTIVE -> setOf(TriggerEvent.APP_BUCKET_ACTIVE)
        UsageStatsManager.STANDBY_BUCKET_WORKING_SET -> setOf(TriggerEvent.APP_BUCKET_WORKING_SET)
        UsageStatsManager.STANDBY_BUCKET_FREQUENT -> setOf(TriggerEvent.APP_BUCKET_FREQUENT)
        UsageStatsManager.STANDBY_BUCKET_RARE -> setOf(TriggerEvent.APP_BUCKET_RARE)
        UsageStatsManager.STANDBY_BUCKET_RESTRICTED -> setOf(TriggerEvent.APP_BUCKET_RESTRICTED)
        else -> emptySet()
    }

    /** From the audio mode the audio trigger saw last: a telephony call, a VoIP call, or none. */
    private fun currentAudioEvents(): Set<TriggerEvent> {
        // The mode comes from the trigger's last seen value, not from a fresh AudioManager query.
        // For example, MODE_IN_COMMUNICATION gives AUDIO_ON_CALL, AUDIO_NOT_ON_TELEPHONY_CALL and
        // AUDIO_ON_VOIP_CALL; any other mode besides the two call modes gives all three NOT
        // events.
        val mode = core.audioStateTrigger().mode
        val telephony = mode == AudioManager.MODE_IN_CALL
        val voip = mode == AudioManager.MODE_IN_COMMUNICATION
        return setOf(
            if (telephony || voip) TriggerEvent.AUDIO_ON_CALL else TriggerEvent.AUDIO_NOT_ON_CALL,
            if (telephony) TriggerEvent.AUDIO_ON_TELEPHONY_CALL else TriggerEvent.AUDIO_NOT_ON_TELEPHONY_CALL,
            if (voip) TriggerEvent.AUDIO_ON_VOIP_CALL else TriggerEvent.AUDIO_NOT_ON_VOIP_CALL
        )
    }

    /**
     * Exactly one event of the pair, from the power trigger's isCharging flag.
     */
    private fun currentPowerEvents(): Set<TriggerEvent> =
        setOf(if (core.powerStateTrigger().isCharging) TriggerEvent.POWER_CONNECTED else TriggerEvent.POWER_DISCONNECTED)

    /** The system's sticky battery broadcast says whether the battery is low. */
    private fun currentBatteryEvents(): Set<TriggerEvent> {
        // With a null receiver, registerReceiver registers nothing and only returns the last
        // sticky battery intent. A missing intent or extra counts as not low.
        val battery = core.context().registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        val low = battery?.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false) ?: false
        return setOf(if (low) TriggerEvent.BATTERY_LOW else TriggerEvent.BATTERY_OK)
    }

    /** The connection events that hold now, from the type of the active network. */
    private fun currentNetworkEvents(): Set<TriggerEvent> {
        // Type 1 (Wi-Fi) gives WIFI_CONNECTED, CELLULAR_DISCONNECTED and NETWORK_CONNECTED.
        // Ethernet (9) connects the network but disconnects both Wi-Fi and cellular, and -1 gives
        // all three disconnected events.
        val type = core.networkStateRepository().connectionType()
        return setOf(
            if (type == 1) TriggerEvent.WIFI_CONNECTED else TriggerEvent.WIFI_DISCONNECTED,
            if (type == 0) TriggerEvent.CELLULAR_CONNECTED else TriggerEvent.CELLULAR_DISCONNECTED,
            if (type != -1) TriggerEvent.NETWORK_CONNECTED else TriggerEvent.NETWORK_DISCONNECTED
        )
    }
}
