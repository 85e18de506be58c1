package app.listener

import java.util.concurrent.ConcurrentHashMap

/** The command-result listeners that clients registered, one per listener type. */
class CommandListeners {
    /**
     * Keyed by type, so a second put for the same type replaces the first listener.
     */
    val listeners = ConcurrentHashMap<ListenerType, Any>()
}
