package model

/**
 * Coverage tab settings read from remote config. The camera zooms are floats, as the map takes them.
 */
data class FirebaseConfig(
    private val defaultZoomLevel: Int,
    private val minZoomLevel: Int,
    private val maxZoomLevel: Int,
    val is5GEnabled: Boolean,
    val networkRankMinZoom: Int,
    val networkRankMaxZoom: Int,
) {
    /**
     * Remote config gives whole zoom levels. For example, 12 becomes 12.0f for the camera.
     */
    val defaultZoom: Float get() = defaultZoomLevel.toFloat()
    val minZoom: Float get() = minZoomLevel.toFloat()
    val maxZoom: Float get() = maxZoomLevel.toFloat()
}
