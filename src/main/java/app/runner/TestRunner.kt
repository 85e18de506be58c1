package app.runner

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import androidx.lifecycle.LiveData
import app.core.DeviceSdkInfo
import app.network.SpeedTestSession
import app.scheduler.ScheduledTestConfig
import app.stats.ConnectionType
import com.raltatia.sdk.common.measurements.base.e_2
import network.NetworkGeneration
import permissions.PermissionChecker

/**
 * The connection a speed test would run on, kept up to date while observed: its network type,
 * connection kind and type, and the network's name (operator, or Wi-Fi SSID when location
 * permission allows) with its generation, and the device's last known place (with location
 * permission). Starts with the session it is given.
 */
class TestRunner(
    val context: Context,
    val telephonyManager: TelephonyManager?,
    val connectivityManager: ConnectivityManager?,
    val wifiManager: WifiManager?,
    val measurementBase: e_2,
    val sdkInfo: DeviceSdkInfo,
    initialSession: SpeedTestSession,
    val permissionChecker: PermissionChecker,
    val scheduledTestConfig: ScheduledTestConfig?
) : LiveData<SpeedTestSession>(initialSession) {

    private val receiver = object : BroadcastReceiver() {
        // Every connectivity broadcast re-reads the whole session, whatever changed.
        override fun onReceive(context: Context, intent: Intent) = refresh()
    }

    override fun onActive() {
        @Suppress("DEPRECATION")
        context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // A newly active observer gets the current state at once, not only later changes.
        refresh()
    }

    override fun onInactive() {
        // LiveData alternates onActive and onInactive, so the receiver is registered exactly once
        // whenever this runs.
        context.unregisterReceiver(receiver)
    }

    /** Reads the current connection and hands it to the observers when it changed. */
    fun refresh() {
        val location = lastLocation()
        // Without a fix the place stays 0, 0, as currentSession always builds it.
        val session = currentSession().let { if (location == null) it else it.copy(latitude = location.latitude, longitude = location.longitude) }
        // Uses data class equality, so an unchanged connection and place notify no observer.
        if (session != value) value = session
    }

    /** The newest last known fix of the enabled location providers; null without location permission. */
    @SuppressLint("MissingPermission")
    private fun lastLocation() = if (!permissionChecker.hasLocationPermission()) null else
        (context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)?.let { manager ->
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        }

    @Suppress("DEPRECATION")
    fun currentSession(): SpeedTestSession {
        val info = connectivityManager?.activeNetworkInfo
        // No active network, or one not yet connected, gives the empty session.
        if (info == null || !info.isConnected) {
            return SpeedTestSession(-1, ConnectionType.NONE, -1, "", "")
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> {
                // The SSID is only readable with location permission; it is quoted by the system.
                val ssid = if (permissionChecker.hasLocationPermission()) {
                    // Strips the system's quotes, e.g. "\"Home\"" gives Home. The unknown-SSID
                    // placeholder becomes an empty label.
                    wifiManager?.connectionInfo?.ssid?.trim('"')?.takeIf { it != WifiManager.UNKNOWN_SSID }
                } else null
                // For Wi-Fi the measurement field holds the network subtype, and the detail stays
                // empty.
                SpeedTestSession(info.subtype, ConnectionType.WIFI, info.type, ssid ?: "", "")
            }
            else -> {
                // Mobile uses the operator name as label, empty when unavailable, and the
                // generation text as detail.
                val networkType = measurementBase.networkType(telephonyManager)
                val operator = telephonyManager?.networkOperatorName ?: ""
                SpeedTestSession(networkType, ConnectionType.MOBILE, info.type, operator, generationText(measurementBase.generation(telephonyManager)))
            }
        }
    }

    /**
     * UNKNOWN maps to "", so the summary line shows the label alone.
     */
    private fun generationText(generation: NetworkGeneration): String = when (generation) {
        NetworkGeneration.TWO_G -> "2G"
        NetworkGeneration.THREE_G -> "3G"
        NetworkGeneration.THREE_POINT5_G -> "3.5G"
        NetworkGeneration.FOUR_G -> "4G"
        NetworkGeneration.FIVE_G -> "5G"
        NetworkGeneration.IWLAN -> "IWLAN"
        NetworkGeneration.UNKNOWN -> ""
    }
}
