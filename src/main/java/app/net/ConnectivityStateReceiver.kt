package app.net

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import app.ui.handlers.ConnectionState
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity

/**
 * The main screen's connectivity receiver (the role NetworkChangeReceiver plays in its mode 4):
 * on each connectivity change it writes the activity's connectionState from the active network.
 */
class ConnectivityStateReceiver : BroadcastReceiver() {
    /**
     * The activity written to; while null, every broadcast does nothing.
     */
    @JvmField
    var target: MainActivity? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        val activity = target ?: return
        if (context == null) return
        // activeNetworkInfo is null when no network is active, and that counts as unavailable.
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        // A connecting network counts as available.
        val netAvail = cm?.activeNetworkInfo?.isConnectedOrConnecting == true
        // UNKNOWN is always replaced on the first broadcast, whichever way the network stands.
        val state = activity.connectionState
        // Written only when UNKNOWN or when it disagrees with the network.
        if (state == ConnectionState.UNKNOWN
            || netAvail && state == ConnectionState.DISCONNECTED
            || !netAvail && state == ConnectionState.CONNECTED) {
            activity.connectionState = if (netAvail) ConnectionState.CONNECTED else ConnectionState.DISCONNECTED
        }
    }
}
