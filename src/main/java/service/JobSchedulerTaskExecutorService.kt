package service

import android.app.job.JobParameters
import android.app.job.JobService
import android.os.Looper
import app.core.SdkServiceLocator
import app.jobs.scheduling.JobCommandParameters
import app.jobs.scheduling.JobFinishCommand
import reporting.CrashReporter

/**
 * The SDK's job service: runs the command picked from the job's "EXECUTION_TYPE" extra on the
 * SDK's command thread, then reports the job finished.
 */
class JobSchedulerTaskExecutorService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        val locator = SdkServiceLocator.instance
        locator.initialise(applicationContext)
        val parameters = JobCommandParameters(params)
        val finish = JobFinishCommand(locator)
        finish.jobService = this
        locator.commandExecutor().execute {
            try {
                // Commands may register listeners that need a Looper on the command thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare()
                }
                locator.serviceController().commandFor(parameters.extras)?.run()
            } catch (e: Exception) {
                CrashReporter.logException(e, "JobSchedulerTaskExecutorService: command failed")
            } finally {
                // In finally, so the job is reported finished even when the command throws or
                // there is none.
                finish.handle(parameters)
            }
        }
        // true: the job keeps running until finish.handle reports it done.
        return true
    }

    /**
     * false: a job stopped by the system is not rescheduled.
     */
    override fun onStopJob(params: JobParameters): Boolean = false
}
