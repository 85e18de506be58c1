package player

import com.google.android.exoplayer2.Format

/** The parts of a media format that a video result reports. */
class VideoFormatInfo(format: Format) {
    /**
     * The sample MIME type comes first; the container type is used when the sample one is null.
     */
    val mimeType: String? = format.sampleMimeType ?: format.containerMimeType
    val codecs: String? = format.codecs
    val bitrate: Int = format.bitrate
    val width: Int = format.width
    val height: Int = format.height
}
