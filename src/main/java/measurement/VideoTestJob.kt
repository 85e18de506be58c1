/*
 * Runs one video playback measurement: a configured video item is picked by weighted random draw,
 * its platform is read from the host, and a URL resolver, an optional remote live resolver and a
 * Media3- or ExoPlayer-backed player are built for it. The resolved URL is then checked and
 * playback starts, along with timeouts, a progress thread and a traffic-stats poller. executeTest
 * blocks on a one-shot latch that onFinish releases after the player is released, then completes
 * through the base class and calls reportResult. reportResult detaches the player's callbacks and
 * sends either a fallback notice, when stats is still null, or a full VideoResult built from stats
 * and library versions.
 */
package measurement

import app.analytics.TrafficStatsPoller
import android.os.AsyncTask
import android.os.Handler
import android.os.SystemClock
import callback.ConnectionDetailsFetcher
import app.evrovia.ApiSecret
import config.PlayerSettings
import sensor.ConnectionRepository
import events.EventRecorder as ObjectTreeReader
import dependencies.FailedRouteStore
import app.core.DeviceSdkInfo
import exoplayer.ExoPlayerVideoPlayer
import facebook.FacebookQuality
import facebook.FacebookUrlResolver
import app.http.HttpClient
import io.sentry.E0_2
import device.triggers.NetworkStateRepository
import jobs.JobIdFactory
import live.LiveVideoRequest
import remote.RemoteResourceGetter as LiveVideoUrlResolver
import app.live.check.LiveVideoChecker as FacebookLiveVideoChecker
import app.live.check.LiveStreamProbe as LiveVideoChecker
import mapping.VideoMeasurementResultMapper
import media3.Media3VersionChecker
import media3.Media3VideoPlayer
import monitoring.ErrorReporter
import platform.Platform
import playback.PlayerTask
import playback.TrafficStatsListener
import permission.CoarsePermissionState as VideoPlayer
import playerlib.ExoPlayerLibrary
import playerlib.Media3Library
import remote.RemoteUrlResponseMapper
import repository.SharedJobDataRepository
import request.RequestOptions
import data.DataProvider as VideoUrlResolver
import results.VideoResult
import runnables.TrafficRunnable
import sampling.SampleBuffer
import app.video2.VideoTestComponents as VideoTestSession
import tasks.UrlCheckTask
import detectors.ContinuousNetworkDetector
import detectors.ServiceStateDetector
import testconfig.VideoTestConfig
import datetime.DateTimeRepository
import urlcheck.UrlCheckCallback
import app.video.VideoComponents
import videoplayer.EmptyResolvedUrl
import videoplayer.ExoPlayerVersionChecker
import videoplayer.ResolvedUrl
import videoplayer.VideoMeasurement
import youtube.YoutubeApiUrlResolver
import youtube.YoutubePageUrlResolver
import youtube.YoutubeRequestOptions
import youtube.YoutubeUrlResolver
import java.io.IOException
import java.lang.ref.WeakReference
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.regex.Pattern
import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import org.json.JSONException

/**
 * Video measurement job layered on BaseTestJob; several base collaborators are passed through
 * unchanged, and the rest are kept for building players and reporting results.
 */
