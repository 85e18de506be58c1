/*
 * Configures Firebase Remote Config and reads the coverage tab settings from it. loadDefaults sets
 * the fetch limits and registers local defaults, then starts fetchAndActivate. Its outcome reaches
 * the FetchCallback on the main thread through RemoteConfigCallback. fetchCoverageConfig reads six
 * of those keys into a FirebaseConfig. Until a fetch has been activated, it sees the registered
 * defaults. All keys come from the companion constants.
 */
package app.remoteconfig

import javax.inject.Inject
import mapper.FirebaseConfigMapper
import model.FirebaseConfig
import org.json.JSONException
import org.json.JSONObject
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.android.gms.tasks.TaskExecutors

/**
 * Helper class for loading and retrieving values from remote config.
 */
class RemoteConfigManager @Inject constructor(
    val remoteConfig: FirebaseRemoteConfig,
    firebaseConfigMapper: FirebaseConfigMapper,
) {

    /**
     * Sets the default values, called at first start of the application.
     * If online, fetches and activates the remote values.
     *
     * @param callback     notified when the update is complete
     */
    fun loadDefaults(callback: FetchCallback?) {
        // A fetch may take up to 10 seconds, and the minimum interval of 60 * 60 = 3600 seconds
        // means a repeat fetch within an hour is served from the cached values.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .setFetchTimeoutInSeconds(10)
            .setMinimumFetchIntervalInSeconds(60 * 60)
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        // If building the JSON throws, the default for this key falls back to an empty object.
        val rocketSpeedConfig = try {
            JSONObject()
                .put("enabled", false)
                .put("maximum_latency_ms", 30L)
                .put("minimum_download_kb", 300000L)
                .put("minimum_upload_kb", 150000L)
        } catch (e: JSONException) {
            JSONObject()
        }
        // The coverage keys share the coverage_tab_ prefix; for example, CoverageMinZoom resolves
        // to coverage_tab_coverage_min_zoom with a default of 4.
        val defaults = linkedMapOf<String, Any>(
            CoverageDefaultZoom to 12,
            CoverageMinZoom to 4,
            CoverageMaxZoom to 15,
            NetworkRankMinZoom to 11,
            NetworkRankMaxZoom to 13,
            Coverage5gEnabled to false,
            RocketSpeedConfig to rocketSpeedConfig,
        )
        remoteConfig.setDefaultsAsync(defaults)
        // Two separate RemoteConfigCallback instances are attached. A failure reaches
        // onFetchFailed, while a completed task reaches onFetchSucceeded only when it succeeded. A
        // null callback is passed through and simply gets no notifications.
        remoteConfig.fetchAndActivate()
            .addOnFailureListener(TaskExecutors.MAIN_THREAD, RemoteConfigCallback(callback))
            .addOnCompleteListener(TaskExecutors.MAIN_THREAD, RemoteConfigCallback(callback))
    }

    /**
     * Fetches the current remote config for coverage tab
     *
     * @return coverage tab configuration, is never null
     */
    fun fetchCoverageConfig(): FirebaseConfig {
        // The zoom values are read as doubles and truncated by toInt, so a remote value of 12.7
        // becomes 12.
        val defaultZoom: Int = remoteConfig.getDouble(CoverageDefaultZoom).toInt()
        val minZoom: Int = remoteConfig.getDouble(CoverageMinZoom).toInt()
        val maxZoom: Int = remoteConfig.getDouble(CoverageMaxZoom).toInt()
        val coverage5gEnabled: Boolean = remoteConfig.getBoolean(Coverage5gEnabled)
        val networkRankMinZoom: Int = remoteConfig.getDouble(NetworkRankMinZoom).toInt()
        val networkRankMaxZoom: Int = remoteConfig.getDouble(NetworkRankMaxZoom).toInt()

        // The arguments are positional: the default, min and max zoom, then the 5G flag, then the
        // network rank min and max.
        return FirebaseConfig(
            defaultZoom,
            minZoom,
            maxZoom,
            coverage5gEnabled,
            networkRankMinZoom,
            networkRankMaxZoom
        )
    }

    companion object {

        private const val CoverageTabPrefix = "coverage_tab_"

        private const val CoverageDefaultZoom = CoverageTabPrefix + "coverage_default_zoom"

        private const val CoverageMinZoom = CoverageTabPrefix + "coverage_min_zoom"

        private const val CoverageMaxZoom = CoverageTabPrefix + "coverage_max_zoom"

        private const val Coverage5gEnabled = CoverageTabPrefix + "5g_enabled"

        private const val NetworkRankMinZoom = CoverageTabPrefix + "network_rank_min_zoom"

        private const val NetworkRankMaxZoom = CoverageTabPrefix + "network_rank_max_zoom"

        /**
         * This key has no coverage tab prefix, so the stored key is exactly rocket_speed_config.
         */
        private const val RocketSpeedConfig = "rocket_speed_config"

    }
}
