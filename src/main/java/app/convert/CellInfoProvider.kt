/*
 * Converts between DeviceLocation objects and JSON text, builds started MediaCodec adapters, logs
 * profile-install results, and pulls stream and manifest URLs out of a JSON document. The
 * constructor's type decides what map produces: 7 writes a DeviceLocation as a JSON string, and
 * any other value joins a list. reverse always reads the JSON location form, using the same keys
 * map writes for type 7. createAdapter gets its codec from the companion's createCodec and wraps
 * the started codec in CardBinding. parseStreamUrls fills one map through putStreamUrls and
 * putUrlIfPresent, keyed by itag or by the two negative manifest tags.
 */
package app.convert

import app.evrovia.DeviceLocation

import com.google.android.exoplayer2.util.TraceUtil as Preconditions

import android.media.MediaCodec
import android.text.TextUtils
import android.util.Base64

import adapters.CardBinding

import jsonutils.getDoubleOrNull
import jsonutils.getFloatOrNull
import jsonutils.putNullable

import android.util.Log

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter.Factory as Decoder
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter as DecoderOutput
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter.Configuration as DecoderRequest

import androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback as InstallStatusLogger

import tasks.Mapper
import tasks.ReversibleMapper

/**
 * type is read only by map; reverse and every other member ignore it.
 */
