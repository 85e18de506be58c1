package telephony

import android.telephony.TelephonyManager

/**
 * The SDK's view of one telephony subscription: its current data network type, and the registry
 * of cell-info callbacks when cell updates are followed (null otherwise).
 */
class CellInfoMonitor(
    private val telephonyManager: TelephonyManager?,
    val cellInfoRegistry: CellInfoRegistry? = null
) {

    /**
     * TelephonyManager's NETWORK_TYPE_* of the data connection; 0 (unknown) when it cannot be read,
     * as without the phone-state permission.
     */
    fun networkType(): Int = try {
        // A null manager, when there is no telephony service, also gives NETWORK_TYPE_UNKNOWN.
        telephonyManager?.dataNetworkType ?: TelephonyManager.NETWORK_TYPE_UNKNOWN
    } catch (e: SecurityException) {
        // Only SecurityException is caught; any other failure reaches the caller.
        TelephonyManager.NETWORK_TYPE_UNKNOWN
    }

    /** Whether the device is roaming on the current network; false with no telephony service. */
    fun isNetworkRoaming(): Boolean = telephonyManager?.isNetworkRoaming ?: false
}
