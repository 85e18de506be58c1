package media3

import dependencies.FailedRouteStore
import playerlib.Media3Library

/** The versions of Media3 and of its DASH and HLS modules that the app carries, "" for one it lacks. */
class Media3VersionChecker(private val dependencies: FailedRouteStore = FailedRouteStore()) {
    fun media3Version(): String = try {
        // Read by reflection, so a build without Media3 gives an empty string instead of failing
        // to load.
        Class.forName("androidx.media3.common.MediaLibraryInfo").getField("VERSION").get(null) as String
    } catch (e: ReflectiveOperationException) {
        ""
    } catch (e: LinkageError) {
        ""
    }

    /**
     * The modules share Media3's version string. A missing module gives an empty string.
     */
    fun dashVersion(): String = if (dependencies.isAvailable(Media3Library.MEDIA3_DASH)) media3Version() else ""

    fun hlsVersion(): String = if (dependencies.isAvailable(Media3Library.MEDIA3_HLS)) media3Version() else ""
}
