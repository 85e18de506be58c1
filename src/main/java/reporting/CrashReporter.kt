package reporting

import android.content.Context
import app.evrovia.ApiSecret
import io.sentry.Sentry

/**
 * The SDK's crash reporter: exceptions go to the SDK's Sentry hub, which drops them while Sentry
 * has not been started with the SDK's DSN. Devices that the config excludes report nothing.
 */
class CrashReporter(
    val context: Context,
    val reportingConfig: ApiSecret?,
    val excludedDevicesStore: ExcludedDevicesStore
) {

    /** Reports the exception with a message that tells where it was caught. */
    fun reportException(throwable: Throwable, message: String) {
        // The exclusion list is read and parsed again on every report.
        if (excludedDevicesStore.isDeviceExcluded()) return
        Sentry.captureException(RuntimeException(message, throwable))
    }

    /** Reports the exception as it is. */
    fun captureException(throwable: Throwable) {
        if (excludedDevicesStore.isDeviceExcluded()) return
        Sentry.captureException(throwable)
    }

    /**
     * This takes the same path as reportException, device exclusion included.
     */
    fun captureExceptionWithMessage(exception: Exception, message: String) = reportException(exception, message)

    companion object {
        // The static forms skip the device exclusion check and always send.
        @JvmStatic
        fun reportException(throwable: Throwable) {
            Sentry.captureException(throwable)
        }

        @JvmStatic
        fun reportMessage(message: String) {
            Sentry.captureMessage(message)
        }

        /** Reports the exception with a message that tells where it was caught. */
        @JvmStatic
        fun logException(throwable: Throwable, message: String) {
            Sentry.captureException(RuntimeException(message, throwable))
        }
    }
}
