/*
 * Creates a DefaultBandwidthMeter for the video test. Into its builder it copies only the initial
 * bitrate estimates, the sliding window weight and the reset flag that the adaptive config's
 * override mode asks for. For mode 2 it first checks whether the running ExoPlayer core has a 5G
 * NSA constant, and that check picks which 5G estimates are set.
 */
package bandwidth

import android.content.Context
import app.evrovia.AdaptiveConfig
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import signal.SignalTracker
import versioncheck.VersionChecker

/**
 * Builds the video test's bandwidth meter from the adaptive config. The config's
 * bandwidthOverride picks how: 1 sets one initial estimate for every network type, 2 sets the
 * per-type estimates, 3 sets only the per-type estimates and resets on network type changes, any
 * other value keeps ExoPlayer's defaults.
 */
class BandwidthMeterFactory(
    private val context: Context,
    private val config: AdaptiveConfig,
    private val versionChecker: VersionChecker,
    private val signalTracker: SignalTracker
) {

    fun buildProvider(): BandwidthMeter {
        val builder = DefaultBandwidthMeter.Builder(context)
        // An override value outside 1 to 3 reaches build with only the context set.
        when (config.bandwidthOverride) {
            1 -> {
                builder.setInitialBitrateEstimate(config.initialBitrateEstimate)
                builder.setSlidingWindowMaxWeight(config.slidingWindowMaxWeight)
            }
            2 -> {
                // The one-argument setInitialBitrateEstimate applies to every network type, and
                // the per-type calls after it override single types. The order matters: a general
                // call made after them would overwrite the per-type values.
                builder.setInitialBitrateEstimate(config.initialBitrateEstimate)
                builder.setSlidingWindowMaxWeight(config.slidingWindowMaxWeight)
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_WIFI, config.initialBitrateEstimateWifi)
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_2G, config.initialBitrateEstimate2g)
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_3G, config.initialBitrateEstimate3g)
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_4G, config.initialBitrateEstimateLte)
                // A core that tells 5G SA from NSA takes the SA and NSA estimates; an older one
                // takes the general 5G estimate for SA.
                if (!versionChecker.reflectionHelper.hasField(C::class.java.name, "NETWORK_TYPE_5G_NSA")) {
                    builder.setInitialBitrateEstimate(C.NETWORK_TYPE_5G_SA, config.initialBitrateEstimate5g)
                } else {
                    builder.setInitialBitrateEstimate(C.NETWORK_TYPE_5G_SA, config.initialBitrateEstimate5gSa)
                    builder.setInitialBitrateEstimate(C.NETWORK_TYPE_5G_NSA, config.initialBitrateEstimate5gNsa)
                }
            }
            3 -> {
                // Mode 3 sets no general estimate, so types not listed here, such as ethernet,
                // keep the library defaults. It always sets the SA and NSA estimates without the
                // field check.
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_WIFI, config.initialBitrateEstimateWifi)
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_2G, config.initialBitrateEstimate2g)
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_3G, config.initialBitrateEstimate3g)
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_4G, config.initialBitrateEstimateLte)
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_5G_SA, config.initialBitrateEstimate5gSa)
                builder.setInitialBitrateEstimate(C.NETWORK_TYPE_5G_NSA, config.initialBitrateEstimate5gNsa)
                builder.setSlidingWindowMaxWeight(config.slidingWindowMaxWeight)
                builder.setResetOnNetworkTypeChange(true)
            }
        }
        return builder.build()
    }
}
