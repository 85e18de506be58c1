package app.logging

/** The app's warning log: writes the throwable to Android's log under the given tag. */
object Log {
    @JvmStatic
    fun w(t: Throwable, tag: String) {
        // The tag comes second here, the reverse of android.util.Log.w(tag, t); callers must keep
        // this order.
        android.util.Log.w(tag, t)
    }
}
