/*
 * Holds one app's performance profile and rates a speed-test result against it. The companion
 * reads the remote rocket config once, when the class is first initialised, so later changes in
 * the same process are not seen. classify checks that rocket tier before the ordinary tiers.
 */
package app.performance

import app.remoteconfig.RemoteConfigManager
import logging.Logger
import org.koin.java.KoinJavaComponent
import rocket.RocketConfig
import model.SpeedTestResult
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class AppPerformance {

    /**
     * Exposed to Java as plain public fields. All start null until callers or parseRules set them.
     */
    @JvmField var name: String? = null
    @JvmField var iconPath: String? = null
    var category: String? = null
    @JvmField var requirements: PerformanceRequirements? = null
    @JvmField var rules: ArrayList<AppRequirement>? = null

    companion object {
        /**
         * RemoteConfigManager is resolved from Koin during class initialisation, so Koin must be
         * started before AppPerformance is first used. A blank value, malformed JSON or any
         * missing key (the JSON getters throw JSONException) falls back to a config whose enabled
         * flag is false, so the rocket tier then never matches.
         */
        val rocketConfig = (
                KoinJavaComponent.get(
                    RemoteConfigManager::class.java
                ) as RemoteConfigManager
                ).remoteConfig.run {
                getString("rocket_speed_config").run {
                    if (this.isNotBlank())
                        try {
                            JSONObject(this).run {
                                RocketConfig(
                                    getBoolean("enabled"),
                                    getLong("minimum_download_kb"),
                                    getLong("minimum_upload_kb"),
                                    getLong("maximum_latency_ms")
                                )
                            }
                        } catch (e: JSONException) {
                            RocketConfig(false, 300000, 150000, 30)
                        }
                    else
                        RocketConfig(false, 300000, 150000, 30)
                }
            }

        /**
         * Returns null when either input is null. Rocket thresholds are inclusive, but tiers need
         * strict wins on all three measures, and the first passing tier wins. Example: a tier with
         * maxLatency 50 rejects a latency of 50. If no tier passes, the result is POOR.
         */
        @JvmStatic
        fun classify(
            requirements: PerformanceRequirements?,
            result: SpeedTestResult?
        ): SpeedRating? {
            return if (requirements == null || result == null)
                null
            else when {
                isRocketSpeed(result) ->
                    SpeedRating.ROCKET
                else -> {
                    for (each in requirements.getOrderedRequirements()) {
                        if (
                            result.latency < each.maxLatency &&
                            result.downloadSpeed > each.minDownload &&
                            result.uploadSpeed > each.minUpload
                        )
                            return each.rating
                    }
                    return SpeedRating.POOR
                }
            }
        }

        /**
         * All three measures must reach their thresholds, with the boundary values counting as a
         * pass.
         */
        @JvmStatic
        fun isRocketSpeed(result: SpeedTestResult?): Boolean {
            if (result == null)
                return false
            rocketConfig.run {
                if (!enabled)
                    return false
                return (result.latency <= maximumLatencyMs &&
                        result.downloadSpeed >= minimumDownloadKb &&
                        result.uploadSpeed >= minimumUploadKb)
            }
        }

        /** Whether the results legend shows its rocket tier for [result]: only while the rocket config is on. */
        @JvmStatic
        fun shouldShow(result: SpeedTestResult?): Boolean = result != null && rocketConfig.enabled
    }

    /**
     * Each call replaces the list, so repeated calls do not accumulate. Entries that throw
     * JSONException are logged and skipped, so the list can be shorter than the array. An empty
     * array gives an empty list, not null.
     */
    fun parseRules(array: JSONArray) {
        this.rules = ArrayList()
        for (index in 0 until array.length()) {
            try {
                this.rules!!.add(
                    AppRequirement(array.getJSONObject(index))
                )
            } catch (e: JSONException) {
                Logger.logException(e, "AppPerformance")
            }
        }
    }
}
