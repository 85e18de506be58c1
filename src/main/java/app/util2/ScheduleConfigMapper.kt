/*
 * Answers codec queries from the platform MediaCodecList, turns a SettingsRequest into TaskData,
 * logs failed settings fetches, and writes WifiElement lists as a JSON array string. The remaining
 * interface callbacks either do nothing or return fixed answers: no name, no codec support,
 * disabled, and a completed task holding true. No state is kept, so the methods may be called in
 * any order.
 */
package app.util2

import app.evrovia.SettingsRequest

import schedule.ScheduleType
import schedule.TaskData

import measurement.WifiElement

import android.media.MediaCodecInfo
import android.media.MediaCodecList

import android.util.Log

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

import codec.MediaCodecInfoProvider

import androidx.profileinstaller.ProfileInstaller.DiagnosticsCallback as InstallStatusLogger

import tasks.Mapper

import com.google.android.gms.tasks.SuccessContinuation as SettingsSink
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Continuation as Transformer

import events.EventListener

import com.google.android.gms.tasks.Tasks as NetworkGenerationMapper

class ScheduleConfigMapper : MediaCodecInfoProvider,
    InstallStatusLogger,
    Transformer<Any?, Any?>,
    SettingsSink<Any?, Boolean>,
    EventListener,
    Mapper {

    override fun getCodecCount(): Int {
        return MediaCodecList.getCodecCount()
    }

    /**
     * Valid indexes run from 0 up to getCodecCount() minus one; MediaCodecList.getCodecInfoAt
     * throws IllegalArgumentException outside that range.
     */
    override fun getCodecInfo(index: Int): MediaCodecInfo? {
        return MediaCodecList.getCodecInfoAt(
            index
        )
    }

    /**
     * Matches only these exact strings, so null or any other name or type gives false; the
     * capabilities argument is not read.
     */
    override fun isSecurePlaybackAvc(
        codecName: String?,
        mimeType: String?,
        info: MediaCodecInfo.CodecCapabilities?
    ): Boolean = "secure-playback" == codecName &&
            "video/avc" == mimeType

    /**
     * Returns an already completed task holding true, for any value.
     */
    override fun then(
        value: Any?
    ): Task<Boolean> = NetworkGenerationMapper.forResult(true)

    /**
     * typeName is resolved through ScheduleType's fromName, and the other six fields are copied in
     * the order TaskData takes them.
     */
    override fun map(
        cast: Any?
    ): TaskData = (cast as SettingsRequest).let { input -> TaskData(
        ScheduleType.Companion.fromName(
            input.typeName
        ),
        input.intervalMillis,
        input.flexMillis,
        input.priority,
        input.maxDelayMillis,
        input.requiresCharging,
        input.requiresNetwork
    ) }

    /**
     * Logs the task's exception when it did not succeed and returns null in both cases, so nothing
     * is passed on to a following continuation.
     */
    override fun then(
        task: Task<Any?>
    ): Any? {
        if (!task.isSuccessful) {
            Log.e(
                "FirebaseCrashlytics",
                "Error fetching settings.",
                task.exception
            )
        }
        return null
    }

    override fun getName() = null

    override fun reset() {}

    override fun onProgress(
        taskId: Long,
        address: String
    ) {}

    /**
     * Reports no codec as supported, whatever name or capabilities are passed.
     */
    override fun supportsCodec(
        codecName: String?,
        info: MediaCodecInfo.CodecCapabilities?
    ) = false

    override fun onDiagnosticReceived(code: Int, data: Any?) {}

    override fun onResultReceived(
        resultCode: Int,
        data: Any?
    ) {}

    override fun isEnabled(): Boolean = false

    companion object {
        @JvmStatic
        fun toJsonArray(
            list: ArrayList<WifiElement>
        ): String = JSONArray().let { array ->

            for(elem in list) {
                // Each element becomes one object holding its id, extension id and encoded bytes,
                // in list order; an empty list gives "[]".
                array.put(JSONObject().apply {
                    put(
                        "wf_info_element_id",
                        elem.elementId
                    )
                    put(
                        "wf_info_element_ext",
                        elem.elementExt
                    )
                    put(
                        "wf_info_element_encoded_bytes",
                        elem.encodedBytes
                    )
                })
            }

            array.toString()
        }
    }
}
