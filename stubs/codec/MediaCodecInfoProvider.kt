package codec

import android.media.MediaCodecInfo

/**
 * Stand-in for ExoPlayer's MediaCodecUtil.MediaCodecListCompat (a private interface of the library):
 * the codec list that app.util2.ScheduleConfigMapper answers for API 16 and up.
 */
interface MediaCodecInfoProvider {
    fun getCodecCount(): Int
    fun getCodecInfo(index: Int): MediaCodecInfo?
    /** Whether secure decoders are listed apart from the plain ones. */
    fun isEnabled(): Boolean
    /** Whether the codec supports the named feature. */
    fun supportsCodec(codecName: String?, info: MediaCodecInfo.CodecCapabilities?): Boolean
    /** Whether the codec requires the named feature for the MIME type. */
    fun isSecurePlaybackAvc(codecName: String?, mimeType: String?, info: MediaCodecInfo.CodecCapabilities?): Boolean
}
