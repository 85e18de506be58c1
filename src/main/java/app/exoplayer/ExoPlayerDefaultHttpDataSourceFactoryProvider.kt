package app.exoplayer

/** Provides the ExoPlayer HTTP data source factory that the video test plays through. */
class ExoPlayerDefaultHttpDataSourceFactoryProvider
