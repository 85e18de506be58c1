/*
 * Creates unstarted threads named by prefix plus a counter, and attaches the SDK exception handler
 * when the current config asks for it. A missing config or missing settings leaves the default
 * handler in place.
 */
package app.core

import app.config.ConfigRepository
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

open class SdkThreadFactory(
    val namePrefix: String,
    val sdkExceptionHandler: SdkExceptionHandler,
    val configRepository: ConfigRepository
) : ThreadFactory {

    final override fun newThread(r: Runnable): Thread {
        val thread = Thread(r)
        thread.name = namePrefix + threadCounter.getAndIncrement()

        // Mode 2 installs the SDK's own uncaught exception handler.
        if (configRepository.currentConfig?.exceptionSettings?.handlerMode == 2) {
            thread.uncaughtExceptionHandler = sdkExceptionHandler
        }

        return thread
    }

    companion object {
        /**
         * Shared by all factories, so numbering continues across prefixes: after A1, a factory
         * with prefix B yields B2.
         */
        private val threadCounter = AtomicInteger(1)
    }
}
