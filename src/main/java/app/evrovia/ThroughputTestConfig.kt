/*
 * Groups download and upload test configs in two mutable ArrayList fields.
 */
package app.evrovia

data class ThroughputTestConfig(
    val throughputDownloadTestConfigs: ArrayList<ThroughputDownloadTestConfig>,
    val throughputUploadTestConfigs: ArrayList<ThroughputUploadTestConfig>
)
