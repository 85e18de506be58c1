/*
 * Groups a device's version code, identifier, type and API level.
 */
package app.coverage

data class DeviceInfo(
	val versionCode: String,
	val deviceId: String,
	val deviceType: String,
	val apiLevel: Int
)
