/*
 * Lists download, upload and latency servers with a selection method string and latency
 * thresholds: one general threshold plus variants for 2g, 2gp, 3g, 3gp and 4g.
 */
package app.evrovia

data class TestConfig(
    val serverSelectionLatencyThreshold: Int,
    val serverSelectionLatencyThreshold2g: Int,
    val serverSelectionLatencyThreshold2gp: Int,
    val serverSelectionLatencyThreshold3g: Int,
    val serverSelectionLatencyThreshold3gp: Int,
    val serverSelectionLatencyThreshold4g: Int,
    val serverSelectionMethod: String,
    val downloadServers: List<TestServer>,
    val uploadServers: List<TestServer>,
    val latencyServers: List<TestServer>
)
