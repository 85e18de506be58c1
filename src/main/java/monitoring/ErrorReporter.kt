package monitoring

import android.util.Log

/** Reports the errors of the video URL resolvers to the log. */
class ErrorReporter {
    fun report(e: Exception) {
        // Logged at warning level under the "VideoUrlResolver" tag, with the exception's stack
        // trace.
        Log.w("VideoUrlResolver", e)
    }
}
