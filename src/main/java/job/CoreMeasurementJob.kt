/*
 * Takes one device reading for each execute call, passes it to its task and keeps nothing between
 * runs. Each source is read once during the call: telephony, the last location, Wi-Fi, the sticky
 * battery broadcast, power and keyguard state, then the network repository's connection type and
 * connectivity. A section whose source gives nothing, such as no fix, no Wi-Fi manager or no
 * battery broadcast, is left null instead of failing the run. The snapshot carries a fresh id from
 * the job id factory and both the wall-clock time and the elapsed realtime.
 */
package job

import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.os.PowerManager
import app.command.TaskCommand
import app.core.DeviceSdkInfo
import datetime.DateTimeRepository
import device.triggers.LocationRepository
import device.triggers.NetworkStateRepository
import jobs.JobIdFactory
import model.BatteryInfo
import model.ScreenInfo
import model.TelemetrySnapshot
import telephony.TelephonyFactory

/**
 * The core measurement: one reading of the device's state, handed to its task as a
 * TelemetrySnapshot (TelemetryMapper makes its row): the SDK level, the connection type, the data
 * network type, the last location fix, the Wi-Fi connection, the battery and the screen. The
 * build holds no storage source nor data-usage reader, so those sections stay null.
 */
class CoreMeasurementJob(
    private val deviceSdk: DeviceSdkInfo,
    private val locationRepository: LocationRepository,
    private val networkStateRepository: NetworkStateRepository,
    private val telephonyFactory: TelephonyFactory,
    private val dateTimeRepository: DateTimeRepository,
    private val context: Context,
    private val jobIdFactory: JobIdFactory
) : TaskCommand("CORE") {

    override fun execute(taskId: Long, taskName: String, dataEndpoint: String, isManualExecution: Boolean) {
        val cell = telephonyFactory.create()
        // Only roaming and the network type are filled in; every other telephony field stays null.
        val telephony = TelemetrySnapshot.Telephony(null, null, null, cell.isNetworkRoaming(), null, null, null, null,
            cell.networkType(), null, null, null, null, null, null, null, null, null, null, null, null, null, null)
        // DeviceLocation's 0.0 coordinates mean no fix.
        val location = locationRepository.lastLocation.takeIf { it.latitude != 0.0 || it.longitude != 0.0 }?.let {
            // The fix's age is the current time minus its UTC time, e.g. a reading at 10,000 ms
            // for a fix at 7,000 ms gives 3,000 ms.
            TelemetrySnapshot.Location(it.altitude, it.latitude, it.longitude, it.accuracy, dateTimeRepository.currentTimeMillis() - it.utcTime,
                it.isFromMockProvider, it.speed, it.utcTime, it.provider, it.mslAltitudeMeters, it.mslAltitudeAccuracyMeters, it.altitudeAccuracyMeters)
        }
        // A missing Wi-Fi service leaves the whole Wi-Fi section null.
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        @Suppress("DEPRECATION") val wifi = wifiManager?.let { manager ->
            val info = manager.connectionInfo
            // The SSID loses its surrounding quotes, so "Home" in quotes becomes Home, and the
            // platform's unknown-SSID value becomes null.
            TelemetrySnapshot.Wifi(info?.bssid, info?.frequency, info?.ssid?.trim('"')?.takeIf { it != WifiManager.UNKNOWN_SSID },
                info?.hiddenSSID, info?.linkSpeed, info?.rssi, null, info?.supplicantState?.name, null, null, null, null, null, null,
                null, null, null, null, null, manager.isWifiEnabled, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null)
        }
        // The sticky battery broadcast, read without registering a receiver.
        val battery = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))?.let {
            // A missing extra reads as the -1 default and becomes null, and so does a reported
            // value of -1.
            fun extra(name: String) = it.getIntExtra(name, -1).takeIf { value -> value != -1 }
            BatteryInfo(extra(BatteryManager.EXTRA_LEVEL), extra(BatteryManager.EXTRA_SCALE), extra(BatteryManager.EXTRA_PLUGGED),
                extra(BatteryManager.EXTRA_STATUS), it.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY), extra(BatteryManager.EXTRA_TEMPERATURE),
                extra(BatteryManager.EXTRA_HEALTH), extra(BatteryManager.EXTRA_VOLTAGE), it.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false),
                null, null, null, null, null)
        }
        // If either service is missing, its ScreenInfo field is null.
        val power = context.getSystemService(Context.POWER_SERVICE) as PowerManager?
        val keyguard = context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager?
        val snapshot = TelemetrySnapshot(
            jobIdFactory.newJobId(), taskName, dateTimeRepository.currentTimeMillis(), deviceSdk.sdkVersion, null, null, null, null,
            null, null, null, null, null, null, location, null, null, telephony, null, null, networkStateRepository.connectionType(),
            null, null, wifi, null, null, battery, null, null, null, null, null, ScreenInfo(power?.isInteractive, keyguard?.isKeyguardLocked),
            null, null, null, null, null, null, dateTimeRepository.elapsedRealtime(), null, null, null, null,
            networkStateRepository.isConnected(), null, null
        )
        // With no task set, the safe call drops the snapshot.
        task?.onJobCompleted(name, snapshot)
    }
}
