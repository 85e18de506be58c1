package download

/** What an [HttpDownloader] hands to its callback: the body, an outcome or an error. */
sealed interface DownloadResult
