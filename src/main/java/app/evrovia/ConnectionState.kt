package app.evrovia

/** Whether the device has an active network connection. */
enum class ConnectionState {
    /**
     * Two values only: readers have no unknown state to handle.
     */
    CONNECTED,
    DISCONNECTED
}
