/*
 * Maps JobResult objects to JSONObject and back under matching JOB_RESULT_ keys. Turns Wi-Fi scan
 * information elements into WifiElement records, capped by the element count and byte limit in
 * ContextConfig. Chooses a codec adapter by Android version, handing older versions to a
 * CellInfoProvider. The task continuation and the URL check return fixed values, and the class
 * keeps no state between calls.
 */
package app.util2

import app.evrovia.ContextConfig

import measurement.WifiElement

import jobs.JobResult

import app.convert.CellInfoProvider

import android.net.wifi.ScanResult
import android.os.Build
import android.util.Base64

import jsonutils.getFloatOrNull
import jsonutils.getIntOrNull
import jsonutils.getStringOrNull
import jsonutils.putNullable

import org.json.JSONObject

import com.google.android.exoplayer2.mediacodec.DefaultMediaCodecAdapterFactory
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter.Factory as Decoder
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter as DecoderOutput
import com.google.android.exoplayer2.mediacodec.MediaCodecAdapter.Configuration as DecoderRequest

import tasks.ReversibleMapper

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Continuation as Transformer

import app.live.check.LiveStreamProbe

/**
 * Converts Wi-Fi information elements and job results, and creates decoders.
 */
class ScanResultConverter : Decoder, Transformer<Any?, Any?>, LiveStreamProbe, ReversibleMapper {

    /**
     * API 31 and newer get ExoPlayer's asynchronous codec adapter keyed by the track type; every
     * lower level goes through CellInfoProvider type 1, which configures and starts the codec itself.
     */
    override fun createAdapter(req: DecoderRequest): DecoderOutput {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return DefaultMediaCodecAdapterFactory().createAdapter(req)
        }
        // Older versions fall back to the codec created directly.
        return CellInfoProvider(1).createAdapter(req)
    }

    /**
     * Reads the twelve keys that map writes, in the order JobResult's constructor takes them. An
     * input that is not a JSONObject throws ClassCastException.
     */
    override fun reverse(input: Any?): JobResult {
        val json = input as JSONObject
        return JobResult(
            json.getStringOrNull("JOB_RESULT_ENDPOINT_NAME"),
            json.getStringOrNull("JOB_RESULT_ENDPOINT_URL"),
            json.getStringOrNull("JOB_RESULT_HOSTNAME"),
            json.getFloatOrNull("JOB_RESULT_MEAN"),
            json.getFloatOrNull("JOB_RESULT_MEDIAN"),
            json.getIntOrNull("JOB_RESULT_MIN"),
            json.getIntOrNull("JOB_RESULT_MAX"),
            json.getIntOrNull("JOB_RESULT_NR"),
            json.getStringOrNull("JOB_RESULT_FULL"),
            json.getStringOrNull("JOB_RESULT_IP"),
            json.getFloatOrNull("JOB_RESULT_SUCCESS"),
            json.getStringOrNull("JOB_RESULT_RESULTS")
        )
    }

    /**
     * Every URL is accepted, whatever its content.
     */
    override fun isUrlAllowed(url: String): Boolean = true

    /**
     * Writes each JobResult field through putNullable under the key reverse reads. The result is a
     * JSONObject, not a string.
     */
    override fun map(input: Any?): JSONObject {
        val js = input as JobResult
        return JSONObject().apply {
            putNullable(
                "JOB_RESULT_ENDPOINT_NAME",
                js.endpointName
            )
            putNullable(
                "JOB_RESULT_ENDPOINT_URL",
                js.endpointUrl
            )
            putNullable(
                "JOB_RESULT_HOSTNAME",
                js.hostname
            )
            putNullable(
                "JOB_RESULT_MEAN",
                js.mean
            )
            putNullable(
                "JOB_RESULT_MEDIAN",
                js.median
            )
            putNullable(
                "JOB_RESULT_MIN",
                js.min
            )
            putNullable(
                "JOB_RESULT_MAX",
                js.max
            )
            putNullable(
                "JOB_RESULT_NR",
                js.nr
            )
            putNullable(
                "JOB_RESULT_FULL",
                js.full
            )
            putNullable(
                "JOB_RESULT_IP",
                js.ip
            )
            putNullable(
                "JOB_RESULT_SUCCESS",
                js.success
            )
            putNullable(
                "JOB_RESULT_RESULTS",
                js.results
            )
        }
    }

    /**
     * Ignores the task, whether it succeeded or failed, and always returns null.
     */
    override fun then(task: Task<Any?>): Any? = null

    companion object {
        /**
         * Copies up to infoElemsCount elements in list order. Each one is truncated to the byte
         * limit and stored as trimmed Base64 together with its id and extension id.
         */
        @JvmStatic
        fun convertElements(
            elems: List<*>,
            config: ContextConfig
        ): ArrayList<WifiElement> = ArrayList<WifiElement>().also { arrList ->

            var infoElemsCount = elems.size
            // A negative element count means no limit, and zero yields an empty list. Example: 10
            // elements with a count of 4 keep only the first 4.
            if (config.informationElementsCount > -1 &&
                config.informationElementsCount < infoElemsCount) {
                infoElemsCount = config.informationElementsCount
            }
            // A negative limit means the element bytes are not truncated.
            var maxBytes = config.informationElementsByteLimit
            if (maxBytes < 0) {
                maxBytes = Int.MAX_VALUE
            }
            for (index in 0 until infoElemsCount) {
                // The cast sits outside the try, so an entry that is not an InformationElement
                // throws out of the whole call instead of being skipped.
                val elemObj = elems[index] as ScanResult.InformationElement
                try {
                    // The buffer is sized to the smaller of the limit and the remaining bytes, so
                    // get fills it from the start of the element. Example: a 300-byte element with
                    // a limit of 255 keeps its first 255 bytes; with no limit, all 300 are kept.
                    val contentMax =
                        ByteArray(
                            kotlin.math.min(
                                maxBytes,
                                elemObj.getBytes().remaining()
                            )
                        )
                    elemObj.getBytes().get(contentMax)
                    // Base64.DEFAULT inserts a newline every 76 output characters and ends with
                    // one. trim removes only leading and trailing whitespace, so longer payloads
                    // keep their inner line breaks.
                    arrList.add(
                        WifiElement(
                            Base64.encodeToString(
                                contentMax,
                                Base64.DEFAULT
                            ).trim { it <= ' ' },
                            (elemObj.id),
                            (elemObj.idExt))
                    )
                } catch (excp: Exception) {
                    // Ignore element.
                }
            }
        }
    }
}
