/*
 * Pairs a data endpoint string with a list of job results typed Any.
 */
package app.evrovia

data class UploadJobData(
    val dataEndpoint: String,
    val jobResults: List<Any>
)
