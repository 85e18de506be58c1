/*
 * Zero-argument function that builds a new JobFinishCommand from the shared SdkServiceLocator
 * instance on each call.
 */
package app.jobs.scheduling

import app.core.SdkServiceLocator
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

object CommandHandlerFactory : Lambda<Any>(0), Function0<Any> {
    override fun invoke(): Any {
        val svc = SdkServiceLocator.instance
        return JobFinishCommand(svc)
    }
}
