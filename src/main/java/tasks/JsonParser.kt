/*
 * Builds one mapper per kind of task result as eager vals, so each JsonParser creates every mapper
 * once at construction and reuses those instances afterwards. Most are ResultJsonParsers chosen by
 * an integer argument. Some are wrapped in ResultMapper, and daily results use DailyResultMapper.
 */
package tasks

import app.util2.ScanResultConverter

class JsonParser {

    val coreResultMapper = ResultMapper(ResultJsonParsers(2))

    val throughputServerResponseJobResultMapper = ResultJsonParsers(8)
    val downloadResultMapper = ResultJsonParsers(3)
    val dailyResultMapper = DailyResultMapper()
    /**
     * Unlike the other ResultMapper fields, this one wraps a ScanResultConverter rather than a
     * ResultJsonParsers.
     */
    val latencyResultMapper = ResultMapper(ScanResultConverter())
    val publicIpResultMapper = ResultJsonParsers(5)
    val udpProgressResultMapper = ResultJsonParsers(12)
    val uploadResultMapper = ResultJsonParsers(14)
    val videoResultMapper = ResultJsonParsers(15)
    val tracerouteProgressResultMapper = ResultJsonParsers(10)
    val throughputDownloadJobResultMapper = ResultJsonParsers(7)
    val schedulerInfoResultMapper = ResultJsonParsers(6)
    // The second argument only selects the matching constructor overload.
    val flushConnectionInfoJobResultMapper = ResultMapper(ResultJsonParsers(1), 0.toByte())
    val icmpJobResultMapper = ResultJsonParsers(4)
    /**
     * Passes a Char where the flush mapper passes a Byte, so the two calls reach different
     * ResultMapper constructors.
     */
    val wifiScanResultMapper = ResultMapper(ResultJsonParsers(17), '\u0000')
    val assistantJobResultMapper = ResultJsonParsers(0)
    val throughputUploadJobResultMapper = ResultJsonParsers(9)
    val wifiInformationElementsJobResultMapper = ResultJsonParsers(16)
    val httpHeadLatencyJobResultMapper = ResultMapper(HttpHeadLatencyJob(8))
}
