package reporting

import io.sentry.Sentry

/**
 * The SDK's crash reporter: exceptions go to the SDK's Sentry hub, which drops them while Sentry
 * has not been started with the SDK's DSN.
 */
class CrashReporter {

    /** Reports the exception with a message that tells where it was caught. */
    fun reportException(throwable: Throwable, message: String) {
        Sentry.captureException(RuntimeException(message, throwable))
    }

    companion object {
        @JvmStatic
        fun reportException(throwable: Throwable) {
            Sentry.captureException(throwable)
        }
    }
}
