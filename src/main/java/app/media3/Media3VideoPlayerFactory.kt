package app.media3

/** Makes the video test's Media3-backed player. */
class Media3VideoPlayerFactory
