package measurement

/** The player's playback speed and pitch. */
class PlaybackSpeedInfo(val speed: Float, val pitch: Float)
