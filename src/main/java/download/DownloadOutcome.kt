package download

/** Downloads that end without a body. */
enum class DownloadOutcome : DownloadResult {
    /**
     * Reported for a 304 response, whose body is never read.
     */
    NOT_MODIFIED,
    CONNECTION_FAILED
}
