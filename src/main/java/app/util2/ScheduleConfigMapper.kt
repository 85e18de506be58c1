package app.util2

import app.evrovia.SettingsRequest

import schedule.ScheduleType
import schedule.TaskData

import measurement.WifiElement

import android.media.MediaCodecInfo
import android.media.MediaCodecList

import io.sentry.android.core.t_2

import java.io.Serializable

import org.json.JSONArray
import org.json.JSONObject

import codec.MediaCodecInfoProvider

import profile.InstallStatusLogger

import tasks.Mapper

import async.SettingsSink
import async.Task
import async.Transformer

import events.EventListener

import results.NetworkGenerationMapper

class ScheduleConfigMapper : MediaCodecInfoProvider,
    InstallStatusLogger,
    Transformer,
    SettingsSink,
    EventListener,
    Mapper<SettingsRequest, TaskData> {

    override fun getCodecCount(): Int {
        return MediaCodecList.getCodecCount()
    }

    /**
     * Valid indexes run from 0 to getCodecCount() minus 1; MediaCodecList throws
     * IllegalArgumentException outside that range.
     */
    override fun getCodecInfo(index: Int): MediaCodecInfo? {
        return MediaCodecList.getCodecInfoAt(
            index
        )
    }

    /**
     * True only when both strings match exactly; a null for either gives false, and info is never
     * consulted.
     */
    override fun isSecurePlaybackAvc(
        codecName: String?,
        mimeType: String?,
        info: MediaCodecInfo.CodecCapabilities?
    ): Boolean = "secure-playback" == codecName &&
            "video/avc" == mimeType

    override fun toTask(
        value: Any?
    ): Task = NetworkGenerationMapper.fromValue(true)

    override fun map(
        input: SettingsRequest
    ): TaskData = TaskData(
        ScheduleType.Companion.fromName(
            input.typeName
        ),
        input.intervalMillis,
        input.flexMillis,
        input.priority,
        input.maxDelayMillis,
        input.requiresCharging,
        input.requiresNetwork
    )

    override fun handleResult(
        task: Task
    ): Any? {
        // A failure is only logged; the result is null whether or not the task succeeded.
        if (!task.isSuccessful) {
            t_2.d(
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

    override fun supportsCodec(
        codecName: String?,
        info: MediaCodecInfo.CodecCapabilities?
    ) = false

    override fun logInstallResult(
        resultCode: Int,
        data: Serializable?
    ) {}

    override fun isEnabled(): Boolean = false

    companion object {
        @JvmStatic
        fun toJsonArray(
            list: ArrayList<WifiElement>
        ): String = JSONArray().let { array ->

            for(elem in list) {
                // One object per element, in list order; an empty list gives "[]". Encoded bytes
                // may hold newline characters, which JSONObject escapes.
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
