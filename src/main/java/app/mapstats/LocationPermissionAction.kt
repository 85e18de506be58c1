package app.mapstats

/** Asks the fragment to request location permission. */
class LocationPermissionAction private constructor() : FilterEvent() {
    /**
     * The private constructor allows no other instance, so this one can be compared by identity.
     */
    companion object {
        @JvmField
        val REQUEST = LocationPermissionAction()
    }
}
