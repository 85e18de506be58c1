package looper

import android.os.Handler
import android.os.Looper

/** Runs work on the main thread, where telephony listeners are registered. */
class MainLooperPoster {
    private val handler = Handler(Looper.getMainLooper())

    fun post(runnable: Runnable) {
        // Always queued, so the runnable runs later even when posted from the main thread.
        handler.post(runnable)
    }
}
