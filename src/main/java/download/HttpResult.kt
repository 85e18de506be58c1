package download

/** The status code and header fields of a response; both null when no response came. */
class HttpResult(val responseCode: Int?, val headers: Map<String?, List<String>>?)
