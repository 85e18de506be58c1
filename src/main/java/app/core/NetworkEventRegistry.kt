package app.core

import android.net.ConnectivityManager
import android.net.Network
import app.sensor.NetworkListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Follows the default network through one connectivity callback, registered while at least one
 * listener is added, and passes each change on to the listeners.
 */
class NetworkEventRegistry(private val connectivityManager: ConnectivityManager?) {

    /**
     * Copy-on-write lets the connectivity callbacks iterate a snapshot while listeners are added
     * or removed under the lock.
     */
    private val listeners = CopyOnWriteArrayList<NetworkListener>()

    /**
     * Available and lost both make the same call, so a listener learns only which network changed,
     * not how.
     */
    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            listeners.forEach { it.onNetworkChanged(network) }
        }

        override fun onLost(network: Network) {
            listeners.forEach { it.onNetworkChanged(network) }
        }
    }

    @Synchronized
    fun addListener(listener: NetworkListener) {
        // A duplicate add is ignored. The callback is registered only when the first listener
        // arrives.
        if (listeners.contains(listener)) return
        listeners.add(listener)
        if (listeners.size == 1) {
            try {
                connectivityManager?.registerDefaultNetworkCallback(callback)
            } catch (e: RuntimeException) {
                // Without the network-state permission no changes are delivered.
            }
        }
    }

    @Synchronized
    fun removeListener(listener: NetworkListener) {
        // Unregisters only when the removed listener was present and was the last one. Removing an
        // unknown listener does nothing.
        if (!listeners.remove(listener) || listeners.isNotEmpty()) return
        try {
            connectivityManager?.unregisterNetworkCallback(callback)
        } catch (e: RuntimeException) {
            // The callback was never registered.
        }
    }
}
