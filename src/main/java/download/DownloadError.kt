package download

/** A download that failed with [exception]; [code] tells the kind of failure. */
class DownloadError(val code: Int, val exception: Exception?, val message: String?) : DownloadResult
