package app.playback

import dependencies.FailedRouteStore

/** Chooses whether the video test plays with Media3 or ExoPlayer, by the libraries the app carries. */
class VideoPlaybackLibrarySelector {
    val dependenciesChecker = FailedRouteStore()
}
