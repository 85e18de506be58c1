package device.triggers

import android.content.Context
import android.net.ConnectivityManager
import app.core.NetworkEventRegistry
import app.evrovia.ConnectionState

/**
 * What the device's connectivity service says about the active network, and the registry through
 * which network listeners follow its changes.
 */
class NetworkStateRepository(context: Context) {

    /**
     * Null when the service is absent; every query then reports -1 or DISCONNECTED.
     */
    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    val callbackRegistry = NetworkEventRegistry(connectivityManager)

    /**
     * Connection type of the active network as ConnectivityManager numbers it (0 mobile, 1 Wi-Fi,
     * ...), or -1 with no active network.
     */
    @Suppress("DEPRECATION")
    fun connectionType(): Int = try {
        // A SecurityException, as when ACCESS_NETWORK_STATE is missing, is treated as having no
        // network.
        connectivityManager?.activeNetworkInfo?.type ?: -1
    } catch (e: SecurityException) {
        -1
    }

    /**
     * CONNECTED while the device has an active network. The network type and subscription the
     * callers name make no difference: the active network serves them all.
     */
    fun isConnected(): Boolean = connectionType() != -1

    /**
     * Both parameters are ignored, so every network type and subscription gets the same answer.
     */
    @Suppress("UNUSED_PARAMETER")
    fun getConnectionState(networkType: Int, subscriptionId: Int): ConnectionState =
        if (connectionType() == -1) ConnectionState.DISCONNECTED else ConnectionState.CONNECTED
}
