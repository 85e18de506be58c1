package playback

import permission.CoarsePermissionState

/** Records the app's received bytes on the player as the poller samples them. */
class TrafficStatsListener(private val player: CoarsePermissionState) {
    /**
     * Each sample overwrites the last, so the player keeps only the latest count.
     */
    fun onSample(receivedBytes: Long) {
        player.trafficBytes = receivedBytes
    }
}
