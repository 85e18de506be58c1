package app.exoplayer

/** Makes the listeners that the video test attaches to an ExoPlayer player. */
class ExoPlayerListenerFactory
