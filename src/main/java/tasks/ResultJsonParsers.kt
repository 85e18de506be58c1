/*
 * Converts job results to the JSON stored with them and reads the speed jobs' JSON back. map
 * switches on kind: 8, 10 and 2 wrap the map another mapper builds in a JSONObject, 3 and 14 start
 * from the common task fields COMMON_RESULT_INFO encodes and add a SPEED_SERVERS array, 15 copies
 * the video result key by key, and any other kind throws UnsupportedOperationException. The
 * companion's parsers go the other way; the download and upload ones share parseSpeedResult, and
 * every other one throws through unsupported. The SPEED_SERVERS keys map writes are the ones
 * parseSpeedResult reads, so a change on one side needs the same change on the other.
 */
package tasks

import jsonutils.getIntOrNull
import jsonutils.getStringOrNull
import jsonutils.putIfNotNull
import app.telemetry2.TracerouteResultMapper
import app.telemetry.TelemetryMapper
import org.json.JSONArray
import org.json.JSONObject
import results.ResultList
import results.VideoResult

/**
 * A job result's JSON, the data stored beside the job's id, task and time. [kind] selects the
 * result type, as JsonParser holds one per job: 8 is the server-response (UDP) job, 3 and 14 the
 * download and upload speed jobs (the common task fields and the servers measured, as
 * parseDownloadResult / parseUploadResult read them), 15 the video job, 10 the traceroute job (its row values), 2 the core measurement (its telemetry row). Texts left null are left out.
 */
class ResultJsonParsers(val kind: Int) : Mapper {

