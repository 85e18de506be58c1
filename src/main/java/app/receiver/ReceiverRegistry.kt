package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import androidx.core.content.ContextCompat

/**
 * The SDK's broadcast receivers: registered while the user consents to collection, unregistered
 * when they withdraw it. Callers lock the store while they go through the entries.
 */
class ReceiverRegistry(private val context: Context, val contents: List<ReceiverEntry>) {

    val store = Any()

    private val registered = HashSet<BroadcastReceiver>()

    fun register(receiver: BroadcastReceiver) {
        // A receiver absent from contents is ignored, since its filter is unknown.
        val entry = contents.firstOrNull { it.receiver === receiver } ?: return
        // Skips a receiver that is already registered, so a single unregister always undoes it.
        if (!registered.add(receiver)) return
        ContextCompat.registerReceiver(context, receiver, entry.filter, ContextCompat.RECEIVER_EXPORTED)
    }

    fun unregister(receiver: BroadcastReceiver) {
        // Unregistering a receiver that was never registered would throw, so the set is checked
        // first.
        if (!registered.remove(receiver)) return
        context.unregisterReceiver(receiver)
    }
}
