package app.evrovia

/** The network connection a result was taken on: its id and when it started. */
data class ConnectionInfo(
    val connectionId: String,
    val connectionStartTime: Long
)