    override fun map(cast: Any?): Any = when (kind) {
        // The other mapper's result must be a Map, or the cast throws ClassCastException;
        // JSONObject copies its entries.
        8 -> JSONObject(ThroughputServerResponseResultMapper().map(cast) as Map<*, *>)
        3, 14 -> {
            // Any other type for kinds 3 and 14 throws ClassCastException; being a TaskResult, the
            // ResultList also passes serialize's cast in COMMON_RESULT_INFO.encode.
            val result = cast as ResultList
            // One object per item, in list order, so parseSpeedResult rebuilds the items in the
            // same order.
            val servers = JSONArray()
            for (item in result.items) {
                servers.put(JSONObject().apply {
                    put("TIMESTAMP", item.timestamp)
                    // SELECTED is written only when meta is present, but parseSpeedResult always
                    // builds a Meta and reads a missing key as false.
                    item.meta?.let { put("SELECTED", it.flag) }
                    // Id and name go together; parseSpeedResult reads the name only when SERVER_ID
                    // is there, as an empty string if it is absent.
                    item.serverInfo?.let { put("SERVER_ID", it.id).put("SERVER_NAME", it.name) }
                    putIfNotNull("SERVER_IPV4", item.serverAddress?.ipv4)
                    putIfNotNull("SERVER_HOST", item.serverAddress?.host)
                    // SPEED and SPEED_DEVIATION go together; on reading, a missing deviation
                    // defaults to 0.0.
                    item.speedValue?.let { put("SPEED", it.value).put("SPEED_DEVIATION", it.deviation) }
                })
            }
            (COMMON_RESULT_INFO.encode(result) as JSONObject).put("SPEED_SERVERS", servers)
        }
        15 -> {
            val result = cast as VideoResult
            // With org.json, putting a null value removes the key, so video fields that are null
            // are absent from the object.
            JSONObject().apply {
                put("VIDEO_TIME_TO_FIRST_FRAME", result.timeToFirstFrameMs)
                put("VIDEO_BUFFERING_TIME", result.bufferingTimeMs)
                put("VIDEO_BUFFERING_COUNT", result.bufferingCount)
                put("VIDEO_SEEKING_TIME", result.seekingTimeMs)
                put("VIDEO_PLAYING_TIME", result.playingTimeMs)
                put("VIDEO_TEST_DURATION", result.testDurationMs)
                put("VIDEO_JOB_EVENTS", result.events)
                put("VIDEO_URL", result.videoUrl)
                put("VIDEO_REQUESTED_QUALITY", result.requestedQuality)
                put("VIDEO_RESOLVED_QUALITY", result.resolvedQuality)
                put("VIDEO_MIME_TYPE", result.mimeType)
                put("VIDEO_BITRATE", result.bitrate)
                put("VIDEO_IS_ADAPTIVE", result.isAdaptive)
                put("VIDEO_ERROR", result.errorMessage)
                put("VIDEO_IS_LIVE", result.isLive)
                put("VIDEO_HOST", result.host)
                put("VIDEO_IP", result.ipAddress)
                put("VIDEO_BYTES_DOWNLOADED", result.bytesDownloaded)
                put("VIDEO_DOWNLOAD_DURATION", result.downloadDurationMs)
                put("VIDEO_CODEC", result.codec)
                put("VIDEO_WIDTH", result.videoWidth)
                put("VIDEO_HEIGHT", result.videoHeight)
                put("VIDEO_RESOLUTION", result.resolutionLabel)
                put("VIDEO_DROPPED_FRAMES", result.droppedFrames)
                put("VIDEO_QUALITY_CHANGES", result.qualityChanges)
                put("VIDEO_STARTUP_LATENCY", result.startupLatencyMs)
                put("VIDEO_PLAYBACK_SPEED", result.playbackSpeed)
                put("VIDEO_STALL_RATIO", result.stallRatioPerMille)
                put("VIDEO_LOAD_ERRORS", result.loadErrors)
                put("VIDEO_RETRIES", result.retries)
                put("VIDEO_BUFFER_UNDERRUNS", result.bufferUnderruns)
                put("VIDEO_PLAYER_VERSION", result.playerVersion)
                put("VIDEO_NETWORK_GENERATION", result.networkGeneration)
                put("VIDEO_LIVE_OFFSET", result.liveOffsetMs)
                put("VIDEO_EVENTS", result.playerEvents)
                put("VIDEO_EXOPLAYER_VERSION", result.exoPlayerVersion)
                put("VIDEO_EXOPLAYER_DASH_AVAILABLE", result.exoPlayerDashAvailable)
                put("VIDEO_EXOPLAYER_DASH_VERSION", result.exoPlayerDashVersion)
                put("VIDEO_EXOPLAYER_HLS_AVAILABLE", result.exoPlayerHlsAvailable)
                put("VIDEO_EXOPLAYER_HLS_VERSION", result.exoPlayerHlsVersion)
                put("VIDEO_USES_MEDIA3", result.usesMedia3)
                put("VIDEO_MEDIA3_VERSION", result.media3Version)
                put("VIDEO_MEDIA3_DASH_AVAILABLE", result.media3DashAvailable)
                put("VIDEO_MEDIA3_DASH_VERSION", result.media3DashVersion)
                put("VIDEO_MEDIA3_HLS_AVAILABLE", result.media3HlsAvailable)
                put("VIDEO_MEDIA3_HLS_VERSION", result.media3HlsVersion)
            }
        }
        10 -> JSONObject(TracerouteResultMapper().map(cast) as Map<*, *>)
        // The identity function and 0 are passed to TelemetryMapper as they stand; its map result
        // must be a Map, as for kind 8.
        2 -> JSONObject(TelemetryMapper({ it }, 0).map(cast) as Map<*, *>)
        else -> throw UnsupportedOperationException("No result JSON for kind $kind")
    }

