package app.config

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import execution.ExecutionType
import service.JobSchedulerTaskExecutorService
import service.ServiceController

/**
 * Keeps the SDK running in the background: scheduleNext() books the SDK's job service to start
 * monitoring again after an interval. jobState is the config that the background runs use.
 */
class BackgroundJobScheduler(private val context: Context, val jobState: ConfigRepository) {

    fun scheduleNext() {
        val extras = Bundle().apply { putSerializable(ServiceController.EXECUTION_TYPE, ExecutionType.START_MONITORING) }
        val job = JobInfo.Builder(BACKGROUND_JOB_ID, ComponentName(context, JobSchedulerTaskExecutorService::class.java))
            .setTransientExtras(extras)
            .setMinimumLatency(INTERVAL_MS)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?)?.schedule(job)
    }

    companion object {
        const val BACKGROUND_JOB_ID: Int = 0x5d4b0002
        const val INTERVAL_MS: Long = 15 * 60 * 1000L
    }
}
