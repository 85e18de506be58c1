package rocket

/** Remote "rocket_speed_config": when enabled, a result inside these bounds rates ROCKET. */
data class RocketConfig(
    val enabled: Boolean,
    val minimumDownloadKb: Long,
    val minimumUploadKb: Long,
    val maximumLatencyMs: Long,
)
