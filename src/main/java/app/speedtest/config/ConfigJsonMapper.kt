/*
 * Converts speed-test, video, traceroute, assistant and reporting settings between org.json
 * objects and typed config classes, in both directions. Parsers for optional sections take a
 * fallback config and keep its values field by field. On a JSONException (or, in some methods, any
 * Exception) they report the error through crashReporter and return the fallback, an empty
 * collection or null. The constructor's kind picks which list format map/deserialize and
 * reverse/listToJson handle: 16 for download test configs and 17 for upload test configs. Kind 14
 * and kind 15 select server lists in parseServerList and listToJson, and other kinds mean UDP
 * items (reverse/deserialize) or video items (listToJson). The top-level map(json, fallback,
 * isBaseConfig) merges the server-response, traceroute and video sections, and video settings pass
 * down through parseVideoRecipe, parsePlayerSettings and parseAdaptiveConfig.
 */
package app.speedtest.config

import app.config.SdkConfig
import app.config.VideoConfig
import app.config.VideoConfigEntry
import app.evrovia.AdaptiveConfig
import app.evrovia.AssistantConfig
import app.evrovia.ContextConfig
import app.evrovia.DelayedAction
import app.evrovia.FreshnessConfig
import app.evrovia.HttpHeadLatencyEndpoint
import app.evrovia.IcmpTestConfig
import app.evrovia.InnerTubeConfig
import app.evrovia.ReportConfig
import app.evrovia.ServerResponseTestConfig
import app.evrovia.ServerResponseTestServer
import app.evrovia.SpeedTestConfig
import app.evrovia.TestServer
import app.evrovia.ThroughputDownloadTestConfig
import app.evrovia.ThroughputUploadTestConfig
import app.evrovia.TracerouteConfig
import app.evrovia.TracerouteEndpoint
import config.PlayerSettings
import app.evrovia.UdpConfigItem
import app.evrovia.VideoConfigItem
import throughput.TestSize
import jsonutils.getBooleanOrNull
import jsonutils.getFloatOrNull
import jsonutils.getIntOrNull
import jsonutils.getLongOrNull
import jsonutils.getStringOrNull
import jsonutils.putIfNotNull
import jsonutils.toItemList
import jsonutils.toJsonArray
import assistant.recipe.AssistantResult
import assistant.recipe.FieldCondition
import assistant.recipe.Recipe
import videotest.VideoManifest as DefaultVideoManifest
import measurement.ServerEndpoint
import measurement.SpeedTestType
import reporting.CrashReporter
import reporting.emptyJsonOnError
import support.ActionBarHelper
import videotest.VideoManifest
import tasks.ReversibleMapper
import java.util.Locale
import java.util.Objects
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Each instance is bound to one kind, and every kind-dependent method (reverse, deserialize,
 * parseServerList, listToJson) switches on it, so one mapper handles one list format. For that
 * reason parseServerResponseTestConfig builds a second mapper with kind 14. The kind-independent
 * parsers and writers use only crashReporter, so any instance serves them.
 */
