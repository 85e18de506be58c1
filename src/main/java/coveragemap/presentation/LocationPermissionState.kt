package coveragemap.presentation

/** How much location access the coverage map has; [locationEnabled] tells if location services are on. */
sealed class LocationPermissionState

/**
 * No foreground location access. It is the only state without a locationEnabled flag.
 */
object NoLocationPermission : LocationPermissionState()

/** Foreground and, where the system has it, background location. */
data class FullLocationPermission(val locationEnabled: Boolean) : LocationPermissionState()

/** Foreground location only: background location is supported but not granted. */
data class PartialLocationPermission(val locationEnabled: Boolean) : LocationPermissionState()
