package tasks

/** The HTTP HEAD latency job's result mapper ([kind] as JsonParser builds it); it has no result JSON yet. */
class HttpHeadLatencyJob(val kind: Int) : Mapper {
    /**
     * Throws UnsupportedOperationException for every input; kind does not change that.
     */
    override fun map(cast: Any?): Any = ResultJsonParsers.unsupported("HTTP_HEAD_LATENCY")
}
