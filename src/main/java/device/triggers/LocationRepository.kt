package device.triggers

import app.evrovia.DeviceLocation

/** The SDK's last known device location; an empty DeviceLocation until one is stored. */
class LocationRepository {
    @Volatile
    var lastLocation: DeviceLocation = DeviceLocation()
}
