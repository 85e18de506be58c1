package app.media3

/** Provides the Media3 HTTP data source factory that the video test plays through. */
class Media3DefaultHttpDataSourceFactoryProvider
