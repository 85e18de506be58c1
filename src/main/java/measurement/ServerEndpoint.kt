package measurement

/** A speed-test server: its name and endpoint URL. */
data class ServerEndpoint(
    val name: String,
    val endpoint: String
)
