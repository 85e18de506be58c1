package reporting

import io.sentry.Sentry

/**
 * The SDK's crash reporter: exceptions go to the SDK's Sentry hub, which drops them while Sentry
 * has not been started with the SDK's DSN.
 */
class CrashReporter {
    companion object {
        @JvmStatic
        fun reportException(throwable: Throwable) {
            Sentry.captureException(throwable)
        }
    }
}