class VideoTestJob(
    val testFactory: VideoComponents,
    val videoMeasurementResultMapper: VideoMeasurementResultMapper,
    val dateTimeRepository: DateTimeRepository,
    val sharedJobDataRepository: SharedJobDataRepository,
    val deviceSdk: DeviceSdkInfo,
    val networkGenerationChecker: SharedJobDataRepository,
    val exoPlayerVersionChecker: ExoPlayerVersionChecker,
    val media3VersionChecker: Media3VersionChecker,
    val remoteUrlResponseMapper: RemoteUrlResponseMapper,
    val liveVideoCheckerFactory: FacebookLiveVideoChecker,
    val apiSecret: ApiSecret?,
    val networkDetector: NetworkStateRepository,
    val dependenciesChecker: FailedRouteStore,
    jobIdFactory: JobIdFactory,
    serviceStateDetector: ServiceStateDetector,
    eventRecorder: ObjectTreeReader,
    continuousNetworkDetector: ContinuousNetworkDetector,
    connectionRepository: ConnectionRepository,
) : BaseTestJob(
    jobIdFactory,
    eventRecorder,
    dateTimeRepository,
    continuousNetworkDetector,
    serviceStateDetector,
    connectionRepository
) {
    // Region: State Fields
    var currentJob: VideoTestSession? = null
    /**
     * Measurement read by reportResult; while it is null at report time, only the fallback notice
     * is sent and no VideoResult is built.
     */
    var stats: VideoMeasurement? = null

    // Callback holder handed to the player
    val connectionDetailsFetcher = ConnectionDetailsFetcher(this)

    /**
     * Count of one, so the single countDown in onFinish is enough to release the await in
     * executeTest.
     */
    val initLatch = CountDownLatch(1)
    /**
     * Value passed to onResultReady when no stats exist; it stays "unknown" unless something
     * assigns it.
     */
    var fallbackSource = "unknown"
    val jobType = "VIDEO"

    /**
     * Reports the fixed jobType string, which is also the type key sent with every result and
     * fallback notice.
     */
    override fun getTestType() = jobType

    // Region: Main Entry Point

    @Throws(
        IOException::class,
        InterruptedException::class,
        InvalidAlgorithmParameterException::class,
        InvalidKeyException::class,
        BadPaddingException::class,
        IllegalBlockSizeException::class,
        JSONException::class
    )
    override fun executeTest(
        timeoutDurationMillis: Long,
        taskName: String,
        dataEndpoint: String,
        enableHttpFallback: Boolean
    ) {
        // The base setup runs first, so the config read on the next line comes from the base
        // class.
        super.executeTest(timeoutDurationMillis, taskName, dataEndpoint, enableHttpFallback)

        // Uses config.defaultJobConfig when it is non-null and the config itself otherwise; both
        // config and the chosen videoConfig must be non-null or this throws.
        val preferences = config!!.let { it.defaultJobConfig ?: it }.videoConfig!!

        // 1. Weighted random pick of a video config item
        val items = preferences.items
        // Draws an integer from 1 to 100 inclusive, matched against the items' probabilities taken
        // as consecutive slices of that range.
        val randomValue = Random().nextInt(100) + 1
        var selectedIndex = 0
        var cumulativeProbability = 0
        // Walks the items and accumulates probabilities. For example, with probabilities 30, 50,
        // 20 and a draw of 65, item 0 covers 1..30 and misses, cumulative becomes 30, and item 1
        // covers 31..80 and is chosen.
        while (true) {
            if (selectedIndex >= items.size) {
                selectedIndex = -1
                break
            }
            val probability = items[selectedIndex].probability
            // The lower bound is exclusive and the upper bound inclusive, so adjacent slices never
            // overlap and a draw on a boundary, such as 30, belongs to the earlier item.
            if (randomValue > cumulativeProbability && randomValue <= probability + cumulativeProbability) {
                break
            }
            cumulativeProbability += probability
            selectedIndex++
        }
        val configItem = items[selectedIndex]
        val quality = configItem.quality
        val resource = configItem.resource
        val samplingPercentage = configItem.samplingPercentage
        val videoRequest =
            VideoTestConfig(
                configItem.probability,
                configItem.host,
                resource,
                quality,
                preferences.testLengthMs,
                preferences.globalTimeoutMs,
                preferences.initialisationTimeoutMs,
                preferences.bufferingTimeoutMs,
                preferences.seekingTimeoutMs,
                preferences.videoInfoRequestTimeoutMs,
                preferences.extendedMode,
                preferences.urlResolutionMode,
                configItem.resolution,
                samplingPercentage,
                preferences.maxPlaybackDurationMs
            )

        // 2. Determine platform from the item's host
        val upperHost = configItem.host.uppercase(Locale.US)
        // The host is upper-cased with Locale.US so the match does not depend on the device
        // locale. The first matching name wins, so a host containing two platform names resolves
        // to the one tested earlier.
        val platform = when {
            upperHost.contains(Platform.YOUTUBE.platformName) -> Platform.YOUTUBE
            upperHost.contains(Platform.FACEBOOK.platformName) -> Platform.FACEBOOK
            upperHost.contains(Platform.NETFLIX.platformName) -> Platform.NETFLIX
            upperHost.contains(Platform.CLOUDFRONT.platformName) -> Platform.CLOUDFRONT
            upperHost.contains(Platform.CLOUDFLARE.platformName) -> Platform.CLOUDFLARE
            upperHost.contains(Platform.GOOGLECLOUD.platformName) -> Platform.GOOGLECLOUD
            upperHost.contains(Platform.AKAMAI.platformName) -> Platform.AKAMAI
            upperHost.contains(Platform.TWITCH.platformName) -> Platform.TWITCH
            else -> Platform.UNKNOWN
        }
        // Only the YOUTUBE, FACEBOOK and TWITCH platforms get a format. For every other platform
        // it is null, which later makes the request URL blank, so the item's resource is used
        // directly as the video URL.
        val urlFormat = when (platform) {
            Platform.YOUTUBE -> preferences.youtubeUrlFormat
            Platform.FACEBOOK -> "https://www.facebook.com/facebook/videos/%s"
            Platform.TWITCH -> "%s"
            else -> null
        }

        // 3. Create the platform specific URL resolver
        val resolverFactory = testFactory.videoResourceGetterFactory
        val urlResolutionMode = preferences.urlResolutionMode
        // Only the YOUTUBE and FACEBOOK platforms get a resolver; every other platform, including
        // TWITCH, gets null here and relies on the remote resolver or the raw resource.
        val urlResolver: VideoUrlResolver? = when (platform) {
            Platform.YOUTUBE -> {
                // Mode 4 sends the configured page request headers; every other mode uses the
                // default RequestOptions.
                val requestOptions: RequestOptions = if (urlResolutionMode != 4) {
                    RequestOptions(6)
                } else {
                    YoutubeRequestOptions(preferences.pageRequestHeaders)
                }
                // The resolution mode selects among three resolver types: 4 uses the page URL with
                // a compiled regex, 5 uses the configured client config, and any other value falls
                // back to the plain resolver.
                when (urlResolutionMode) {
                    4 -> {
                        val patternHolder = E0_2()
                        // Pattern.compile throws PatternSyntaxException if urlRegex is not a valid
                        // regular expression, which aborts the whole test before any player
                        // exists.
                        patternHolder.c = Pattern.compile(preferences.urlRegex)
                        YoutubePageUrlResolver(
                            resolverFactory.networkDetector as NetworkStateRepository,
                            resolverFactory.httpClient as HttpClient,
                            quality,
                            configItem.resolution,
                            requestOptions,
                            patternHolder,
                            preferences.pageUrl,
                            resolverFactory.errorReporter as ErrorReporter
                        )
                    }

                    // Receives the same network detector, HTTP client, quality, resolution,
                    // options and error reporter as the other branches, plus the configured client
                    // config.
                    5 -> YoutubeApiUrlResolver(
                        resolverFactory.networkDetector as NetworkStateRepository,
                        resolverFactory.httpClient as HttpClient,
                        quality,
                        configItem.resolution,
                        requestOptions,
                        preferences.youtubeClientConfig,
                        resolverFactory.errorReporter as ErrorReporter
                    )

                    else -> YoutubeUrlResolver(
                        resolverFactory.networkDetector as NetworkStateRepository,
                        resolverFactory.httpClient as HttpClient,
                        quality,
                        configItem.resolution,
                        requestOptions,
                        resolverFactory.errorReporter as ErrorReporter
                    )
                }
            }

            Platform.FACEBOOK -> {
                val facebookResolver = FacebookUrlResolver(
                    resolverFactory.networkDetector as NetworkStateRepository,
                    resolverFactory.httpClient as HttpClient,
                    resolverFactory.errorReporter as ErrorReporter
                )
                // Any quality other than "SD" maps to HD; a quality string such as "ADAPTIVE"
                // gives HD as well.
                facebookResolver.quality = when (quality) {
                    "SD" -> FacebookQuality.SD
                    "HD" -> FacebookQuality.HD
                    else -> FacebookQuality.HD
                }
                facebookResolver
            }

            else -> null
        }

        // 4. Live video checker and remote URL resolver for adaptive / live items
        val liveRequest = LiveVideoRequest(platform, quality, resource)
        // A per-platform checker handed to the remote resolver below; it has an effect only when
        // that resolver is built.
        val liveVideoChecker: LiveVideoChecker? = when (platform) {
            Platform.FACEBOOK -> FacebookLiveVideoChecker(
                liveVideoCheckerFactory.downloader,
                liveVideoCheckerFactory.connectionDetails
            )

            Platform.YOUTUBE -> VideoMeasurementResultMapper()
            Platform.TWITCH -> RemoteUrlResponseMapper(6)
            else -> null
        }
        // The remote resolver exists only for the three platforms listed and only for adaptive or
        // live qualities; in every other case it is null and the local resolver path is taken.
        val remoteConnConfig: LiveVideoUrlResolver? = when (platform) {
            Platform.YOUTUBE, Platform.FACEBOOK, Platform.TWITCH -> {
                // Substring test on the raw quality: "HD_LIVE" contains "LIVE" and builds the
                // resolver, while plain "HD" yields null.
                if (!quality.contains("ADAPTIVE") && !quality.contains("LIVE")) {
                    null
                } else {
                    LiveVideoUrlResolver(
                        resolverFactory.networkDetector as NetworkStateRepository,
                        resolverFactory.httpClient as HttpClient,
                        remoteUrlResponseMapper,
                        liveRequest,
                        preferences.liveResolverEndpoint,
                        liveVideoChecker,
                        apiSecret,
                        resolverFactory.errorReporter as ErrorReporter
                    )
                }
            }

            else -> null
        }

        // 5. Pick the playback library
        val libraryChecker = testFactory.videoPlaybackLibrarySelector
        val videoPlaybackLibrary = preferences.videoPlaybackLibrary
        // Media3 is used when the config names "media3" and Media3 is available. Otherwise it is
        // used only when Media3 is available and ExoPlayer is not; for example, config "exoplayer"
        // with both available gives ExoPlayer.
        var useMedia3 = libraryChecker.dependenciesChecker.isAvailable(Media3Library.MEDIA3)
        val exoPlayerAvailable = libraryChecker.dependenciesChecker.isAvailable(ExoPlayerLibrary.EXOPLAYER)
        if (videoPlaybackLibrary != "media3") {
            useMedia3 = !exoPlayerAvailable && useMedia3
        }

        // 6. Configure player
        val unifiedPlayer: VideoPlayer = if (useMedia3) {
            // The Media3-backed player, built from the Media3 listener and data-source factories
            // in testFactory.
            Media3VideoPlayer(
                testFactory.context,
                networkDetector,
                deviceSdk,
                networkGenerationChecker,
                media3VersionChecker,
                testFactory.media3EventListenerFactory,
                testFactory.media3VideoListenerFactory,
                testFactory.media3DefaultHttpDataSourceFactoryProvider,
                dateTimeRepository,
                testFactory.handlerThreadFactory,
                testFactory.threadFactory,
                testFactory.tutThreadFactory,
                testFactory.media3VideoPlayerFactory
            )
        } else {
            // The ExoPlayer-backed player, taking the same shared inputs as the Media3 player but
            // its own version checker and factories.
            ExoPlayerVideoPlayer(
                testFactory.context,
                networkDetector,
                deviceSdk,
                networkGenerationChecker,
                exoPlayerVersionChecker,
                testFactory.exoPlayerVideoListenerFactory,
                testFactory.exoPlayerEventListenerFactory,
                testFactory.exoPlayerDefaultHttpDataSourceFactoryProvider,
                dateTimeRepository,
                testFactory.handlerThreadFactory,
                testFactory.threadFactory,
                testFactory.tutThreadFactory,
                testFactory.exoplayerVideoPlayerFactory
            )
        }
        // The test length is set on the player directly as well as inside videoRequest.
        unifiedPlayer.testLengthMs = preferences.testLengthMs
        unifiedPlayer.testConfig = videoRequest
        // Resolutions are stored from small to extra large at indices 0 to 3.
        val videoResolutions = IntArray(4)
        videoResolutions[0] = preferences.smallResolution
        videoResolutions[1] = preferences.mediumResolution
        videoResolutions[2] = preferences.largeResolution
        videoResolutions[3] = preferences.extraLargeResolution
        unifiedPlayer.videoContentResolutions = videoResolutions

        // The custom player settings are switched on for the item's sampling percentage of runs
        var playerSettings = preferences.playerSettings
        // Only percentages from 0 to 100 change the settings; any other value keeps the configured
        // PlayerSettings unchanged, enable flag included.
        if (samplingPercentage >= 0 && samplingPercentage < 101) {
            // Enabled when the 1..100 draw is at most the percentage. For example, 25 enables on
            // draws 1 to 25, so 0 never enables and 100 always does.
            val settingsEnabled = Random().nextInt(100) + 1 <= samplingPercentage
            playerSettings = PlayerSettings(
                playerSettings.minBufferMs,
                playerSettings.maxBufferMs,
                playerSettings.bufferForPlaybackMs,
                playerSettings.bandwidthFraction,
                playerSettings.initialBitrateEstimate,
                playerSettings.bufferForPlaybackAfterRebufferMs,
                playerSettings.targetBufferBytes,
                playerSettings.minDurationForQualityIncreaseMs,
                playerSettings.maxDurationForQualityDecreaseMs,
                playerSettings.minDurationToRetainAfterDiscardMs,
                playerSettings.backBufferDurationMs,
                playerSettings.liveTargetOffsetMs,
                playerSettings.liveMinOffsetMs,
                playerSettings.liveMaxOffsetMs,
                playerSettings.liveTargetOffsetIncrementMs,
                playerSettings.liveMinUpdateIntervalMs,
                playerSettings.liveMaxUpdateIntervalMs,
                playerSettings.liveOffsetErrorThresholdMs,
                settingsEnabled,
                playerSettings.liveMinPlaybackSpeed,
                playerSettings.liveMaxPlaybackSpeed
            )
        }
        // Assigned after the optional rebuild above, so the player receives either the configured
        // settings or the copy that differs only in the enable flag.
        unifiedPlayer.playerSettings = playerSettings
        unifiedPlayer.platform = platform

        // 7. Create job and set up callbacks
        currentJob = VideoTestSession(
            unifiedPlayer,
            platform,
            resource,
            urlFormat,
            urlResolver,
            preferences.testLengthMs,
            remoteConnConfig
        )
        // Gives the session's player a back-reference to this job.
        currentJob?.let { it.videoTest.testJob = this }

        // 8. Resolve final URL
        val requestUrl = urlFormat ?: ""
        // Remote resolution needs a remote resolver, a non-blank format, and either mode 6 on
        // YOUTUBE or the FACEBOOK or TWITCH platform. For example, a non-adaptive YOUTUBE item in
        // mode 6 has no remote resolver and falls to the local resolver.
        val finalVideoListProvider = if (remoteConnConfig != null && !requestUrl.isBlank() &&
            (urlResolutionMode == 6 && platform == Platform.YOUTUBE ||
                (platform == Platform.FACEBOOK || platform == Platform.TWITCH))
        ) {
            remoteConnConfig.resolve(resource, requestUrl)
        } else if (urlResolver != null && !requestUrl.isBlank()) {
            // A null from the local resolver becomes an EmptyResolvedUrl, which the hasUrl check
            // below reports as an empty URL.
            urlResolver.resolve(resource, requestUrl) ?: EmptyResolvedUrl()
        } else {
            // Used when no format or no resolver applies, so the resource itself is treated as the
            // URL.
            ResolvedUrl(resource)
        }

        // 9. Execute test
        unifiedPlayer.connectionDetailsFetcher = connectionDetailsFetcher
        // The job receives the player's state callbacks; reportResult clears both references
        // again.
        unifiedPlayer.stateListener = this
        // Resets the flag so this run starts with no result marked as reported.
        unifiedPlayer.resultReported.set(false)
        // Checks are ordered: library availability first, then a non-empty URL, then connectivity.
        // The first failure sets one error, calls finish and skips playback; the await below still
        // waits for onFinish to release the latch.
        val checkResultList = unifiedPlayer.isLibraryAvailable(finalVideoListProvider)

        if (!checkResultList) {
            // The error name comes from the library chosen for the resolved URL; a library named X
            // yields "X_LIBRARY_UNAVAILABLE".
            unifiedPlayer.setError(unifiedPlayer.libraryFor(finalVideoListProvider).name + "_LIBRARY_UNAVAILABLE")
            unifiedPlayer.finish()
        } else if (!finalVideoListProvider.hasUrl()) {
            val playerPlatform = unifiedPlayer.platform
            // Uses the same platform and mode test as the resolver choice above, so the error says
            // whether the empty URL came from the remote path or the local one.
            if (unifiedPlayer.testConfig.urlResolutionMode == 6 && playerPlatform == Platform.YOUTUBE ||
                playerPlatform == Platform.FACEBOOK ||
                playerPlatform == Platform.TWITCH
            ) {
                unifiedPlayer.setError("EMPTY_URL_RESOLVED_REMOTELY")
                unifiedPlayer.finish()
            } else {
                unifiedPlayer.setError("EMPTY_URL")
                unifiedPlayer.finish()
            }
        } else if (!unifiedPlayer.networkDetector.isConnected()) {
            unifiedPlayer.setError("NO_CONNECTION")
            unifiedPlayer.finish()
        } else {
            // From here the URL is known to be non-empty and the network connected.
            val videoUrl = finalVideoListProvider.url
            unifiedPlayer.videoUrl = videoUrl
            // uptimeMillis is monotonic, so timings measured from this point are unaffected by
            // wall-clock changes.
            unifiedPlayer.preparationStartTime = SystemClock.uptimeMillis()

            val progressThread = unifiedPlayer.progressThread
            // A new updater thread is started only when none exists or the old one is interrupted,
            // so repeated runs on the same player do not start a second updater.
            if (progressThread == null || progressThread.isInterrupted) {
                val updaterThread = unifiedPlayer.threadFactory.newThread(unifiedPlayer.progressRunnable)
                unifiedPlayer.progressThread = updaterThread
                updaterThread.priority = 10
                updaterThread.name = "PROGRESS-UPDATER-THREAD"
                updaterThread.start()
            }

            // The URL check runs on the AsyncTask thread pool. The task holds its callback only
            // through a WeakReference, so the task itself does not keep the callback reachable.
            val urlCheckCallback = UrlCheckCallback(unifiedPlayer, 2)
            val urlCheckTask = UrlCheckTask(2)
            urlCheckTask.callbackRef = WeakReference(urlCheckCallback)
            urlCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, videoUrl)
            unifiedPlayer.logEvent("START_INITIALISATION", null)
            // The initialisation start time is taken after the check task is launched and the
            // start event is logged.
            unifiedPlayer.initialisationStartTime = SystemClock.uptimeMillis()
            unifiedPlayer.onInitialisationStarted()

            // The global timeout is scheduled only when positive, while the other four timeouts
            // below are scheduled unconditionally with their configured values.
            val globalTimeoutMs = unifiedPlayer.testConfig.globalTimeoutMs
            if (globalTimeoutMs > 0L) {
                unifiedPlayer.globalTimeoutMs = globalTimeoutMs
                // The task runs on the player's handler thread and is queued before the one posted
                // after the timeouts.
                Handler(unifiedPlayer.handlerThread.looper).post(PlayerTask(unifiedPlayer, 3))
                unifiedPlayer.scheduleTimeout(globalTimeoutMs.toInt(), "GLOBAL_TIMEOUT")
            }
            // Each timeout value is stored on the player before its timer is scheduled; the
            // seeking timeout is scheduled straight from the config without being stored.
            unifiedPlayer.initialisationTimeoutMs = unifiedPlayer.testConfig.initialisationTimeoutMs
            unifiedPlayer.scheduleTimeout(unifiedPlayer.initialisationTimeoutMs.toInt(), "INITIALISATION_TIMEOUT")
            unifiedPlayer.bufferingTimeoutMs = unifiedPlayer.testConfig.bufferingTimeoutMs
            unifiedPlayer.scheduleTimeout(unifiedPlayer.bufferingTimeoutMs.toInt(), "BUFFERING_TIMEOUT")
            unifiedPlayer.scheduleTimeout(unifiedPlayer.testConfig.seekingTimeoutMs.toInt(), "SEEKING_TIMEOUT")
            unifiedPlayer.videoInfoRequestTimeoutMs = unifiedPlayer.testConfig.videoInfoRequestTimeoutMs
            unifiedPlayer.scheduleTimeout(
                unifiedPlayer.videoInfoRequestTimeoutMs.toInt(),
                "VIDEO_INFO_REQUEST_TIMEOUT"
            )
            // Posted after every timeout has been scheduled, on the same handler thread as the
            // earlier task.
            Handler(unifiedPlayer.handlerThread.looper).post(PlayerTask(unifiedPlayer, 2))

            // Traffic statistics polling
            val trafficSamples = SampleBuffer(15, false)
            // Receives the poller's traffic updates for the player.
            val trafficListener = TrafficStatsListener(unifiedPlayer)
            val pollingIntervalMs = unifiedPlayer.testConfig.trafficStatsIntervalMs
            val threadFactory = unifiedPlayer.threadFactory
            // The poller is stored on the player before its thread starts, so the player can reach
            // it as soon as polling begins.
            val trafficStatsPoller = TrafficStatsPoller(trafficSamples, trafficListener, threadFactory, pollingIntervalMs)
            unifiedPlayer.trafficStatsPoller = trafficStatsPoller
            // As with the progress thread, a new thread is created only when none exists or the
            // existing one is interrupted.
            val pollerThread = trafficStatsPoller.thread as Thread?
            if (pollerThread == null || pollerThread.isInterrupted) {
                // The thread is stored on the poller before it is started.
                val thread = threadFactory.newThread(TrafficRunnable(trafficStatsPoller, 11))
                trafficStatsPoller.thread = thread
                thread.name = "TRAFFIC-STATS-THREAD"
                (trafficStatsPoller.thread as Thread).start()
            }
            // Playback is the last step and receives the resolved URL object rather than the bare
            // string.
            unifiedPlayer.play(finalVideoListProvider)
        }
        // Blocks the calling thread until onFinish counts the latch down, so finishing and
        // reporting happen only after playback has been stopped. If onFinish is never called, this
        // call never returns.
        initLatch.await()
        // Completion and reporting run on the calling thread once the latch is released, in that
        // order.
        super.onCompleted(timeoutDurationMillis, taskName)
        reportResult()
    }

    /**
     * Releases the session's player before the base stop; a call while currentJob is null skips
     * the release but still counts the latch down.
     */
    override fun onFinish(taskId: Long, taskName: String) {
        currentJob?.let { it.videoTest.release() }
        super.onFinish(taskId, taskName)
        // The latch is released last so executeTest resumes only after the player is released and
        // the base stop has run.
        initLatch.countDown()
    }

    // Region: Result Reporting

    fun reportResult() {
        // Clears the player's fetcher and listener so no callback reaches this job after
        // reporting.
        val session = currentJob
        if (session != null) {
            val player = session.videoTest
            player.connectionDetailsFetcher = null
            player.stateListener = null
        }

        val timeoutsStats = stats

        // Without stats, the job sends only the job type and fallbackSource, then runs the base
        // finish with the current task id and name instead of building a result.
        if (timeoutsStats == null) {
            val failedTaskId = taskId
            val failedTaskName = getTaskName()
            jobListener?.onResultReady(jobType, fallbackSource)
            super.onFinish(failedTaskId, failedTaskName)
            return
        }

        // Every stats field read with !! must be set, or building the result throws
        // NullPointerException. startupLatency and stallRatio are scaled by 1000.0, so 0.25 is
        // sent as 250.0.
        val videoResult = VideoResult(
            getJobId(),
            taskId,
            getTaskName(),
            jobType,
            dataEndpoint,
            System.currentTimeMillis(),
            timeoutsStats.timeToFirstFrameMs,
            timeoutsStats.bufferingTimeMs,
            timeoutsStats.bufferingCount,
            timeoutsStats.seekingTimeMs,
            timeoutsStats.playingTimeMs,
            timeoutsStats.testDurationMs,
            getEvents(),
            timeoutsStats.videoUrl!!,
            timeoutsStats.requestedQuality!!,
            timeoutsStats.resolvedQuality!!,
            timeoutsStats.mimeType!!,
            timeoutsStats.bitrate,
            false,
            timeoutsStats.errorMessage!!,
            timeoutsStats.isLive,
            timeoutsStats.host!!,
            timeoutsStats.ipAddress!!,
            timeoutsStats.bytesDownloaded,
            timeoutsStats.downloadDurationMs,
            timeoutsStats.codec!!,
            timeoutsStats.videoWidth,
            timeoutsStats.videoHeight,
            timeoutsStats.resolutionLabel!!,
            timeoutsStats.droppedFrames,
            timeoutsStats.qualityChanges,
            timeoutsStats.startupLatency * 1000.0,
            timeoutsStats.playbackSpeed,
            timeoutsStats.stallRatio * 1000.0,
            timeoutsStats.loadErrors,
            timeoutsStats.retries,
            timeoutsStats.bufferUnderruns,
            timeoutsStats.playerVersion!!,
            timeoutsStats.networkGeneration,
            timeoutsStats.liveOffsetMs,
            timeoutsStats.events!!,
            exoPlayerVersionChecker.exoPlayerVersion(),
            dependenciesChecker.isAvailable(ExoPlayerLibrary.EXOPLAYER_DASH),
            exoPlayerVersionChecker.dashVersion(),
            dependenciesChecker.isAvailable(ExoPlayerLibrary.EXOPLAYER_HLS_MEDIA_SOURCE),
            exoPlayerVersionChecker.hlsVersion(),
            timeoutsStats.usesMedia3,
            media3VersionChecker.media3Version(),
            dependenciesChecker.isAvailable(Media3Library.MEDIA3_DASH),
            media3VersionChecker.dashVersion(),
            dependenciesChecker.isAvailable(Media3Library.MEDIA3_HLS),
            media3VersionChecker.hlsVersion()
        )

        // Host and IP address are saved under taskId before the listener is notified, so they are
        // stored even when jobListener is null.
        sharedJobDataRepository.saveHost(taskId, timeoutsStats.host)
        sharedJobDataRepository.saveIpAddress(taskId, timeoutsStats.ipAddress)
        // The completed result goes to the listener under the same jobType as the fallback notice.
        jobListener?.onJobCompleted(jobType, videoResult)
    }
}
