package download

/** A downloaded body with the response's header fields. */
class BytesResult(val data: ByteArray, val headers: Map<String?, List<String>>?) : DownloadResult
