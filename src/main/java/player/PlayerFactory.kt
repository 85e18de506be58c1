/*
 * Builds an ExoPlayer whose buffering comes from a four-value array and, when an AdaptiveConfig is
 * given, whose track selection and bandwidth estimation come from that config. createPlayer first
 * assembles the load control, then checks the DASH and HLS support claimed by the injected
 * VersionChecker against probes chosen by version band, calling reportMismatch when they disagree.
 * Below version 2018000 it hands the load control to createSimplePlayer, which uses the
 * SimpleExoPlayer builder. From 2018000 up it repeats the same configuration on ExoPlayer.Builder.
 */
package player

import android.content.Context
import app.evrovia.AdaptiveConfig
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.upstream.DefaultAllocator
import bandwidth.BandwidthMeterFactory
import network.NetworkCharacteristics
import playerclasses.PlayerClass
import reporting.CrashReporter
import signal.SignalTracker
import versioncheck.VersionChecker

class PlayerFactory(
    val playerVersionChecker: VersionChecker
) {
    companion object {
        /**
         * Static, so createPlayer and Java callers can use it without an instance. With a null
         * config only the given load control is set, and the builder keeps its own track selector
         * and bandwidth meter.
         */
        @JvmStatic
        @Suppress("DEPRECATION")
        fun createSimplePlayer(
            context: Context,
            config: AdaptiveConfig?,
            logger: CrashReporter?,
            versionChecker: VersionChecker,
            loadControl: DefaultLoadControl
        ): SimpleExoPlayer {
            config.toString()
            val builder = SimpleExoPlayer.Builder(context)
                .setLoadControl(loadControl)
            if (config != null) {
                // The config values go to AdaptiveTrackSelection.Factory by position, so their
                // order must match that constructor's parameter order.
                val trackSelectionFactory = AdaptiveTrackSelection.Factory(
                    config.minDurationForQualityIncreaseMs,
                    config.maxDurationForQualityDecreaseMs,
                    config.minDurationToRetainAfterDiscardMs,
                    config.bandwidthFraction
                )
                try {
                    // The (Context, ExoTrackSelection.Factory) constructor is found by reflection.
                    // If the ExoPlayer on the classpath lacks it, or construction throws, the
                    // catch below leaves the track selector unset.
                    val constructor =
                        DefaultTrackSelector::class.java.getConstructor(
                            *arrayOf<Class<*>>(
                                Context::class.java, ExoTrackSelection.Factory::class.java
                            )
                        )
                    val selector = constructor.newInstance(context, trackSelectionFactory)
                    if (config.ignoreDeviceScreenResolution) {
                        // The selector made with a context caps tracks at the display's size; this
                        // drops that cap.
                        selector.setParameters(selector.buildUponParameters().clearViewportSizeConstraints())
                    }
                    builder.setTrackSelector(selector)
                } catch (e: Exception) {
                    // Keeps the builder's default track selector
                }
                // The tracker's logger is assigned first, possibly to null, replacing any earlier
                // value. Then the tracker is handed, with config and version checker, to
                // BandwidthMeterFactory, and the provider it builds becomes the player's bandwidth
                // meter.
                val dataProvider = SignalTracker
                    .getInstance(context, NetworkCharacteristics())
                    .run {
                        this.logger = logger
                        BandwidthMeterFactory(context, config, versionChecker, this).buildProvider()
                    }
                builder.setBandwidthMeter(dataProvider)
            }
            return builder.build()
        }
    }

    /**
     * bufferValues needs at least four entries, read in milliseconds as min buffer, max buffer,
     * buffer for playback and buffer after rebuffer. Fewer entries throw
     * ArrayIndexOutOfBoundsException. Example: [15000, 50000, 2500, 5000].
     */
    fun createPlayer(
        context: Context,
        bufferValues: IntArray,
        config: AdaptiveConfig?,
        logger: CrashReporter?
    ): ExoPlayer {
        val loadControlBuilder = DefaultLoadControl.Builder()
        // The allocator trims its memory on reset and uses ExoPlayer's default segment size.
        val allocator = DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE)
        val minBufferMs = bufferValues[0]
        val maxBufferMs = bufferValues[1]
        val bufferForPlaybackMs = bufferValues[2]
        val bufferForPlaybackAfterRebufferMs = bufferValues[3]
        // DefaultLoadControl.Builder validates these durations and throws IllegalArgumentException
        // for inconsistent ones. Examples are a max below the min, or a playback buffer above the
        // min buffer.
        loadControlBuilder
            .setAllocator(allocator)
            .setBufferDurationsMs(
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs)
        playerVersionChecker.run {
            val version = versionCode()
            // Bands are tried from the highest down, and only the first match runs. So version
            // 2016500 probes only essentialProperties and localConfiguration, and versions below
            // 2013000 skip the check entirely. In every band, a differing DASH or HLS answer calls
            // reportMismatch, and the player is built the same way either way.
            when {
                version >= 2019000 -> {
                    // From 2019000 up, the checker's own detect methods serve as the probes
                    // instead of a direct reflection lookup.
                    if (isDashSupported() != detectDashSupport() || isHlsSupported() != detectHlsSupport()) {
                        reportMismatch()
                        "Exoplayer dash: " + dashDescription()
                        "Exoplayer hls: " + hlsDescription()
                    }
                }
                version >= 2018000 -> {
                    if (isDashSupported() != reflectionHelper.hasMethod(PlayerClass.EXOPLAYER_DASH_MANIFEST_PARSER.className, "parseDtsxChannelConfiguration") ||
                        isHlsSupported() != reflectionHelper.isClassAvailable(PlayerClass.EXOPLAYER_HLS_SAMPLE_STREAM_WRAPPER_CALLBACK.className)
                    ) {
                        reportMismatch()
                        "Exoplayer dash: " + dashDescription()
                        "Exoplayer hls: " + hlsDescription()
                    }
                }
                version >= 2017000 -> {
                    if (isDashSupported() != reflectionHelper.hasMethod(PlayerClass.EXOPLAYER_DASH.className, "updateLiveConfiguration") ||
                        isHlsSupported() != reflectionHelper.hasMethod(PlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className, "updateLiveConfiguration")
                    ) {
                        reportMismatch()
                        "Exoplayer dash: " + dashDescription()
                        "Exoplayer hls: " + hlsDescription()
                    }
                }
                version >= 2016000 -> {
                    if (isDashSupported() != reflectionHelper.hasField(PlayerClass.EXOPLAYER_DASH_MANIFEST_REPRESENTATION.className, "essentialProperties") ||
                        isHlsSupported() != reflectionHelper.hasField(PlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className, "localConfiguration")
                    ) {
                        reportMismatch()
                        "Exoplayer dash: " + dashDescription()
                        "Exoplayer hls: " + hlsDescription()
                    }
                }
                version >= 2015000 -> {
                    if (isDashSupported() != reflectionHelper.hasField(PlayerClass.EXOPLAYER_DASH.className, "baseUrlExclusionList") ||
                        isHlsSupported() != reflectionHelper.hasMethod(PlayerClass.EXOPLAYER_HLS_CHUNK_SOURCE.className, "obtainsChunksForPlaylist")
                    ) {
                        reportMismatch()
                        "Exoplayer dash: " + dashDescription()
                        "Exoplayer hls: " + hlsDescription()
                    }
                }
                version >= 2014000 -> {
                    // This band pairs the checker's legacy DASH detection with a reflection probe
                    // for HLS.
                    if (isDashSupported() != detectLegacyDashSupport() || isHlsSupported() != reflectionHelper.hasMethod(PlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className, "findClosestPrecedingIndependentPart")) {
                        reportMismatch()
                        "Exoplayer dash: " + dashDescription()
                        "Exoplayer hls: " + hlsDescription()
                    }
                }
                version >= 2013000 -> {
                    if (isDashSupported() != reflectionHelper.hasField(PlayerClass.EXOPLAYER_DASH.className, "liveConfiguration") ||
                        isHlsSupported() != reflectionHelper.hasField(PlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className, "elapsedRealTimeOffsetMs")
                    ) {
                        reportMismatch()
                        "Exoplayer dash: " + dashDescription()
                        "Exoplayer hls: " + hlsDescription()
                    }
                }
            }
        }
        // The served ExoPlayer has no createDefaultLoadControl, so below 2017000 too the load
        // control is built through build().
        val loadControl = if (playerVersionChecker.versionCode() < 2017000) {
            loadControlBuilder.build()
        } else {
            loadControlBuilder.build()
        }
        // The version code is read again here rather than reused from the band check above.
        val player = if (playerVersionChecker.versionCode() < 2018000) {
            createSimplePlayer(context, config, logger, playerVersionChecker, loadControl)
        } else {
            val builder = ExoPlayer.Builder(context)
                .setLoadControl(loadControl)
            if (config != null) {
                val trackSelectionFactory = AdaptiveTrackSelection.Factory(
                    config.minDurationForQualityIncreaseMs,
                    config.maxDurationForQualityDecreaseMs,
                    config.minDurationToRetainAfterDiscardMs,
                    config.bandwidthFraction
                )
                try {
                    val constructor = DefaultTrackSelector::class.java.getConstructor(*arrayOf<Class<*>>(Context::class.java, ExoTrackSelection.Factory::class.java))
                    val selector = constructor.newInstance(context, trackSelectionFactory)
                    if (config.ignoreDeviceScreenResolution) {
                        // This raises the maximum video width and height to Int.MAX_VALUE. The
                        // SimpleExoPlayer path instead clears the viewport constraints.
                        selector.setParameters(selector.parameters.buildUpon().setMaxVideoSize(Int.MAX_VALUE, Int.MAX_VALUE))
                    }
                    builder.setTrackSelector(selector)
                } catch (e: Exception) {
                    // Keeps the builder's default track selector
                }
                val dataProvider = SignalTracker
                    .getInstance(context, NetworkCharacteristics())
                    .run {
                        this.logger = logger
                        // The instance's own checker is passed here, the same one
                        // createSimplePlayer receives on the other path.
                        BandwidthMeterFactory(context, config, playerVersionChecker, this).buildProvider()
                    }
                builder.setBandwidthMeter(dataProvider)
            }
            builder.build()
        }
        return player
    }
}
