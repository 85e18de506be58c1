package app.playback

/** Chooses whether the video test plays with Media3 or ExoPlayer. */
class VideoPlaybackLibrarySelector
