/*
 * Converts daily report results between their DailyResultData form and a flat JSONObject, on top
 * of the common task fields handled by the parent class. Writing goes through toJson, which starts
 * from the parent's serialized object and adds one key per report field. Reading goes through
 * parseResult, which takes the common fields from parseCommonResultInfo and the rest by key. Both
 * directions must use identical key strings, but their order does not matter because lookup is by
 * name.
 */
package tasks

import app.evrovia.ConnectionInfo
import jsonutils.getBooleanOrNull as getNullableBoolean
import jsonutils.getIntOrNull as getNullableInt
import jsonutils.getStringOrNull as getNullableString
import jsonutils.putNullable
import org.json.JSONObject

/**
 * Every entry point funnels into toJson or parseResult, so a change to the JSON layout needs only
 * those two functions kept in step.
 */
class DailyResultMapper : LocationPermissionAction() {

    /**
     * The cast means any TaskResult other than DailyResultData fails with ClassCastException
     * before anything is written.
     */
    override fun serialize(input: TaskResult): JSONObject = toJson(input as DailyResultData)

    /**
     * Expects a JSONObject. Errors thrown by the required-key getters inside parseResult propagate
     * to the caller unchanged.
     */
    override fun decode(input: Any): Any = parseResult(input as JSONObject)

    override fun encode(input: Any): Any = toJson(input as DailyResultData)

    /**
     * The parent's serialize runs first so the common fields are already present, and also then
     * adds the daily fields to that same object and returns it. With org.json, put with a null
     * value removes the key, so nullable fields written here, such as exoplayerVersion, are simply
     * absent when null.
     */
    fun toJson(input: DailyResultData): JSONObject =
        super.serialize(input).also {
            it.put("COHORT_ID", input.cohortId)
            it.put("APP_VRS_CODE", input.appVersionCode)
            it.put("DC_VRS_CODE", input.dcVersionCode)
            it.put("DB_VRS_CODE", input.dbVersionCode)
            it.put("ANDROID_VRS", input.androidVersion)
            it.put("ANDROID_SDK", input.androidSdk)
            it.put("CLIENT_VRS_CODE", input.clientVersionCode)
            it.put("REPORT_CONFIG_REVISION", input.reportConfigRevision)
            it.put("REPORT_CONFIG_ID", input.reportConfigId)
            it.put("CONFIG_HASH", input.configHash)
            it.put("NETWORK_ROAMING", input.networkRoaming)
            it.put("HAS_READ_PHONE_STATE", input.hasReadPhoneState)
            it.put("HAS_READ_BASIC_PHONE_STATE", input.hasReadBasicPhoneState)
            it.put("HAS_FINE_LOCATION", input.hasFineLocation)
            it.put("HAS_COARSE_LOCATION", input.hasCoarseLocation)
            it.put("HAS_ACCESS_BACKGROUND_LOCATION", input.hasAccessBackgroundLocation)
            it.put("HAS_ACCESS_WIFI_STATE", input.hasAccessWifiState)
            it.put("HAS_ACCESS_NETWORK_STATE", input.hasAccessNetworkState)
            it.put("HAS_RECEIVE_BOOT_COMPLETED", input.hasReceiveBootCompleted)
            it.put("EXOPLAYER_VERSION", input.exoplayerVersion)
            it.put("EXOPLAYER_DASH_AVAILABLE", input.exoplayerDashAvailable)
            it.put("EXOPLAYER_DASH_INFERRED_VERSION", input.exoplayerDashInferredVersion)
            it.put("EXOPLAYER_HLS_AVAILABLE", input.exoplayerHlsAvailable)
            it.put("EXOPLAYER_HLS_INFERRED_VERSION", input.exoplayerHlsInferredVersion)
            it.put("KOTLIN_VERSION", input.kotlinVersion)
            it.put("ANDROID_MIN_SDK", input.androidMinSdk)
            it.put("APP_STANDBY_BUCKET", input.appStandbyBucket)
            it.put("SDK_DATA_USAGE_INFO", input.sdkDataUsageInfo)
            // connectionInfo is read once so both connection keys come from the same object. When
            // it is null, both values passed to putNullable are null.
            val connectionInfo = input.connectionInfo
            it.putNullable("CONNECTION_ID", connectionInfo?.connectionId)
            it.putNullable("CONNECTION_START_TIME", connectionInfo?.connectionStartTime)
            // From here on every field goes through putNullable, the counterpart of the nullable
            // readers used in parseResult.
            it.putNullable("ACCESS_POINT_NAME", input.accessPointName)
            it.putNullable("SIM_CARRIER_ID", input.simCarrierId)
            it.putNullable("MEDIA3_VERSION", input.media3Version)
            it.putNullable("MEDIA3_DASH_AVAILABLE", input.media3DashAvailable)
            it.putNullable("MEDIA3_DASH_INFERRED_VERSION", input.media3DashInferredVersion)
            it.putNullable("MEDIA3_HLS_AVAILABLE", input.media3HlsAvailable)
            it.putNullable("MEDIA3_HLS_INFERRED_VERSION", input.media3HlsInferredVersion)
            it.putNullable("LAST_PUBLIC_IPS", input.lastPublicIps)
        }

