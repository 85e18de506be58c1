package app.device

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import telephony.PhoneStateDataSource

/**
 * The SDK's network monitor: follows the default network (as a connectivity callback) and the
 * mobile data connection (through a phone-state listener), optionally for a phone-state data
 * source that it listens to.
 */
class ConnectionStateReceiver(val callbacks: Callbacks) : ConnectivityManager.NetworkCallback() {

    var dataSource: PhoneStateDataSource? = null

    /**
     * Volatile so a write on one thread is seen by readers on other threads without a lock.
     */
    @Volatile
    var isRegistered = false

    @Volatile
    var isConnected = false
        private set

    /** The listener it follows the mobile data connection with, while one is registered. */
    @Volatile
    var phoneStateListener: PhoneStateListener? = null

    /**
     * The system calls network callbacks on its own thread, so the volatile flag lets other
     * threads see the change.
     */
    override fun onAvailable(network: Network) {
        isConnected = true
    }

    override fun onLost(network: Network) {
        isConnected = false
    }

    /** The system services the monitor is registered with. */
    class Callbacks(context: Context) {
        /**
         * Either service can come back null, and every call on it below is then skipped.
         */
        private val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        private val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

        fun unregisterCallback(receiver: ConnectionStateReceiver) {
            // unregisterNetworkCallback throws IllegalArgumentException for a callback that is not
            // registered, so unregistering twice is harmless.
            try {
                connectivityManager?.unregisterNetworkCallback(receiver)
            } catch (e: IllegalArgumentException) {
                // The callback was not registered.
            }
        }

        /**
         * PhoneStateListener and TelephonyManager.listen are deprecated on newer API levels.
         */
        @Suppress("DEPRECATION")
        fun unregisterListener(receiver: ConnectionStateReceiver) {
            val listener = receiver.phoneStateListener ?: return
            // Cleared before the listen call, so a repeated call finds no listener and returns at
            // once.
            receiver.phoneStateListener = null
            telephonyManager?.listen(listener, PhoneStateListener.LISTEN_NONE)
        }
    }
}
