package markers

/** Whether the device's location services are on, so the map may show the user's location. */
class MarkerSettings(val enabled: Boolean) {
    /**
     * Only the location services switch decides this.
     */
    fun canShowLocation(): Boolean = enabled
}
