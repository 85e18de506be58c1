package engine

/**
 * A speed test's result so far, as the SDK reports it phase by phase: latency in ms, speeds in
 * kbps; -1 while not measured.
 */
class TestResult {
    /**
     * -1 stays until set; a phase that fails mid-transfer can leave its last partial speed.
     */
    @JvmField var latency: Long = -1L
    @JvmField var downloadSpeed: Long = -1L
    @JvmField var uploadSpeed: Long = -1L
    /** The planned length of the download and upload phases in ms, for the progress bar. */
    @JvmField var downloadDuration: Long = 0L
    @JvmField var uploadDuration: Long = 0L
    /** The bytes that the download and upload phases moved. */
    @JvmField var downloadSize: Long = 0L
    /**
     * uploadSize counts the sizes the server reported, not the bytes written.
     */
    @JvmField var uploadSize: Long = 0L

    // As a task service client's job listener fills it from the jobs' results: the last speed
    // job's chosen server and speed (kbps) with its deviation, the public IP job's connection,
    // the server response job's server, the latency job's latency; -1 / null while not reported.
    // The speed test engine sets the timestamp as its run starts.
    @JvmField var timestamp: Long = -1L
    @JvmField var serverId: Int = -1
    @JvmField var serverIp: String? = null
    /**
     * Empty rather than null while unreported, unlike the other server fields.
     */
    @JvmField var serverName: String = ""
    @JvmField var serverHost: String? = null
    @JvmField var value: Long = -1L
    @JvmField var deviation: Double = 0.0
    @JvmField var text: String? = null
    @JvmField var hasConnection: Boolean = false
    @JvmField var ispName: String? = null
    @JvmField var ipAddress: String? = null
    @JvmField var networkType: Int = -1
    @JvmField var hasServer: Boolean = false
    @JvmField var serverLabel: String? = null
    @JvmField var serverAddress: String? = null
    @JvmField var serverSpeed: Long = -1L
    @JvmField var serverStatus: Int = -1
    @JvmField var hasLatency: Boolean = false
    @JvmField var latencyMs: Int = -1
}