    /**
     * Job result JSON to result, as a task service client reads it. The speed jobs' results list
     * the servers measured under SPEED_SERVERS; the other job types have no parser yet.
     */
    companion object {
        /** Writes (encode) and reads (decode) the task fields common to every result. */
        internal val COMMON_RESULT_INFO = object : LocationPermissionAction() {
            // decode casts its input to JSONObject and reads the common fields through
            // parseCommonResultInfo; encode casts to TaskResult and writes the six keys serialize
            // puts.
            override fun decode(input: Any): Any = parseCommonResultInfo(input as JSONObject)
            override fun encode(input: Any): Any = serialize(input as TaskResult)
        }

        /**
         * Kinds 3 and 14 write download and upload results in one layout, so both are read by the
         * same parser.
         */
        @JvmStatic fun parseDownloadResult(input: JSONObject): TaskResult = parseSpeedResult(input)
        @JvmStatic fun parseUploadResult(input: JSONObject): TaskResult = parseSpeedResult(input)
        /**
         * The remaining parsers throw UnsupportedOperationException naming the job type; their
         * TaskResult return type holds because unsupported returns Nothing.
         */
        @JvmStatic fun parsePublicIpResult(input: JSONObject): TaskResult = unsupported("PUBLIC_IP")
        @JvmStatic fun parseFirstThenResumeOrOriginal(input: JSONObject): TaskResult = unsupported("VOICE")
        @JvmStatic fun parseVideoResult(input: JSONObject): TaskResult = unsupported("VIDEO")
        @JvmStatic fun parseThroughputServerResponseResult(input: JSONObject): TaskResult = unsupported("THROUGHPUT_SERVER_RESPONSE")
        @JvmStatic fun parseThroughputDownloadResult(input: JSONObject): TaskResult = unsupported("THROUGHPUT_DOWNLOAD")
        @JvmStatic fun parseThroughputUploadResult(input: JSONObject): TaskResult = unsupported("THROUGHPUT_UPLOAD")
        @JvmStatic fun parseWifiInformationElementsResult(input: JSONObject): TaskResult = unsupported("WIFI_INFORMATION_ELEMENTS")
        @JvmStatic fun parseAssistantResult(input: JSONObject): TaskResult = unsupported("ASSISTANT")
        @JvmStatic fun parseUdpProgressResult(input: JSONObject): TaskResult = unsupported("UDP_PROGRESS")
        @JvmStatic fun parseTracerouteProgressResult(input: JSONObject): TaskResult = unsupported("TRACEROUTE_PROGRESS")
        @JvmStatic fun parseIcmpResult(input: JSONObject): TaskResult = unsupported("ICMP")

        /** The common task fields and one item per measured server: speed in kbit/s, ipv4 as an int. */
        private fun parseSpeedResult(input: JSONObject): ResultList {
            // getJSONArray throws JSONException when SPEED_SERVERS is missing or not an array, as
            // getLong does for a missing TIMESTAMP.
            val servers = input.getJSONArray("SPEED_SERVERS")
            val items = (0 until servers.length()).map { i ->
                val server = servers.getJSONObject(i)
                // For {"TIMESTAMP": 1000, "SPEED": 25000} this builds Item(1000, Meta(false),
                // null, an address from the two lookups, SpeedValue(25000, 0.0)): no SERVER_ID
                // means no ServerInfo, and the absent deviation takes 0.0.
                ResultList.Item(
                    server.getLong("TIMESTAMP"),
                    ResultList.Meta(server.optBoolean("SELECTED")),
                    if (server.has("SERVER_ID")) ResultList.ServerInfo(server.getInt("SERVER_ID"), server.optString("SERVER_NAME")) else null,
                    ResultList.ServerAddress(server.getIntOrNull("SERVER_IPV4"), server.getStringOrNull("SERVER_HOST")),
                    if (server.has("SPEED")) ResultList.SpeedValue(server.getLong("SPEED"), server.optDouble("SPEED_DEVIATION", 0.0)) else null
                )
            }
            // The common task fields are read from the same top-level object that holds
            // SPEED_SERVERS.
            return ResultList(parseCommonResultInfo(input), items)
        }

        /**
         * Returning Nothing lets every parser here and HttpHeadLatencyJob.map call it in place of
         * a result of any type.
         */
        internal fun unsupported(jobType: String): Nothing =
            throw UnsupportedOperationException("No result parser for $jobType")
    }
}
