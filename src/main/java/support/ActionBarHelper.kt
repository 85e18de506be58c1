/*
 * Maps a network type to one of the config's latency thresholds.
 */
package support

import app.evrovia.TestConfig

/** Picks the server-selection latency threshold for a network type (TelephonyManager.NETWORK_TYPE_*). */
object ActionBarHelper {
    @JvmStatic
    fun getLatencyThreshold(networkType: Int, config: TestConfig): Int = when (networkType) {
        1 -> config.serverSelectionLatencyThreshold2g
        2 -> config.serverSelectionLatencyThreshold2gp
        3 -> config.serverSelectionLatencyThreshold3g
        8 -> config.serverSelectionLatencyThreshold3gp
        13 -> config.serverSelectionLatencyThreshold4g
        else -> config.serverSelectionLatencyThreshold
    }
}
