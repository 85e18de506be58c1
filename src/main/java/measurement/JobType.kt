package measurement

/** The jobs whose results the SDK's task service reports to a bound client, by job id. */
enum class JobType {
    CORE,
    DAILY_USAGE,
    PUBLIC_IP,
    LATENCY,
    DOWNLOAD_SPEED,
    UPLOAD_SPEED,
    VOICE,
    VIDEO,
    THROUGHPUT_SERVER_RESPONSE,
    THROUGHPUT_DOWNLOAD,
    THROUGHPUT_UPLOAD,
    WIFI_INFORMATION_ELEMENTS,
    ASSISTANT,
    FLUSH_CONNECTION_INFO,
    UDP_PROGRESS,
    WIFI_SCAN,
    TRACEROUTE_PROGRESS,
    ICMP,
    HTTP_HEAD_LATENCY;

    companion object {
        /** The job type a job id names, or null for a job that reports no result of its own (SEND_RESULTS). */
        @JvmStatic
        fun fromJobId(jobId: String?): JobType? = values().firstOrNull { it.name == jobId }
    }
}
