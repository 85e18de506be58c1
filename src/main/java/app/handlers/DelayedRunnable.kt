package app.handlers

import app.map.MapStatsFragment
import com.google.android.gms.maps.model.LatLng
import model.SpeedTestResult

/**
 * Work run a moment later on the main thread.
 *
 * kind 5: the map of [MapStatsFragment] moves to the first result of a newly drawn list.
 */
class DelayedRunnable(private val kind: Int, private val value: Any, private val target: Any) : Runnable {
    override fun run() {
        // Every kind takes the else branch, so value must be a SpeedTestResult and target a
        // MapStatsFragment, or the casts throw ClassCastException.
        when (kind) {
            else -> {
                val result = value as SpeedTestResult
                (target as MapStatsFragment).mapPresenter.animateCamera(LatLng(result.latitude, result.longitude), 500)
            }
        }
    }
}
