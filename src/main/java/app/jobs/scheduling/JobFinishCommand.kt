/*
 * Tells the job service that a job finished, without rescheduling; params must be
 * JobCommandParameters or the cast throws, and a null service skips the call.
 */
package app.jobs.scheduling

import app.command.CommandBase
import app.core.SdkServiceLocator
import service.JobSchedulerTaskExecutorService

class JobFinishCommand(
    svc: SdkServiceLocator,
) : CommandBase(svc) {
    var jobService: JobSchedulerTaskExecutorService? = null

    override fun handle(params: CommandBase) {
        params as JobCommandParameters
        val service = jobService
        service?.jobFinished(params.jobParameters, false)
    }
}
