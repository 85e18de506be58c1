package app.video2

import data.DataProvider
import permission.CoarsePermissionState
import platform.Platform
import remote.RemoteResourceGetter

/**
 * Holds the components required to run a video test.
 */
data class VideoTestComponents(
    val videoTest: CoarsePermissionState,
    val platform: Platform,
    val resource: String,
    val urlFormat: String?,
    val resourceGetter: DataProvider?,
    val testLength: Long,
    val remoteResourceGetter: RemoteResourceGetter?,
)
