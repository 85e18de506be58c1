package app.sensor

import android.net.Network

/**
 * Told when the device's default network becomes available or is lost.
 */
interface NetworkListener {
    /**
     * One call serves both availability and loss. The network alone does not tell which.
     */
    fun onNetworkChanged(network: Network)
}