    /**
     * parseResult lives in the companion so it can be called without a mapper instance.
     */
    companion object {
        /**
         * Every key read with getLong, getString, getInt or getBoolean must be present and
         * convertible; otherwise org.json throws JSONException and no object is returned.
         * KOTLIN_VERSION, ANDROID_MIN_SDK and APP_STANDBY_BUCKET use opt readers instead, which
         * return the library default when the key is missing.
         */
        fun parseResult(input: JSONObject): DailyResultData {
            // Start and end time, task id, name, type and duration come from
            // parseCommonResultInfo, so these keys must match what the parent's serialize wrote.
            val commonInfo = parseCommonResultInfo(input)
            // ConnectionInfo is rebuilt only when CONNECTION_ID yields a value. Its start time
            // uses optLong, so {"CONNECTION_ID":"c1"} without CONNECTION_START_TIME gives
            // ConnectionInfo("c1", 0). appVersionCode and clientVersionCode are read as Long,
            // while the other numeric codes are read as Int.
            return DailyResultData(
                startTime = commonInfo.startTime,
                endTime = commonInfo.endTime,
                taskId = commonInfo.taskId,
                taskName = commonInfo.taskName,
                taskType = commonInfo.taskType,
                durationMillis = commonInfo.durationMillis,
                appVersionCode = input.getLong("APP_VRS_CODE"),
                dcVersionCode = input.getString("DC_VRS_CODE"),
                dbVersionCode = input.getInt("DB_VRS_CODE"),
                androidVersion = input.getString("ANDROID_VRS"),
                androidSdk = input.getInt("ANDROID_SDK"),
                clientVersionCode = input.getLong("CLIENT_VRS_CODE"),
                cohortId = input.getString("COHORT_ID"),
                reportConfigRevision = input.getInt("REPORT_CONFIG_REVISION"),
                reportConfigId = input.getInt("REPORT_CONFIG_ID"),
                configHash = input.getString("CONFIG_HASH"),
                networkRoaming = input.getBoolean("NETWORK_ROAMING"),
                hasReadPhoneState = input.getBoolean("HAS_READ_PHONE_STATE"),
                hasReadBasicPhoneState = input.getBoolean("HAS_READ_BASIC_PHONE_STATE"),
                hasCoarseLocation = input.getBoolean("HAS_COARSE_LOCATION"),
                hasFineLocation = input.getBoolean("HAS_FINE_LOCATION"),
                hasAccessBackgroundLocation = input.getBoolean("HAS_ACCESS_BACKGROUND_LOCATION"),
                hasAccessWifiState = input.getBoolean("HAS_ACCESS_WIFI_STATE"),
                hasAccessNetworkState = input.getBoolean("HAS_ACCESS_NETWORK_STATE"),
                hasReceiveBootCompleted = input.getBoolean("HAS_RECEIVE_BOOT_COMPLETED"),
                exoplayerVersion = input.getNullableString("EXOPLAYER_VERSION"),
                exoplayerDashAvailable = input.getNullableBoolean("EXOPLAYER_DASH_AVAILABLE"),
                exoplayerDashInferredVersion = input.getNullableString("EXOPLAYER_DASH_INFERRED_VERSION"),
                exoplayerHlsAvailable = input.getNullableBoolean("EXOPLAYER_HLS_AVAILABLE"),
                exoplayerHlsInferredVersion = input.getNullableString("EXOPLAYER_HLS_INFERRED_VERSION"),
                kotlinVersion = input.optString("KOTLIN_VERSION"),
                androidMinSdk = input.optInt("ANDROID_MIN_SDK"),
                appStandbyBucket = input.optInt("APP_STANDBY_BUCKET"),
                sdkDataUsageInfo = input.getNullableString("SDK_DATA_USAGE_INFO"),
                connectionInfo = input.getNullableString("CONNECTION_ID")?.let { id ->
                    ConnectionInfo(
                        connectionId = id,
                        connectionStartTime = input.optLong("CONNECTION_START_TIME")
                    )
                },
                accessPointName = input.getNullableString("ACCESS_POINT_NAME"),
                simCarrierId = input.getNullableInt("SIM_CARRIER_ID"),
                media3Version = input.getNullableString("MEDIA3_VERSION"),
                media3DashAvailable = input.getNullableBoolean("MEDIA3_DASH_AVAILABLE"),
                media3DashInferredVersion = input.getNullableString("MEDIA3_DASH_INFERRED_VERSION"),
                media3HlsAvailable = input.getNullableBoolean("MEDIA3_HLS_AVAILABLE"),
                media3HlsInferredVersion = input.getNullableString("MEDIA3_HLS_INFERRED_VERSION"),
                lastPublicIps = input.getNullableString("LAST_PUBLIC_IPS")
            )
        }
    }
}
