package app.core

/** The SDK's debug trace point; release builds trace nothing. */
object Trace {
    /**
     * Has no body, so a call has no effect and needs no guard.
     */
    @JvmStatic
    fun debug() {
    }
}
