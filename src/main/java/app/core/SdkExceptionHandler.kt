/*
 * Reports an uncaught exception, then tries a restart only on the first crash in the process: it
 * reinitializes the service starter and, if the user has consented, starts monitoring again. The
 * once-only flag lives in the companion, so all handler instances share it. A failure during the
 * restart is logged rather than thrown, and the crashing thread is interrupted last.
 */
package app.core

import android.content.Context
import android.os.Bundle
import device.triggers.PrivacyRepository
import execution.ExecutionType
import reporting.CrashReporter
import service.ServiceStarter
import java.util.concurrent.atomic.AtomicBoolean

class SdkExceptionHandler(
    val context: Context,
    val reporter: CrashReporter,
    val privacyRepository: PrivacyRepository
) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        CrashReporter.reportException(exception)

        // The SDK is restarted only after the first crash.
        if (!restartStarted.getAndSet(true)) {
            try {
                ServiceStarter.initialize(context)

                if (privacyRepository.isConsentGiven()) {
                    SdkServiceLocator.instance.serviceController()
                    val bundle = Bundle()
                    // The bundle tells the started service to run START_MONITORING.
                    ServiceStarter.putEnum(bundle, "EXECUTION_TYPE", ExecutionType.START_MONITORING)
                    ServiceStarter.start(context, bundle)
                }
            } catch (ex: Exception) {
                CrashReporter.logException(ex, "SdkExceptionHandler:Exception occurred when restarting the SDK")
            }
        }

        thread.interrupt()
    }

    companion object {
        private val restartStarted: AtomicBoolean = AtomicBoolean(false)
    }
}