class ConfigJsonMapper(
    val crashReporter: CrashReporter,
    val kind: Int
) : ReversibleMapper {

    /**
     * Converters that need neither kind nor crashReporter. They let JSONException and other errors
     * escape; the instance methods that call them wrap the calls in try/catch and choose the
     * fallback.
     */
    companion object {
        /**
         * Writes each condition as an object with name, op and expected_value, in list order.
         * parseRules reads the same three keys back, so the two round-trip. An empty list gives an
         * empty array, although recipeToJson only calls this with a non-empty list.
         */
        fun rulesToJson(list: List<FieldCondition>): JSONArray {
            val jsonArray = JSONArray()
            list.forEach { rule ->
                val json = JSONObject().apply {
                    put("name", rule.name)
                    put("op", rule.op)
                    // expected_value is put, and read back by parseRules through get, without
                    // conversion to a fixed type.
                    put("expected_value", rule.expectedValue)
                }
                jsonArray.put(json)
            }
            return jsonArray
        }

        /**
         * url and test_size are required: getString/getInt throw JSONException when either is
         * missing, and the list parsers catch it. Optional fields default to a 25_000 ms timeout,
         * a monitor collection rate of 0 and probability -1. For example,
         * {"url":"u","test_size":2} yields timeout 25000, rate 0 and probability -1, with
         * test_size passed through TestSize.getTestSizeFromInt.
         */
        fun parseUrlTestConfig(json: JSONObject): ThroughputDownloadTestConfig =
            ThroughputDownloadTestConfig(
                downloadUrl = json.getString("url"),
                downloadTimeoutMs = json.getLongOrNull("timeout_ms") ?: 25_000L,
                downloadMonitorCollectionRateMs = json.getLongOrNull("monitor_collection_rate_ms") ?: 0,
                testSize = TestSize.getTestSizeFromInt(json.getInt("test_size")),
                probability = json.optInt("probability", -1)
            )

        /**
         * Follows the same pattern as parseUrlTestConfig, with four required keys: url,
         * http_method, url_suffix_range and test_size. Missing optional keys give a 25_000 ms
         * timeout, monitor rate 0, traffic-stats frequency 2, all four booleans false and
         * probability -1.
         */
        fun parseHttpTestConfig(json: JSONObject): ThroughputUploadTestConfig =
            ThroughputUploadTestConfig(
                uploadUrl = json.getString("url"),
                uploadHttpMethod = json.getString("http_method"),
                uploadTimeoutMs = json.getLongOrNull("timeout_ms") ?: 25_000L,
                uploadUrlSuffixRange = json.getInt("url_suffix_range"),
                uploadMonitorCollectionRateMs = json.getLongOrNull("monitor_collection_rate_ms") ?: 0,
                uploadTrafficStatsFrequencyMs = json.getLongOrNull("traffic_stats_frequency_ms")
                    ?: 2L,
                uploadWaitForTrafficStatsToComplete = json.getBooleanOrNull("wait_for_traffic_stats_to_complete")
                    ?: false,
                uploadSkipTrafficStatsEndTime = json.getBooleanOrNull("skip_traffic_stats_end_time")
                    ?: false,
                uploadUseServerResponseEndTime = json.getBooleanOrNull("use_server_response_end_time")
                    ?: false,
                uploadPerformHeadRequest = json.getBooleanOrNull("perform_head_request")
                    ?: false,
                testSize = TestSize.getTestSizeFromInt(json.getInt("test_size")),
                probability = json.optInt("probability", -1)
            )

        /**
         * probability defaults to 0 here, unlike the -1 of the throughput parsers, and
         * ignore_device_screen_resolution_probability defaults to -1. quality, resource and
         * routine are required. parseVideoConfig reuses this method for its items, so a single
         * item without routine rejects the whole video section.
         */
        fun parseVideoRecipe(json: JSONObject) = VideoConfigItem(
            probability = json.optInt("probability", 0),
            quality = json.getString("quality"),
            resource = json.getString("resource"),
            routine = json.getString("routine"),
            manifest = try {
                // The manifest text is upper-cased with the default locale before valueOf, so
                // "manifest" becomes "MANIFEST". A missing key, an unknown name or any other
                // exception selects MANIFEST instead of failing the item.
                VideoManifest.valueOf(
                    json.optString("manifest").uppercase(Locale.getDefault())
                )
            } catch (exc: Exception) {
                DefaultVideoManifest.MANIFEST
            },
            ignoreDeviceScreenResolutionProbability = json.optInt(
                "ignore_device_screen_resolution_probability",
                -1
            )
        )

        /**
         * All nine keys are required. Any missing or non-numeric one throws JSONException, which
         * deserialize turns into an empty list for the whole array. udpTestConfigToJson writes the
         * same keys, so the pair round-trips.
         */
        fun parseUdpTestConfig(json: JSONObject): UdpConfigItem = UdpConfigItem(
            echoFactor = json.getInt("echo_factor"),
            localPort = json.getInt("local_port"),
            numberPacketsToSend = json.getInt("number_packets_to_send"),
            packetHeaderSizeBytes = json.getInt("packet_header_size_bytes"),
            payloadLengthBytes = json.getInt("payload_length_bytes"),
            remotePort = json.getInt("remote_port"),
            targetSendRateKbps = json.getInt("target_send_rate_kbps"),
            testName = json.getString("test_name"),
            url = json.getString("url")
        )

        /**
         * Inverse of parseUrlTestConfig. Optional numeric fields go through putIfNotNull, and
         * test_size is written as TestSize.getNumberValue() so that getTestSizeFromInt can rebuild
         * it.
         */
        fun urlTestToJson(config: ThroughputDownloadTestConfig) = JSONObject().apply {
            put("url", config.downloadUrl)
            putIfNotNull("timeout_ms", config.downloadTimeoutMs)
            putIfNotNull(
                "monitor_collection_rate_ms",
                config.downloadMonitorCollectionRateMs
            )
            put("test_size", config.testSize.getNumberValue())
            putIfNotNull("probability", config.probability)
        }

        /**
         * Inverse of parseHttpTestConfig. The four required keys use put and the optional ones use
         * putIfNotNull, with key names matching the parser's one for one.
         */
        fun httpTestToJson(config: ThroughputUploadTestConfig) = JSONObject().apply {
            put("url", config.uploadUrl)
            put("http_method", config.uploadHttpMethod)
            putIfNotNull("timeout_ms", config.uploadTimeoutMs)
            put("url_suffix_range", config.uploadUrlSuffixRange)
            putIfNotNull(
                "monitor_collection_rate_ms",
                config.uploadMonitorCollectionRateMs
            )
            putIfNotNull(
                "traffic_stats_frequency_ms",
                config.uploadTrafficStatsFrequencyMs
            )
            putIfNotNull(
                "wait_for_traffic_stats_to_complete",
                config.uploadWaitForTrafficStatsToComplete
            )
            putIfNotNull("skip_traffic_stats_end_time", config.uploadSkipTrafficStatsEndTime)
            putIfNotNull("use_server_response_end_time", config.uploadUseServerResponseEndTime)
            putIfNotNull(
                "perform_head_request",
                config.uploadPerformHeadRequest
            )
            put("test_size", config.testSize.getNumberValue())
            putIfNotNull("probability", config.probability)
        }

        /**
         * Writes the six fields parseVideoRecipe reads, under the same keys. manifest is passed to
         * put as the enum value rather than as a string built here.
         */
        fun videoRecipeToJson(config: VideoConfigItem) = JSONObject().apply {
            put("probability", config.probability)
            put("quality", config.quality)
            put("resource", config.resource)
            put("routine", config.routine)
            put("manifest", config.manifest)
            put(
                "ignore_device_screen_resolution_probability",
                config.ignoreDeviceScreenResolutionProbability
            )
        }

        /**
         * Writes the nine keys parseUdpTestConfig requires, so its output parses back field for
         * field.
         */
        fun udpTestConfigToJson(config: UdpConfigItem) = JSONObject().apply {
            put("echo_factor", config.echoFactor)
            put("local_port", config.localPort)
            put("number_packets_to_send", config.numberPacketsToSend)
            put("packet_header_size_bytes", config.packetHeaderSizeBytes)
            put("payload_length_bytes", config.payloadLengthBytes)
            put("remote_port", config.remotePort)
            put("target_send_rate_kbps", config.targetSendRateKbps)
            put("test_name", config.testName)
            put("url", config.url)
        }

        /**
         * Builds one FieldCondition per array element from name, op and expected_value, all three
         * required. A missing key throws out of this method; parseRecipes catches it and drops the
         * whole recipe. The result is mutable and keeps array order, and an empty array gives an
         * empty list.
         */
        fun parseRules(jsonArray: JSONArray): MutableList<FieldCondition> {
            val list = mutableListOf<FieldCondition>()
            for (i in 0 until jsonArray.length()) {
                val assistantRule = jsonArray.getJSONObject(i)?.let { ruleJson ->
                    val fieldName = ruleJson.getString("name")
                    val fieldOp = ruleJson.getString("op")
                    // get keeps the JSON value's own type (string, number, boolean, object) and
                    // throws JSONException if the key is absent.
                    val value = ruleJson.get("expected_value")
                    FieldCondition(value, fieldName, fieldOp)
                }
                assistantRule?.let {
                    list.add(it)
                }
            }
            return list
        }

        /**
         * Produces the shape parseRecipes expects: recipe_name, type, a field_rules object and
         * analysis_result. field_rules is always written, even when empty, because parseRecipes
         * calls getJSONObject on it and drops any recipe without it. AND and OR appear only for
         * non-empty lists, and the parser reads an absent key as an empty list.
         */
        fun recipeToJson(recipe: Recipe): JSONObject =
            JSONObject().apply {
                put("recipe_name", recipe.recipeName)
                put("type", recipe.type)

                val fieldRules = JSONObject()

                if (recipe.andFields.isNotEmpty()) {
                    fieldRules.put("AND", rulesToJson(recipe.andFields))
                }
                if (recipe.orFields.isNotEmpty()) {
                    fieldRules.put("OR", rulesToJson(recipe.orFields))
                }
                put("field_rules", fieldRules)

                // parseRecipes reads priority, result_code and android_intent_uri from this object
                // and requires result_code, so AssistantResult.toJson() must write result_code for
                // the recipe to load back.
                put("analysis_result", recipe.assistantResult.toJson())
            }
    }

    /**
     * Serializes a list according to kind. Kinds 16 and 17 go through listToJson, which switches
     * on the same kind and picks urlTestToJson or httpTestToJson. Every other kind, 15 included,
     * is written as UDP items here. Only JSONException is caught, giving an empty array; an
     * element of the wrong type throws ClassCastException to the caller.
     */
    override fun reverse(input: Any?): Any =
        when (kind) {
            16 -> listToJson(input as List<ThroughputDownloadTestConfig>)
            17 -> listToJson(input as List<ThroughputUploadTestConfig>)
            else -> try {
                JSONArray().also { array ->
                    (input as List<*>).forEach { item ->
                        val json = udpTestConfigToJson(item as UdpConfigItem)
                        array.put(json)
                    }
                }
            } catch (exc: JSONException) {
                crashReporter.captureException(exc)
                JSONArray()
            }
        }

    /**
     * ReversibleMapper entry point. Because deserialize and reverse pick matching parsers and
     * writers for the same kind, map undoes reverse.
     */
    override fun map(cast: Any?): Any = deserialize(cast)

    /**
     * Kinds 16 and 17 both go to parseServerList, whose own switch sends 16 to parseUrlTestConfig
     * and 17 to its else branch, parseHttpTestConfig. Any other kind reads UDP items. A
     * JSONException from any element discards the whole array: three items where the second lacks
     * echo_factor give an empty list, not one or two items.
     */
    fun deserialize(output: Any?): Any =
        when (kind) {
            16 -> parseServerList(output as JSONArray)
            17 -> parseServerList(output as JSONArray)
            else -> {
                val jsonArray = output as JSONArray
                try {
                    mutableListOf<UdpConfigItem>().apply {
                        for (i in 0 until jsonArray.length()) {
                            val testConfigJson = jsonArray.getJSONObject(i)
                            this.add(parseUdpTestConfig(testConfigJson))
                        }
                    }
                } catch (e: JSONException) {
                    crashReporter.captureException(e)
                    emptyList<UdpConfigItem>()
                }
            }
        }

    /**
     * Parses every element with the item parser for this kind, all or nothing: the first
     * JSONException is reported and an empty list is returned. Kind 14 yields
     * ServerResponseTestServer, 16 yields download configs, and every other kind yields upload
     * configs. The element type is Any, so callers cast, as parseServerResponseTestConfig does.
     * deserialize sends kind 14 to its UDP branch, so that kind reaches this method only by a
     * direct call.
     */
    fun parseServerList(jsonArray: JSONArray): ArrayList<Any> = when (kind) {
        14 -> try {
            ArrayList<Any>().apply {
                for (i in 0 until jsonArray.length()) {
                    val endpointJson = jsonArray.getJSONObject(i)
                    // latitude, longitude and server are all required; serverLocationsToJson
                    // writes the same three keys.
                    val locationPrimitive = ServerResponseTestServer(
                        latitude = endpointJson.getDouble("latitude"),
                        longitude = endpointJson.getDouble("longitude"),
                        server = endpointJson.getString("server")
                    )
                    this.add(locationPrimitive)
                }
            }
        } catch (e: JSONException) {
            crashReporter.captureException(e)
            arrayListOf()
        }

        16 -> try {
            ArrayList<Any>().apply {
                for (i in 0 until jsonArray.length()) {
                    val testEndpointJson = jsonArray.getJSONObject(i)
                    this.add(parseUrlTestConfig(testEndpointJson))
                }
            }
        } catch (e: JSONException) {
            crashReporter.captureException(e)
            arrayListOf()
        }

        else -> try {
            ArrayList<Any>().apply {
                for (i in 0 until jsonArray.length()) {
                    val testEndpointJson = jsonArray.getJSONObject(i)
                    this.add(parseHttpTestConfig(testEndpointJson))
                }
            }
        } catch (e: JSONException) {
            crashReporter.captureException(e)
            arrayListOf()
        }
    }

    /**
     * Reads endpoint and name, both required, into TestServer; listToJson with kind 15 writes the
     * same keys. As in the other list parsers, one bad element empties the result after the error
     * is reported.
     */
    fun parseEndpoints(jsonArray: JSONArray): List<TestServer> =
        try {
            mutableListOf<TestServer>().apply {
                for (i in 0 until jsonArray.length()) {
                    val endpointJson = jsonArray.getJSONObject(i)
                    val endpointPrimitive = TestServer(
                        endpoint = endpointJson.getString("endpoint"),
                        name = endpointJson.getString("name")
                    )
                    this.add(endpointPrimitive)
                }
            }
        } catch (e: JSONException) {
            crashReporter.captureException(e)
            listOf()
        }

    /**
     * Each field uses an opt getter with the fallback's value as default, so a missing key never
     * throws here. A present value that cannot be converted also falls back for optInt and
     * optBoolean, while optString takes any present value in its string form. A null json returns
     * the fallback unchanged.
     */
    fun parseReportConfig(json: JSONObject?, fallbackConfig: ReportConfig): ReportConfig {
        if (json == null) return fallbackConfig
        return try {
            ReportConfig(
                isEnabled = json.optBoolean(
                    "is_enabled",
                    fallbackConfig.isEnabled
                ),
                report = json.optString(
                    "report",
                    fallbackConfig.report
                ),
                hardFileSizeLimitBytes = json.optInt(
                    "hard_file_size_limit_bytes",
                    fallbackConfig.hardFileSizeLimitBytes
                ),
                writeThreshold = json.optString(
                    "write_threshold",
                    fallbackConfig.writeThreshold
                ),
                contextMaximumCount = json.optInt(
                    "context_maximum_count",
                    fallbackConfig.contextMaximumCount
                ),
                exportUrl = json.optString(
                    "export_url",
                    fallbackConfig.exportUrl
                )
            )
        } catch (exc: JSONException) {
            crashReporter.captureException(exc)
            fallbackConfig
        }
    }

    /**
     * Unlike parseReportConfig, this uses the project's null-returning getters: each field takes
     * the fallback's value wherever the getter yields null. Any JSONException returns the whole
     * fallback rather than a partly merged config.
     */
    fun parseContextConfig(json: JSONObject?, fallbackConfig: ContextConfig): ContextConfig {
        if (json == null) return fallbackConfig
        return try {
            ContextConfig(
                count = json.getIntOrNull("count") ?: fallbackConfig.count,
                sameLocationIntervalMs = json.getLongOrNull("same_location_interval_ms")
                    ?: fallbackConfig.sameLocationIntervalMs,
                enableInformationElements = json.getBooleanOrNull("enable_information_elements")
                    ?: fallbackConfig.enableInformationElements,
                informationElementsCount = json.getIntOrNull("information_elements_count")
                    ?: fallbackConfig.informationElementsCount,
                informationElementsByteLimit = json.getIntOrNull("information_elements_byte_limit")
                    ?: fallbackConfig.informationElementsByteLimit
            )
        } catch (exc: JSONException) {
            crashReporter.captureException(exc)
            fallbackConfig
        }
    }

    /**
     * Writes the six keys parseReportConfig reads, so a serialized config reads back with the same
     * values. A JSONException is passed to emptyJsonOnError with the reporter, and that call's
     * JSONObject is returned.
     */
    fun reportConfigToJson(input: ReportConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("is_enabled", input.isEnabled)
                put("report", input.report)
                put("hard_file_size_limit_bytes", input.hardFileSizeLimitBytes)
                put("context_maximum_count", input.contextMaximumCount)
                put("write_threshold", input.writeThreshold)
                put("export_url", input.exportUrl)
            }
        } catch (exc: JSONException) {
            emptyJsonOnError(crashReporter, exc)
        }
    }

    /**
     * Writes the five keys parseContextConfig reads. A failure is handled by emptyJsonOnError, as
     * in reportConfigToJson.
     */
    fun contextConfigToJson(input: ContextConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("count", input.count)
                put("same_location_interval_ms", input.sameLocationIntervalMs)
                put("enable_information_elements", input.enableInformationElements)
                put("information_elements_count", input.informationElementsCount)
                put("information_elements_byte_limit", input.informationElementsByteLimit)
            }
        } catch (exc: JSONException) {
            emptyJsonOnError(crashReporter, exc)
        }
    }

    /**
     * Copies an app.evrovia.SpeedTestConfig into a new measurement.SpeedTestConfig. The three
     * apply helpers run first, then the chunking fields are copied, and the server selection
     * method is set last. Any exception, including one thrown by a helper, is reported with a
     * message and a fresh default measurement.SpeedTestConfig is returned, so settings applied
     * before the failure are discarded.
     */
    fun mapToSpeedTestConfig(input: SpeedTestConfig): measurement.SpeedTestConfig {
        return try {
            measurement.SpeedTestConfig().apply {
                applyCoreSettings(input, this)
                applyNetworkSettings(input, this)
                applyTimingSettings(input, this)
                cloudfrontChunkingMethod = input.cloudfrontChunkingMethod
                cloudfrontChunkSize = input.cloudfrontChunkSize
                cloudflareChunkingMethod = input.cloudflareChunkingMethod
                cloudflareChunkSize = input.cloudflareChunkSize
                // The method name is upper-cased with Locale.US, so "abc" becomes "ABC" whatever
                // the device locale. A name with no SpeedTestType constant makes valueOf throw,
                // which sends the whole mapping to the catch below.
                serverSelectionMethod =
                    SpeedTestType.valueOf(
                        input.testConfig.serverSelectionMethod.uppercase(Locale.US)
                    )
            }
        } catch (e: Exception) {
            crashReporter.captureExceptionWithMessage(
                e,
                "SpeedTestConfigMapper: Cannot mapTo speedTestConfig object"
            )
            measurement.SpeedTestConfig()
        }
    }

    /**
     * Download-side fields. downloadServers is converted with convertEndpoints, which keeps null
     * as null.
     */
    fun applyCoreSettings(
        input: SpeedTestConfig,
        config: measurement.SpeedTestConfig
    ) {
        config.apply {
            downloadThreads = input.downloadThreads
            downloadServers = convertEndpoints(input.testConfig.downloadServers)
            downloadTimeout = input.downloadTimeout
            downloadDurationBg = input.downloadDurationBg
            downloadDurationFg = input.downloadDurationFg
            downloadDurationFgWifi = input.downloadDurationFgWifi
            downloadThresholdInKilobytes = input.downloadThresholdInKilobytes
            downloadTrafficDataFrequencyMs = input.downloadTrafficDataFrequencyMs
        }
    }

    /**
     * Upload-side fields, filled the same way applyCoreSettings fills the download ones.
     */
    fun applyNetworkSettings(
        input: SpeedTestConfig,
        config: measurement.SpeedTestConfig
    ) {
        config.apply {
            uploadThreads = input.uploadThreads
            uploadServers = convertEndpoints(input.testConfig.uploadServers)
            uploadDurationBg = input.uploadDurationBg
            uploadDurationFg = input.uploadDurationFg
            uploadDurationFgWifi = input.uploadDurationFgWifi
            uploadTimeout = input.uploadTimeout
            uploadThresholdInKilobytes = input.uploadThresholdInKilobytes
            uploadTrafficDataFrequencyMs = input.uploadTrafficDataFrequencyMs
        }
    }

    /**
     * Latency servers, ping settings and the six serverSelectionLatencyThreshold fields. Each
     * threshold is ActionBarHelper.getLatencyThreshold on the same testConfig with a different
     * first argument (0, 1, 2, 3, 8, 13). Which argument feeds which field is fixed here, so
     * changing an argument changes the threshold that field receives.
     */
    fun applyTimingSettings(
        input: SpeedTestConfig,
        config: measurement.SpeedTestConfig
    ) {
        config.apply {
            latencyServers = convertEndpoints(input.testConfig.latencyServers)
            pingWaitTime = input.pingWaitTime
            numPings = input.numPings
            pingMaxDuration = input.pingMaxDuration
            pingTimeout = input.pingTimeout

            serverSelectionLatencyThreshold =
                ActionBarHelper.getLatencyThreshold(0, input.testConfig)
            serverSelectionLatencyThreshold2g =
                ActionBarHelper.getLatencyThreshold(1, input.testConfig)
            serverSelectionLatencyThreshold2gp =
                ActionBarHelper.getLatencyThreshold(2, input.testConfig)
            serverSelectionLatencyThreshold3g =
                ActionBarHelper.getLatencyThreshold(3, input.testConfig)
            serverSelectionLatencyThreshold3gp =
                ActionBarHelper.getLatencyThreshold(8, input.testConfig)
            serverSelectionLatencyThreshold4g =
                ActionBarHelper.getLatencyThreshold(13, input.testConfig)

        }
    }

    /**
     * Null in gives null out. Otherwise each TestServer becomes ServerEndpoint(name, endpoint), in
     * that argument order and in list order, inside a new ArrayList. An empty list gives an empty
     * ArrayList, not null.
     */
    fun convertEndpoints(endpoints: List<TestServer>?): ArrayList<ServerEndpoint>? =
        endpoints?.map {
            ServerEndpoint(
                it.name,
                it.endpoint
            )
        }?.let { ArrayList(it) }

    /**
     * Writes one recipeToJson object per recipe, in list order. Each entry is cast to Recipe; a
     * non-Recipe element throws ClassCastException, which this JSONException catch does not cover.
     */
    fun assistantConfigToJson(input: AssistantConfig): JSONArray =
        try {
            JSONArray().apply {
                input.recipeList.forEach { recipe ->
                    put(recipeToJson(recipe as Recipe))
                }
            }
        } catch (exc: JSONException) {
            crashReporter.captureException(exc)
            JSONArray()
        }

    /**
     * Writes the three keys parseServerList reads for kind 14. org.json's put rejects NaN or
     * infinite doubles with JSONException, so one such coordinate gives an empty array after the
     * error is reported.
     */
    fun serverLocationsToJson(input: ArrayList<ServerResponseTestServer>): JSONArray =
        try {
            JSONArray().apply {
                input.forEach { server ->
                    val json = JSONObject().apply {
                        put("latitude", server.latitude)
                        put("longitude", server.longitude)
                        put("server", server.server)
                    }
                    put(json)
                }
            }
        } catch (exc: JSONException) {
            crashReporter.captureException(exc)
            JSONArray()
        }

    /**
     * Per-kind list serializer. Kind 15 writes TestServer entries (endpoint, name) that
     * parseEndpoints reads back, 16 and 17 use urlTestToJson and httpTestToJson, and every other
     * kind writes video items with videoRecipeToJson. Each branch is all or nothing: a
     * JSONException from any element empties the result.
     */
    fun listToJson(list: List<*>): JSONArray = when (kind) {
        15 -> try {
            JSONArray().also { array ->
                list.forEach { item ->
                    val server = item as TestServer
                    val json = JSONObject().apply {
                        put("endpoint", server.endpoint)
                        put("name", server.name)
                    }
                    array.put(json)
                }
            }
        } catch (exc: JSONException) {
            crashReporter.captureException(exc)
            JSONArray()
        }
        16 -> try {
            JSONArray().also { array ->
                list.forEach { item ->
                    val json =
                        urlTestToJson(item as ThroughputDownloadTestConfig)
                    array.put(json)
                }
            }
        } catch (exc: JSONException) {
            crashReporter.captureException(exc)
            JSONArray()
        }

        17 -> try {
            JSONArray().also { array ->
                list.forEach { item ->
                    val json =
                        httpTestToJson(item as ThroughputUploadTestConfig)
                    array.put(json)
                }
            }
        } catch (exc: JSONException) {
            crashReporter.captureException(exc)
            JSONArray()
        }

        else -> try {
            JSONArray().also { array ->
                list.forEach { item ->
                    val json = videoRecipeToJson(item as VideoConfigItem)
                    array.put(json)
                }
            }
        } catch (exc: JSONException) {
            crashReporter.captureException(exc)
            JSONArray()
        }
    }

    /**
     * Writes all 21 adaptive fields under the snake_case keys parseAdaptiveConfig reads, so the
     * two round-trip. A JSONException is passed to emptyJsonOnError.
     */
    fun adaptiveConfigToJson(input: AdaptiveConfig): JSONObject {
        return try {
            JSONObject().apply {
                put("min_duration_for_quality_increase_ms", input.minDurationForQualityIncreaseMs)
                put("max_duration_for_quality_decrease_ms", input.maxDurationForQualityDecreaseMs)
                put("min_duration_to_retain_after_discard_ms", input.minDurationToRetainAfterDiscardMs)
                put("bandwidth_fraction", input.bandwidthFraction)
                put("initial_bitrate_estimate", input.initialBitrateEstimate)
                put("sliding_window_max_weight", input.slidingWindowMaxWeight)
                put("bandwidth_override", input.bandwidthOverride)
                put("initial_bitrate_estimate_wifi", input.initialBitrateEstimateWifi)
                put("initial_bitrate_estimate_2g", input.initialBitrateEstimate2g)
                put("initial_bitrate_estimate_3g", input.initialBitrateEstimate3g)
                put("initial_bitrate_estimate_lte", input.initialBitrateEstimateLte)
                put("initial_bitrate_estimate_5g", input.initialBitrateEstimate5g)
                put("initial_bitrate_estimate_5g_sa", input.initialBitrateEstimate5gSa)
                put("initial_bitrate_estimate_5g_nsa", input.initialBitrateEstimate5gNsa)
                put("initial_bitrate_estimate_5g_mmwave", input.initialBitrateEstimate5gMmwave)
                put("live_target_offset_ms", input.liveTargetOffsetMs)
                put("live_min_offset_ms", input.liveMinOffsetMs)
                put("live_max_offset_ms", input.liveMaxOffsetMs)
                put("ignore_device_screen_resolution", input.ignoreDeviceScreenResolution)
                put("live_min_playback_speed", input.liveMinPlaybackSpeed)
                put("live_max_playback_speed", input.liveMaxPlaybackSpeed)
            }
        } catch (exc: JSONException) {
            emptyJsonOnError(crashReporter, exc)
        }
    }

    /**
     * Each of the 21 fields takes the fallback's value where the getter yields null, so
     * {"bandwidth_fraction": 0.7} changes only bandwidthFraction. A JSONException is reported
     * together with the input text and the whole fallback is returned. parsePlayerSettings relies
     * on this and passes in a fallback built from its own settings.
     */
    fun parseAdaptiveConfig(json: JSONObject?, fallbackConfig: AdaptiveConfig): AdaptiveConfig {
        if (json == null) return fallbackConfig
        return try {
            AdaptiveConfig(
                minDurationForQualityIncreaseMs = json.getIntOrNull(
                    "min_duration_for_quality_increase_ms"
                ) ?: fallbackConfig.minDurationForQualityIncreaseMs,
                maxDurationForQualityDecreaseMs = json.getIntOrNull(
                    "max_duration_for_quality_decrease_ms"
                ) ?: fallbackConfig.maxDurationForQualityDecreaseMs,
                minDurationToRetainAfterDiscardMs = json.getIntOrNull(
                    "min_duration_to_retain_after_discard_ms"
                ) ?: fallbackConfig.minDurationToRetainAfterDiscardMs,
                bandwidthFraction = json.getFloatOrNull("bandwidth_fraction")
                    ?: fallbackConfig.bandwidthFraction,
                initialBitrateEstimate = json.getLongOrNull("initial_bitrate_estimate")
                    ?: fallbackConfig.initialBitrateEstimate,
                slidingWindowMaxWeight = json.getIntOrNull("sliding_window_max_weight")
                    ?: fallbackConfig.slidingWindowMaxWeight,
                bandwidthOverride = json.getIntOrNull("bandwidth_override")
                    ?: fallbackConfig.bandwidthOverride,
                initialBitrateEstimateWifi = json.getLongOrNull("initial_bitrate_estimate_wifi")
                    ?: fallbackConfig.initialBitrateEstimateWifi,
                initialBitrateEstimate2g = json.getLongOrNull("initial_bitrate_estimate_2g")
                    ?: fallbackConfig.initialBitrateEstimate2g,
                initialBitrateEstimate3g = json.getLongOrNull("initial_bitrate_estimate_3g")
                    ?: fallbackConfig.initialBitrateEstimate3g,
                initialBitrateEstimateLte = json.getLongOrNull("initial_bitrate_estimate_lte")
                    ?: fallbackConfig.initialBitrateEstimateLte,
                initialBitrateEstimate5g = json.getLongOrNull("initial_bitrate_estimate_5g")
                    ?: fallbackConfig.initialBitrateEstimate5g,
                initialBitrateEstimate5gNsa = json.getLongOrNull("initial_bitrate_estimate_5g_nsa")
                    ?: fallbackConfig.initialBitrateEstimate5gNsa,
                initialBitrateEstimate5gSa = json.getLongOrNull("initial_bitrate_estimate_5g_sa")
                    ?: fallbackConfig.initialBitrateEstimate5gSa,
                initialBitrateEstimate5gMmwave = json.getLongOrNull("initial_bitrate_estimate_5g_mmwave")
                    ?: fallbackConfig.initialBitrateEstimate5gMmwave,
                liveTargetOffsetMs = json.getLongOrNull("live_target_offset_ms")
                    ?: fallbackConfig.liveTargetOffsetMs,
                liveMinOffsetMs = json.getLongOrNull("live_min_offset_ms")
                    ?: fallbackConfig.liveMinOffsetMs,
                liveMaxOffsetMs = json.getLongOrNull("live_max_offset_ms")
                    ?: fallbackConfig.liveMaxOffsetMs,
                ignoreDeviceScreenResolution = json.getBooleanOrNull("ignore_device_screen_resolution")
                    ?: fallbackConfig.ignoreDeviceScreenResolution,
                liveMinPlaybackSpeed = json.getFloatOrNull("live_min_playback_speed")
                    ?: fallbackConfig.liveMinPlaybackSpeed,
                liveMaxPlaybackSpeed = json.getFloatOrNull("live_max_playback_speed")
                    ?: fallbackConfig.liveMaxPlaybackSpeed
            )
        } catch (exc: JSONException) {
            crashReporter.captureExceptionWithMessage(exc, "Can't mapTo() to AdaptiveConfig for input: $json")
            fallbackConfig
        }
    }

    /**
     * Writes delay_in_ms, triggers (through toJsonArray) and group, the keys parseDelayedAction
     * reads. Any Exception, not just JSONException, is reported and a new empty JSONObject is
     * returned.
     */
    fun delayedActionToJson(input: DelayedAction): JSONObject {
        return try {
            JSONObject().apply {
                put("delay_in_ms", input.delayInMs)
                put("triggers", input.triggers.toJsonArray())
                put("group", input.group)
            }
        } catch (exc: Exception) {
            crashReporter.captureException(exc)
            JSONObject()
        }
    }

    /**
     * delay_in_ms is required; triggers and group are optional. Any exception, including a missing
     * delay, gives a DelayedAction with delay 0, no triggers and an empty group, so this method
     * returns an object rather than throwing.
     */
    fun parseDelayedAction(input: JSONObject): DelayedAction {
        return try {
            DelayedAction(
                delayInMs = input.getLong("delay_in_ms"),
                triggers = input.optJSONArray("triggers")?.toItemList() ?: emptyList(),
                group = input.optString("group") ?: ""
            )
        } catch (exc: Exception) {
            crashReporter.captureException(exc)
            DelayedAction(0, listOf(), "")
        }
    }

    /**
     * Three Long fields, each falling back on its own. A null json or a JSONException returns the
     * fallback unchanged.
     */
    fun parseFreshnessConfig(
        json: JSONObject?,
        fallbackConfig: FreshnessConfig
    ): FreshnessConfig =
        if (json == null) {
            fallbackConfig
        } else {
            try {
                FreshnessConfig(
                    nrCellMinNrarfcn = json.getLongOrNull("nr_cell_min_nrarfcn")
                        ?: fallbackConfig.nrCellMinNrarfcn,
                    nrCellMaxNrarfcn = json.getLongOrNull("nr_cell_max_nrarfcn")
                        ?: fallbackConfig.nrCellMaxNrarfcn,
                    freshnessMs = json.getLongOrNull("freshness_ms")
                        ?: fallbackConfig.freshnessMs
                )
            } catch (exc: JSONException) {
                crashReporter.captureException(exc)
                fallbackConfig
            }
        }

    /**
     * Writes url, key, client_name and client_version always, and user_agent only when it is
     * non-null. When user_agent is absent, parseInnerTubeConfig takes the user agent from its
     * fallback.
     */
    fun innerTubeConfigToJson(input: InnerTubeConfig): JSONObject {
        Objects.toString(input)
        return try {
            JSONObject().apply {
                put("url", input.url)
                put("key", input.key)
                put("client_name", input.clientName)
                put("client_version", input.clientVersion)
                putIfNotNull("user_agent", input.userAgent)
            }
        } catch (exc: JSONException) {
            emptyJsonOnError(crashReporter, exc)
        }
    }

    /**
     * Each string field falls back to the fallback's value when the getter yields null, so
     * userAgent stays null only if the fallback's userAgent is null too.
     */
    fun parseInnerTubeConfig(
        json: JSONObject?,
        fallbackConfig: InnerTubeConfig
    ): InnerTubeConfig {
        if (json == null) return fallbackConfig
        return try {
            InnerTubeConfig(
                url = json.getStringOrNull("url")
                    ?: fallbackConfig.url,
                key = json.getStringOrNull("key")
                    ?: fallbackConfig.key,
                clientName = json.getStringOrNull("client_name")
                    ?: fallbackConfig.clientName,
                clientVersion = json.getStringOrNull("client_version")
                    ?: fallbackConfig.clientVersion,
                userAgent = json.getStringOrNull("user_agent") ?: fallbackConfig.userAgent
            )
        } catch (exc: JSONException) {
            crashReporter.captureExceptionWithMessage(exc, "Can't mapTo() to InnerTubeConfig for input: $json")
            fallbackConfig
        }
    }

    /**
     * Writes the five keys parseHeadLatencyEndpoint reads; followRedirect is stored under
     * follow_redirects.
     */
    fun headLatencyEndpointToJson(input: HttpHeadLatencyEndpoint): JSONObject {
        return try {
            JSONObject().apply {
                put("endpoint_type", input.endpointType)
                put("url", input.url)
                put("connection_timeout_ms", input.connectionTimeoutMs)
                put("follow_redirects", input.followRedirect)
                put("test_timeout_ms", input.testTimeoutMs)
            }
        } catch (exc: JSONException) {
            emptyJsonOnError(crashReporter, exc)
        }
    }

    /**
     * There is no fallback here. A null json gives null, and so does a missing endpoint_type or
     * url, after the input is reported. connection_timeout_ms defaults to 1_000, follow_redirects
     * to true and test_timeout_ms to 2_000. For example, {"endpoint_type":1,"url":"u"} yields
     * timeouts 1000 and 2000 with redirects followed.
     */
    fun parseHeadLatencyEndpoint(json: JSONObject?): HttpHeadLatencyEndpoint? {
        if (json == null) return null
        return try {
            HttpHeadLatencyEndpoint(
                endpointType = json.getInt("endpoint_type"),
                url = json.getString("url"),
                connectionTimeoutMs = json.optInt("connection_timeout_ms", 1_000),
                followRedirect = json.optBoolean("follow_redirects", true),
                testTimeoutMs = json.optInt("test_timeout_ms", 2_000)
            )
        } catch (exc: JSONException) {
            crashReporter.captureExceptionWithMessage(exc, "Can't mapTo() to HttpHeadLatencyEndpoint for input: $json")
            null
        }
    }

    /**
     * Returns an IcmpTestConfig merged field by field over the fallback. test_servers, when
     * present as an array, replaces the fallback's list through toItemList. The key
     * traceroute_ip_mask_count feeds tracerouteIpMaskHopCount. A JSONException returns the whole
     * fallback.
     */
    fun parseSpeedTestConfig(
        json: JSONObject?,
        fallbackConfig: IcmpTestConfig
    ): IcmpTestConfig =
        if (json == null) {
            fallbackConfig
        } else {
            try {
                IcmpTestConfig(
                    testUrl = json.getStringOrNull("test_url") ?: fallbackConfig.testUrl,
                    testServers = json.optJSONArray("test_servers")?.toItemList()
                        ?: fallbackConfig.testServers,
                    testCount = json.getIntOrNull("test_count")
                        ?: fallbackConfig.testCount,
                    testTimeoutMs = json.getLongOrNull("test_timeout_ms")
                        ?: fallbackConfig.testTimeoutMs,
                    testSizeBytes = json.getIntOrNull("test_size_bytes")
                        ?: fallbackConfig.testSizeBytes,
                    testPeriodMs = json.getIntOrNull("test_period_ms")
                        ?: fallbackConfig.testPeriodMs,
                    testArguments = json.getStringOrNull("test_arguments")
                        ?: fallbackConfig.testArguments,
                    tracerouteEnabled = json.getBooleanOrNull("traceroute_enabled")
                        ?: fallbackConfig.tracerouteEnabled,
                    tracerouteTestPeriodMs = json.getIntOrNull("traceroute_test_period_ms")
                        ?: fallbackConfig.tracerouteTestPeriodMs,
                    tracerouteNodeTimeoutMs = json.getIntOrNull("traceroute_node_timeout_ms")
                        ?: fallbackConfig.tracerouteNodeTimeoutMs,
                    tracerouteMaxHopCount = json.getIntOrNull("traceroute_max_hop_count")
                        ?: fallbackConfig.tracerouteMaxHopCount,
                    tracerouteTestTimeoutMs = json.getIntOrNull("traceroute_test_timeout_ms")
                        ?: fallbackConfig.tracerouteTestTimeoutMs,
                    tracerouteTestCount = json.getIntOrNull("traceroute_test_count")
                        ?: fallbackConfig.tracerouteTestCount,
                    tracerouteIpMaskHopCount = json.getIntOrNull("traceroute_ip_mask_count")
                        ?: fallbackConfig.tracerouteIpMaskHopCount,
                    tracerouteIpV4Mask = json.getStringOrNull("traceroute_ipv4_mask")
                        ?: fallbackConfig.tracerouteIpV4Mask,
                    tracerouteIpV6Mask = json.getStringOrNull("traceroute_ipv6_mask")
                        ?: fallbackConfig.tracerouteIpV6Mask,
                    tracerouteFirstHopWifi = json.getIntOrNull("traceroute_first_hop_wifi")
                        ?: fallbackConfig.tracerouteFirstHopWifi,
                    tracerouteFirstHopCellular = json.getIntOrNull("traceroute_first_hop_cellular")
                        ?: fallbackConfig.tracerouteFirstHopCellular,
                    tracerouteInternalAddressForWifiEnabled = json
                        .getBooleanOrNull("traceroute_internal_address_for_wifi_enabled")
                        ?: fallbackConfig.tracerouteInternalAddressForWifiEnabled,
                    tracerouteInternalAddressForCellularEnabled = json
                        .getBooleanOrNull("traceroute_internal_address_for_cellular_enabled")
                        ?: fallbackConfig.tracerouteInternalAddressForCellularEnabled,
                    tracerouteRunOnResolvedIpAddress = json
                        .getBooleanOrNull("traceroute_run_on_resolved_ip_address")
                        ?: fallbackConfig.tracerouteRunOnResolvedIpAddress,
                    tracerouteContinueOnDuplicateHops = json
                        .getBooleanOrNull("traceroute_continue_on_duplicate_hops")
                        ?: fallbackConfig.tracerouteContinueOnDuplicateHops,
                )
            } catch (exc: JSONException) {
                crashReporter.captureException(exc)
                fallbackConfig
            }
        }

    /**
     * Reads each recipe on its own. A recipe missing recipe_name, type, field_rules or
     * analysis_result, or holding a bad rule, is reported and skipped while the rest are kept.
     * getJSONObject(i) sits outside the try, so a non-object element throws out of the whole
     * method. A null array returns the fallback; an empty array returns an AssistantConfig with no
     * recipes, not the fallback.
     */
    fun parseRecipes(jsonArray: JSONArray?, fallbackConfig: AssistantConfig): AssistantConfig {
        if (jsonArray == null) return fallbackConfig

        val recipes = mutableListOf<Recipe>()

        for (i in 0 until jsonArray.length()) {
            val recipeJson = jsonArray.getJSONObject(i)
            val recipe = try {
                val recipeName = recipeJson.getString("recipe_name")
                val type = recipeJson.getString("type")
                val fieldRules = recipeJson.getJSONObject("field_rules")
                // has checks presence only. A present AND or OR whose value is not an array makes
                // getJSONArray throw, which drops the recipe.
                val andFields =
                    if (fieldRules.has("AND"))
                        parseRules(fieldRules.getJSONArray("AND"))
                    else
                        emptyList()
                val orFields =
                    if (fieldRules.has("OR"))
                        parseRules(fieldRules.getJSONArray("OR"))
                    else
                        emptyList()

                // analysis_result must be an object. result_code is required and priority defaults
                // to 100, so {"result_code":3} gives priority 100 and no intent URI. Without
                // result_code the inner catch yields null, the !! below throws, and the outer
                // catch drops the recipe.
                val resultString = recipeJson.getJSONObject("analysis_result").toString()
                val assistantResult = if (resultString.isNotBlank())
                    try {
                        val assistantResultJson = JSONObject(resultString)
                        AssistantResult(
                            listPriority = assistantResultJson.optInt("priority", 100),
                            action = assistantResultJson.getInt("result_code"),
                            androidIntentUri = assistantResultJson.getStringOrNull("android_intent_uri")
                        )
                    } catch (exc: JSONException) {
                        null
                    } else
                    null

                Recipe(
                    type = type,
                    recipeName = recipeName,
                    andFields = andFields,
                    orFields = orFields,
                    assistantResult = assistantResult!!
                )
            } catch (exc: Exception) {
                crashReporter.captureException(exc)
                null
            }
            // Only fully parsed recipes are added, and the survivors keep array order.
            if (recipe != null) recipes.add(recipe)
        }
        return AssistantConfig(recipes)
    }


    /**
     * The measurement config of a config's `config` object (or of a task's `config_overrides`):
     * each section (`server_response_test_config`, `traceroute_config`, `video_config`) is read
     * over the fallback's, which it keeps when absent, not an object, or bad. Only a config itself
     * ([isBaseConfig]) names `default_job_config`, read the same way over the sections it gives.
     */
    fun map(json: JSONObject, fallbackConfig: SdkConfig, isBaseConfig: Boolean): SdkConfig {
        // copy takes every other SdkConfig field, defaultJobConfig included, from the fallback.
        // defaultJobConfig is replaced below only for a base config that has that section.
        val config = fallbackConfig.copy(
            serverResponseTestConfig = parseServerResponseTestConfig(
                json.optJSONObject("server_response_test_config"),
                fallbackConfig.serverResponseTestConfig
            ),
            tracerouteConfig = parseTracerouteConfig(json.optJSONObject("traceroute_config"), fallbackConfig.tracerouteConfig),
            videoConfig = parseVideoConfig(json.optJSONObject("video_config"), fallbackConfig.videoConfig)
        )
        val defaultJobJson = json.optJSONObject("default_job_config")
        if (!isBaseConfig || defaultJobJson == null) return config
        // The default job section is merged over config, which already holds this json's sections,
        // rather than over the raw fallback. The recursive call passes false, so a
        // default_job_config nested inside it is ignored. For example, a base config with
        // traceroute_config and default_job_config {video_config: {...}} gives a default job with
        // the base's parsed traceroute and its own video.
        return config.copy(defaultJobConfig = map(defaultJobJson, config, false))
    }

    fun parseServerResponseTestConfig(
            json: JSONObject?,
            fallbackConfig: ServerResponseTestConfig?,
    ): ServerResponseTestConfig? {
        if (json == null) {
            return fallbackConfig
        }

        // The optional numeric and default-server fields fall back one by one to fallbackConfig
        // when absent. test_servers is required: getJSONArray throws when it is missing, and then
        // the whole fallbackConfig is returned after the exception is reported. With no
        // fallbackConfig, every field is required.
        var config = fallbackConfig
        // The catch covers Exception, so the NullPointerException from fallbackConfig!! when there
        // is no fallback is reported like a JSONException. config then keeps fallbackConfig and
        // null is returned.
        try {
            val packetSizeBytes = json.getIntOrNull("packet_size_bytes")
                ?: fallbackConfig!!.packetSizeBytes
            val packetCount = json.getIntOrNull("packet_count")
                ?: fallbackConfig!!.packetCount
            val timeoutMs = json.getLongOrNull("timeout_ms")
                ?: fallbackConfig!!.timeoutMs
            val packetDelayMs = json.getIntOrNull("packet_delay_ms")
                ?: fallbackConfig!!.packetDelayMs
            val testServerDefault = json.getStringOrNull("test_server_default")
                ?: fallbackConfig!!.testServerDefault
            @Suppress("UNCHECKED_CAST")
            val testServers = ConfigJsonMapper(crashReporter, 14)
                .parseServerList(json.getJSONArray("test_servers")) as ArrayList<ServerResponseTestServer>

            config = ServerResponseTestConfig(
                testServers,
                packetSizeBytes,
                packetCount,
                timeoutMs,
                packetDelayMs,
                testServerDefault
            )
        } catch (throwable: Exception) {
            crashReporter.captureException(throwable)
        }
        return config
    }

    /**
     * Each field falls back on its own (all are required with no fallback); `endpoints`, when
     * present, replaces the fallback's list. Any bad value returns the fallback.
     */
    fun parseTracerouteConfig(json: JSONObject?, fallbackConfig: TracerouteConfig?): TracerouteConfig? {
        if (json == null) return fallbackConfig
        return try {
            // Each endpoint requires endpoint; ip_address is read with optString and
            // force_use_ip_address defaults to false. An empty array still replaces the fallback's
            // list, and one element without endpoint sends the whole section to the catch.
            val endpoints = json.optJSONArray("endpoints")?.toItemList<JSONObject>()?.map { endpointJson ->
                TracerouteEndpoint(
                    endpoint = endpointJson.getString("endpoint"),
                    ipAddress = endpointJson.optString("ip_address"),
                    forceUseIpAddress = endpointJson.optBoolean("force_use_ip_address", false)
                )
            }
            TracerouteConfig(
                endpoints = endpoints ?: fallbackConfig!!.endpoints,
                maxHops = json.getIntOrNull("max_hops") ?: fallbackConfig!!.maxHops,
                sendRequestNumberTimes = json.getIntOrNull("send_request_number_times")
                    ?: fallbackConfig!!.sendRequestNumberTimes,
                minWaitResponseMs = json.getLongOrNull("min_wait_response_ms") ?: fallbackConfig!!.minWaitResponseMs,
                maxWaitResponseMs = json.getLongOrNull("max_wait_response_ms") ?: fallbackConfig!!.maxWaitResponseMs
            )
        } catch (exc: Exception) {
            crashReporter.captureExceptionWithMessage(exc, "Can't mapTo() to TracerouteConfig for input: $json")
            fallbackConfig
        }
    }

    /**
     * Each field falls back on its own to the fallback's, else to VideoConfig's default; `items`
     * is required with no fallback. An item is read through `parseVideoRecipe` (its probability,
     * quality and resource), with its `host`, `sampling_percentage` and `resolution`; the player
     * settings' adaptive keys through `parseAdaptiveConfig`. Any bad value returns the fallback.
     */
    fun parseVideoConfig(json: JSONObject?, fallbackConfig: VideoConfig?): VideoConfig? {
        if (json == null) return fallbackConfig
        return try {
            // sampling_percentage defaults to -1 and resolution may stay null. A missing host,
            // routine, quality or resource in any item throws, and the fallback is returned for
            // the whole section.
            val items = json.optJSONArray("items")?.toItemList<JSONObject>()?.map { itemJson ->
                val recipe = parseVideoRecipe(itemJson)
                VideoConfigEntry(
                    probability = recipe.probability,
                    host = itemJson.getString("host"),
                    resource = recipe.resource,
                    quality = recipe.quality,
                    samplingPercentage = itemJson.optInt("sampling_percentage", -1),
                    resolution = itemJson.getStringOrNull("resolution")
                )
            }
            // With neither a fallback nor items, items!! throws NullPointerException, which the
            // catch reports before returning that null fallback.
            val base = fallbackConfig ?: VideoConfig(items!!)
            // A present page_request_headers object replaces the fallback's map wholesale, with
            // each key mapped to getString of its value. An empty object gives an empty map, not
            // the fallback's.
            val headers = json.optJSONObject("page_request_headers")
            VideoConfig(
                items = items ?: base.items,
                testLengthMs = json.getLongOrNull("test_length_ms") ?: base.testLengthMs,
                globalTimeoutMs = json.getLongOrNull("global_timeout_ms") ?: base.globalTimeoutMs,
                initialisationTimeoutMs = json.getLongOrNull("initialisation_timeout_ms") ?: base.initialisationTimeoutMs,
                bufferingTimeoutMs = json.getLongOrNull("buffering_timeout_ms") ?: base.bufferingTimeoutMs,
                seekingTimeoutMs = json.getLongOrNull("seeking_timeout_ms") ?: base.seekingTimeoutMs,
                videoInfoRequestTimeoutMs = json.getLongOrNull("video_info_request_timeout_ms")
                    ?: base.videoInfoRequestTimeoutMs,
                extendedMode = json.getBooleanOrNull("extended_mode") ?: base.extendedMode,
                urlResolutionMode = json.getIntOrNull("url_resolution_mode") ?: base.urlResolutionMode,
                maxPlaybackDurationMs = json.getLongOrNull("max_playback_duration_ms") ?: base.maxPlaybackDurationMs,
                youtubeUrlFormat = json.getStringOrNull("youtube_url_format") ?: base.youtubeUrlFormat,
                pageRequestHeaders = headers?.keys()?.asSequence()?.associateWith { headers.getString(it) }
                    ?: base.pageRequestHeaders,
                urlRegex = json.getStringOrNull("url_regex") ?: base.urlRegex,
                pageUrl = json.getStringOrNull("page_url") ?: base.pageUrl,
                youtubeClientConfig = json.getStringOrNull("youtube_client_config") ?: base.youtubeClientConfig,
                liveResolverEndpoint = json.getStringOrNull("live_resolver_endpoint") ?: base.liveResolverEndpoint,
                videoPlaybackLibrary = json.getStringOrNull("video_playback_library") ?: base.videoPlaybackLibrary,
                smallResolution = json.getIntOrNull("small_resolution") ?: base.smallResolution,
                mediumResolution = json.getIntOrNull("medium_resolution") ?: base.mediumResolution,
                largeResolution = json.getIntOrNull("large_resolution") ?: base.largeResolution,
                extraLargeResolution = json.getIntOrNull("extra_large_resolution") ?: base.extraLargeResolution,
                playerSettings = parsePlayerSettings(json.optJSONObject("player_settings"), base.playerSettings)
            )
        } catch (exc: Exception) {
            crashReporter.captureExceptionWithMessage(exc, "Can't mapTo() to VideoConfig for input: $json")
            fallbackConfig
        }
    }

    /** The adaptive keys that PlayerSettings holds go through `parseAdaptiveConfig`; the others by their snake_case names. */
    @Throws(JSONException::class)
    fun parsePlayerSettings(json: JSONObject?, fallbackConfig: PlayerSettings): PlayerSettings {
        if (json == null) return fallbackConfig
        // The fallback for the adaptive keys is built from the fallback PlayerSettings, with 0, 0L
        // or false in the positions for fields PlayerSettings does not hold. Only the fields
        // copied back below are read from the result, so those placeholders never reach the
        // returned settings. On a JSONException parseAdaptiveConfig returns this built fallback:
        // all adaptive fields keep the fallback's values while the other keys are still read.
        val adaptive = parseAdaptiveConfig(json, with(fallbackConfig) {
            AdaptiveConfig(
                minDurationForQualityIncreaseMs, maxDurationForQualityDecreaseMs, minDurationToRetainAfterDiscardMs,
                bandwidthFraction, initialBitrateEstimate, 0, 0, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L,
                liveTargetOffsetMs, liveMinOffsetMs, liveMaxOffsetMs, false, liveMinPlaybackSpeed, liveMaxPlaybackSpeed
            )
        })
        // Non-adaptive fields fall back one by one. For example,
        // {"min_buffer_ms":5000,"bandwidth_fraction":0.5} changes only minBufferMs and
        // bandwidthFraction.
        return PlayerSettings(
            minBufferMs = json.getIntOrNull("min_buffer_ms") ?: fallbackConfig.minBufferMs,
            maxBufferMs = json.getIntOrNull("max_buffer_ms") ?: fallbackConfig.maxBufferMs,
            bufferForPlaybackMs = json.getIntOrNull("buffer_for_playback_ms") ?: fallbackConfig.bufferForPlaybackMs,
            bandwidthFraction = adaptive.bandwidthFraction,
            initialBitrateEstimate = adaptive.initialBitrateEstimate,
            bufferForPlaybackAfterRebufferMs = json.getIntOrNull("buffer_for_playback_after_rebuffer_ms")
                ?: fallbackConfig.bufferForPlaybackAfterRebufferMs,
            targetBufferBytes = json.getIntOrNull("target_buffer_bytes") ?: fallbackConfig.targetBufferBytes,
            minDurationForQualityIncreaseMs = adaptive.minDurationForQualityIncreaseMs,
            maxDurationForQualityDecreaseMs = adaptive.maxDurationForQualityDecreaseMs,
            minDurationToRetainAfterDiscardMs = adaptive.minDurationToRetainAfterDiscardMs,
            backBufferDurationMs = json.getIntOrNull("back_buffer_duration_ms") ?: fallbackConfig.backBufferDurationMs,
            liveTargetOffsetMs = adaptive.liveTargetOffsetMs,
            liveMinOffsetMs = adaptive.liveMinOffsetMs,
            liveMaxOffsetMs = adaptive.liveMaxOffsetMs,
            liveTargetOffsetIncrementMs = json.getLongOrNull("live_target_offset_increment_ms")
                ?: fallbackConfig.liveTargetOffsetIncrementMs,
            liveMinUpdateIntervalMs = json.getLongOrNull("live_min_update_interval_ms")
                ?: fallbackConfig.liveMinUpdateIntervalMs,
            liveMaxUpdateIntervalMs = json.getLongOrNull("live_max_update_interval_ms")
                ?: fallbackConfig.liveMaxUpdateIntervalMs,
            liveOffsetErrorThresholdMs = json.getLongOrNull("live_offset_error_threshold_ms")
                ?: fallbackConfig.liveOffsetErrorThresholdMs,
            enabled = json.getBooleanOrNull("enabled") ?: fallbackConfig.enabled,
            liveMinPlaybackSpeed = adaptive.liveMinPlaybackSpeed,
            liveMaxPlaybackSpeed = adaptive.liveMaxPlaybackSpeed
        )
    }
}
