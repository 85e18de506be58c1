package tasks

import jobs.JobResult
import org.json.JSONArray
import org.json.JSONObject
import results.LatencyResult

/**
 * Reads a job's result JSON back into its result through the job's mapper (a ReversibleMapper
 * for the parts it holds): the latency job's endpoints are read by it. The other job types have
 * no parser yet.
 */
class ResultMapper(val mapper: Mapper) : Mapper {
    /** The byte and the char only pick these overloads, as JsonParser calls them. */
    constructor(mapper: Mapper, overload: Byte) : this(mapper)
    constructor(mapper: Mapper, overload: Char) : this(mapper)

    /**
     * The common task fields and the best latency: the lowest positive median over the endpoints
     * under LATENCY_RESULTS, rounded to ms; null when no endpoint has one.
     */
    fun parseLatencyResult(input: JSONObject): TaskResult {
        // getJSONArray throws JSONException when LATENCY_RESULTS is missing.
        val endpoints = input.getJSONArray("LATENCY_RESULTS")
        // mapper must be a ReversibleMapper, or this throws ClassCastException. For medians 0,
        // 12.4 and 8.6, zero is dropped and 8.6 is kept.
        val best = (0 until endpoints.length())
            .mapNotNull { ((mapper as ReversibleMapper).reverse(endpoints.getJSONObject(it)) as JobResult).median }
            .filter { it > 0f }
            .minOrNull()
        // Math.round on a Float gives an Int, so 8.6 becomes 9.
        return LatencyResult(parseCommonResultInfo(input), best?.let { Math.round(it) })
    }

    /**
     * The latency result's JSON, as parseLatencyResult reads it: the common task fields and,
     * under LATENCY_RESULTS, the endpoint measured with its median through the job's mapper.
     * Any other job's result is its mapper's JSON.
     */
    override fun map(cast: Any?): Any {
        // Results other than latency go to the mapper unchanged.
        val result = cast as? LatencyResult ?: return mapper.map(cast)
        // Only the median slot carries the latency; it goes in as a float, so 9 ms becomes 9.0 and
        // reads back as 9.
        val endpoint = JobResult(null, null, null, null, result.latencyMs?.toFloat(), null, null, null, null, null, null, null)
        // A single endpoint is written, so parseLatencyResult's minimum is that endpoint's median.
        return (ResultJsonParsers.COMMON_RESULT_INFO.encode(result) as JSONObject).put("LATENCY_RESULTS", JSONArray().put(mapper.map(endpoint)))
    }

    /**
     * These parsers throw UnsupportedOperationException for any input.
     */
    fun parseResult(input: JSONObject): TaskResult = ResultJsonParsers.unsupported("CORE")
    fun parseFlushConnectionInfoResult(input: JSONObject): TaskResult = ResultJsonParsers.unsupported("FLUSH_CONNECTION_INFO")
    fun parseWifiScanResult(input: JSONObject): TaskResult = ResultJsonParsers.unsupported("WIFI_SCAN")
    fun parseHttpHeadLatencyResult(input: JSONObject): TaskResult = ResultJsonParsers.unsupported("HTTP_HEAD_LATENCY")
}
