package detectors

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network

/**
 * Watches the default network while a job runs and tells the job once the network it started on
 * is lost or replaced.
 */
class ContinuousNetworkDetector(private val context: Context) {
    private var callback: ConnectivityManager.NetworkCallback? = null

    fun start(onChange: () -> Unit) {
        // Without the connectivity service, start does nothing and onChange is never called.
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return
        // The default-network callback reports the current network right after registering, so
        // comparing with this value stops that first report from counting as a change.
        val startNetwork = connectivityManager.activeNetwork
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                if (network != startNetwork) onChange()
            }

            override fun onLost(network: Network) {
                // Any loss counts, including loss of the starting network.
                onChange()
            }
        }
        try {
            connectivityManager.registerDefaultNetworkCallback(networkCallback)
            // The callback is kept only once registration succeeds, so stop never unregisters a
            // callback that was never registered.
            callback = networkCallback
        } catch (e: RuntimeException) {
            // Without the callback the job runs without change detection.
        }
    }

    fun stop() {
        val networkCallback = callback ?: return
        // Cleared before unregistering, so a second stop returns early.
        callback = null
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: RuntimeException) {
        }
    }
}