class CellInfoProvider(
    val type: Int
) : Mapper,
    InstallStatusLogger,
    Decoder,
    ReversibleMapper {

    /**
     * Blank input yields an object with no keys, so every field takes its fallback: 0.0
     * coordinates, provider "saved", -1 for the three timestamps, 0 for speed, bearing, accuracy
     * and satellite count, and false for the mock flag. Non-blank text that is not valid JSON
     * throws JSONException from the JSONObject constructor, and a non-String input fails the cast.
     */
    override fun reverse(input: Any?): Any {
        val str = input as String
        val jsonRoot =
            if(str.isBlank())
                JSONObject()
            else
                JSONObject(str)

        return DeviceLocation(
            jsonRoot.optDouble("latitude", 0.0),
            jsonRoot.optDouble("longitude", 0.0),
            jsonRoot.optString("provider", "saved"),
            jsonRoot.optLong("elapsedRealTimeMillis", -1),
            jsonRoot.optLong("receiveTime", -1),
            jsonRoot.optLong("utcTime", -1),
            jsonRoot.optDouble("altitude", 0.0),
            jsonRoot.getFloatOrNull("speed") ?: 0.0f,
            jsonRoot.getFloatOrNull("bearing") ?: 0f,
            jsonRoot.getFloatOrNull("accuracy") ?: 0f,
            jsonRoot.optInt("satelliteCount", 0),
            jsonRoot.optBoolean("isFromMockProvider", false),
            jsonRoot.getDoubleOrNull("mslAltitudeMeters"),
            jsonRoot.getFloatOrNull("mslAltitudeAccuracyMeters"),
            jsonRoot.getFloatOrNull("altitudeAccuracyMeters")
        )
    }

    /**
     * Creates the codec by name, then configures it with the request's format, surface and crypto
     * and starts it, each step in its own named trace section. The flags argument 0 sets the codec
     * up as a decoder rather than an encoder. If either step throws, the codec is released before
     * the exception is rethrown, so a failed call holds no codec.
     */
    override fun createAdapter(
        req: DecoderRequest
    ): DecoderOutput = createCodec(req).let { decoder ->
        try {
            Preconditions.beginSection("configureCodec")
            decoder.configure(req.mediaFormat, req.surface, req.crypto, 0)
            Preconditions.endSection()
            Preconditions.beginSection("startCodec")
            decoder.start()
            Preconditions.endSection()
            CardBinding(decoder)
        } catch (e: Exception) {
            // Release the codec when configuring or starting it fails.
            decoder.release()
            throw e
        }
    }

    /**
     * Diagnostic codes are ignored; only final results are handled.
     */
    override fun onDiagnosticReceived(code: Int, data: Any?) {}

    /**
     * Maps the result code to its constant name and logs under the "ProfileInstaller" tag only for
     * codes 6, 7 and 8; other codes, including unlisted ones such as 9, produce no log. For those
     * three codes, data that is not a Throwable makes the cast throw ClassCastException.
     */
    override fun onResultReceived(resultCode: Int, data: Any?) {
        val resultConstantName: String =
            when (resultCode) {
                1 -> "RESULT_INSTALL_SUCCESS"
                2 -> "RESULT_ALREADY_INSTALLED"
                3 -> "RESULT_UNSUPPORTED_ART_VERSION"
                4 -> "RESULT_NOT_WRITABLE"
                5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
                6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
                7 -> "RESULT_IO_EXCEPTION"
                8 -> "RESULT_PARSE_EXCEPTION"
                10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
                11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
                else -> ""
            }
        // Only the error results carry a throwable.
        if ((resultCode == 6)
            || (resultCode == 7)
            || (resultCode == 8)) {
            Log.e(
                "ProfileInstaller",
                resultConstantName,
                data as Throwable?
            )
        }
    }

    /**
     * Builds the text with ArrayList's toString, so listOf(1, null, "a") becomes "[1, null, a]"
     * and an empty list becomes "[]".
     */
    fun listToString(e: List<*>) = ArrayList<String>().let { arrStr ->
        e.forEach {
            arrStr.add(it.toString())
        }
        "$arrStr"
    }

    /**
     * Collects the stream URLs of the "streamingData" object by itag,
     * plus the DASH and HLS manifest URLs under fixed negative keys.
     */
    fun parseStreamUrls(
        content: String?
    ) = HashMap<Int, String>().also { urlBuilder ->
        if (content != null && !TextUtils.isEmpty(content)) {
            // Content that is not valid JSON, or has no "streamingData" object, leaves this empty
            // object in place, so every later lookup finds nothing and the map stays empty.
            var json = JSONObject()
            try {
                json = JSONObject(content).getJSONObject("streamingData")
            } catch (ignored: JSONException) {
            }
            var jsonFormatArr = JSONArray()
            try {
                jsonFormatArr = json.getJSONArray("formats")
            } catch (ignored: JSONException) {
            }
            // Plain formats go in first and adaptive formats second, so an itag present in both
            // ends up with the adaptive URL.
            putStreamUrls(jsonFormatArr, urlBuilder)
            var jsonAdaptiveFormatArr = JSONArray()
            try {
                jsonAdaptiveFormatArr = json.getJSONArray("adaptiveFormats")
            } catch (ignored: JSONException) {
            }
            putStreamUrls(jsonAdaptiveFormatArr, urlBuilder)
            // Manifest URLs go under DASH_MANIFEST_TAG (-999) and HLS_MANIFEST_TAG (-998), and
            // only when present and non-empty.
            putUrlIfPresent(urlBuilder, json, "dashManifestUrl", DASH_MANIFEST_TAG)
            putUrlIfPresent(urlBuilder, json, "hlsManifestUrl", HLS_MANIFEST_TAG)
        }
    }

    // Type 7 serializes a DeviceLocation to JSON; every other type joins a list.
    override fun map(input: Any?): String = when(type) {
        // A non-DeviceLocation input throws ClassCastException. The keys written here are the ones
        // reverse reads, and the last three fields go through putNullable.
        7 -> (input as DeviceLocation).let {
            JSONObject().apply {
                put("latitude", it.latitude)
                put("longitude", it.longitude)
                put("provider", it.provider)
                put("elapsedRealTimeMillis", it.elapsedRealTimeMillis)
                put("receiveTime", it.receiveTime)
                put("utcTime", it.utcTime)
                put("altitude", it.altitude)
                put("speed", it.speed)
                put("bearing", it.bearing)
                put("accuracy", it.accuracy)
                put("satelliteCount", it.satelliteCount)
                put("isFromMockProvider", it.isFromMockProvider)
                putNullable("mslAltitudeMeters", it.mslAltitudeMeters)
                putNullable("mslAltitudeAccuracyMeters", it.mslAltitudeAccuracyMeters)
                putNullable("altitudeAccuracyMeters", it.altitudeAccuracyMeters)
            }.toString()
        }
        else -> listToString(input as List<*>)
    }

    companion object {
        const val DASH_MANIFEST_TAG = -999
        const val HLS_MANIFEST_TAG = -998

        /**
         * Takes the codec name from the request's codecInfo and creates exactly that codec inside
         * a trace section named after it. The codec is returned neither configured nor started;
         * createAdapter does both.
         */
        @JvmStatic
        fun createCodec(
            params: DecoderRequest
        ): MediaCodec {
            val codecName =
                params.codecInfo.name
            Preconditions.beginSection(
                "createCodec:$codecName"
            )
            val decoder =
                MediaCodec.createByCodecName(
                    codecName
                )
            Preconditions.endSection()

            return decoder
        }

        /**
         * NO_WRAP keeps the output on one line with no line breaks, and decodeBase64 reads the
         * same form back.
         */
        @JvmStatic
        fun encodeBase64(input: ByteArray): String =
            Base64.encodeToString(input, Base64.NO_WRAP)

        @JvmStatic
        fun decodeBase64(input: String): ByteArray =
            Base64.decode(input, Base64.NO_WRAP)

        /**
         * An entry without an int "itag" or a string "url" raises JSONException, which ends the
         * whole loop while entries already stored stay in the map. Example: with three entries
         * where the second lacks "url", only the first is stored. A later entry with the same itag
         * overwrites an earlier one.
         */
        @JvmStatic
        fun putStreamUrls(
            jsonFormatArr: JSONArray,
            urlBuilder: HashMap<Int, String>
        ) {
            try {
                for (i in 0..<jsonFormatArr.length()) {
                    val formatObj = jsonFormatArr.getJSONObject(i)
                    val tagId = formatObj.getInt("itag")
                    val fmtUrl = formatObj.getString("url")
                    urlBuilder[tagId] = fmtUrl
                }
            } catch (ignored: JSONException) {
            }
        }

        /**
         * A missing key leaves obj null, and an empty string is skipped, so the map only gains
         * non-empty values.
         */
        @JvmStatic
        fun putUrlIfPresent(
            urlBuilder: HashMap<Int, String>,
            json: JSONObject,
            key: String,
            id: Int
        ) {
            var obj: String? = null
            try {
                obj = json.getString(key)
            } catch (ignored: JSONException) {
            }
            if (obj != null && !obj.isEmpty()) {
                urlBuilder[id] = obj
            }
        }
    }
}
