package jobs

/** One endpoint's result inside a job result: where it ran, the latency statistics and the raw results. */
data class JobResult(
    val endpointName: String?,
    val endpointUrl: String?,
    val hostname: String?,
    val mean: Float?,
    val median: Float?,
    val min: Int?,
    val max: Int?,
    val nr: Int?,
    val full: String?,
    val ip: String?,
    val success: Float?,
    val results: String?
)
