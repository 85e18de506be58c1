package app.exoplayer

/** Makes the video test's ExoPlayer-backed player. */
class ExoPlayerVideoPlayerFactory
