package versioncheck

import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import playerclasses.PlayerClass
import reporting.CrashReporter

/**
 * Tells the ExoPlayer version on the class path and whether its DASH and HLS modules are there.
 * The stored flags are taken once, from the modules' main classes; the detect calls look for
 * members that the modules of the current core version have, so a module of another version
 * shows as a mismatch.
 */
class VersionChecker(val reflectionHelper: ReflectionHelper = ReflectionHelper()) {

    /**
     * Both flags are read once, when the checker is built, and later changes are not seen.
     */
    private val dashSupported = reflectionHelper.isClassAvailable(PlayerClass.EXOPLAYER_DASH.className)
    private val hlsSupported = reflectionHelper.isClassAvailable(PlayerClass.EXOPLAYER_HLS_MEDIA_SOURCE.className)

    /** ExoPlayer's version as an int, e.g. 2019001 for 2.19.1. */
    fun versionCode(): Int = ExoPlayerLibraryInfo.VERSION_INT

    fun isDashSupported(): Boolean = dashSupported

    fun isHlsSupported(): Boolean = hlsSupported

    /**
     * The detect calls reflect on every call, unlike the stored flags.
     */
    fun detectDashSupport(): Boolean =
        reflectionHelper.hasMethod(PlayerClass.EXOPLAYER_DASH_MANIFEST_PARSER.className, "parseDtsxChannelConfiguration")

    fun detectHlsSupport(): Boolean =
        reflectionHelper.isClassAvailable(PlayerClass.EXOPLAYER_HLS_SAMPLE_STREAM_WRAPPER_CALLBACK.className)

    /** DASH detection for cores whose DASH module has no version-specific member to look for. */
    fun detectLegacyDashSupport(): Boolean =
        reflectionHelper.isClassAvailable(PlayerClass.EXOPLAYER_DASH_MANIFEST_PARSER.className)

    /**
     * Each description runs detection again.
     */
    fun dashDescription(): String = "stored=$dashSupported, detected=${detectDashSupport()}"

    fun hlsDescription(): String = "stored=$hlsSupported, detected=${detectHlsSupport()}"

    /** Reports that the DASH or HLS module does not match ExoPlayer's core version. */
    fun reportMismatch() {
        // The exception is only reported, never thrown, so the caller carries on.
        CrashReporter.reportException(
            IllegalStateException(
                "ExoPlayer " + ExoPlayerLibraryInfo.VERSION + " modules mismatch: dash " + dashDescription() +
                    ", hls " + hlsDescription()
            )
        )
    }
}
