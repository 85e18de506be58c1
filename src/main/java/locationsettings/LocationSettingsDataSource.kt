/*
 * Watches the system's providers-changed broadcast and passes the current location-enabled state
 * to every registered listener. The receiver is registered when the first listener is added and
 * unregistered when the last one is removed, so it is live only while someone listens. Each
 * broadcast rereads the state rather than reading it from the intent.
 */
package locationsettings

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

/** Tells its listeners whether the device's location services are on, now and on each change. */
class LocationSettingsDataSource(val application: Application) {

    fun interface Listener {
        fun onLocationSettingsChanged(enabled: Boolean)
    }

    /**
     * An insertion-ordered set: listeners are told in the order they were added, and a listener
     * added twice is stored once.
     */
    private val listeners = LinkedHashSet<Listener>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val enabled = isLocationEnabled()
            // Iterates over a copy so a listener can remove itself during its callback without a
            // ConcurrentModificationException.
            listeners.toList().forEach { it.onLocationSettingsChanged(enabled) }
        }
    }

    fun isLocationEnabled(): Boolean {
        // No location manager counts as location being off.
        val manager = application.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
        return LocationManagerCompat.isLocationEnabled(manager)
    }

    /** The listener hears the current setting at once. */
    fun addListener(listener: Listener) {
        // Checked before the add, so the receiver is registered only on the change from zero
        // listeners to one.
        if (listeners.isEmpty()) {
            ContextCompat.registerReceiver(
                application, receiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
        }
        listeners.add(listener)
        // Runs even for a listener that was already in the set, so a duplicate add still gets an
        // immediate callback.
        listener.onLocationSettingsChanged(isLocationEnabled())
    }

    fun removeListener(listener: Listener) {
        // Unregisters only when the listener was present and was the last one, so removing an
        // unknown listener never unregisters a receiver that was not registered.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            application.unregisterReceiver(receiver)
        }
    }
}
