package measurement

import player.VideoFormatInfo

/** The media that one load of the player is for. */
interface MediaLoad {
    val trackType: Int
    /**
     * Null when the load has no format. Such loads never count as quality changes.
     */
    val format: VideoFormatInfo?
}
