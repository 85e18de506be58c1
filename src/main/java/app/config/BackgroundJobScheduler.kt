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
 * monitoring again after an interval, and scheduleNext(time) to reschedule the tasks at the time
 * that the first booked task is due. jobState is the config that the background runs use.
 */
class BackgroundJobScheduler(private val context: Context, val jobState: ConfigRepository) {

    fun scheduleNext() = book(BACKGROUND_JOB_ID, ExecutionType.START_MONITORING, INTERVAL_MS)

    /**
     * A past due time gives latency 0, so the job may start at once, e.g. due 5000 ms ago gives 0.
     */
    fun scheduleNext(dueTimeMillis: Long) =
        book(TASKS_JOB_ID, ExecutionType.RESCHEDULE_TASKS, maxOf(0L, dueTimeMillis - System.currentTimeMillis()))

    /**
     * JobScheduler keeps one pending job per id, so booking again replaces the earlier booking.
     */
    private fun book(id: Int, type: ExecutionType, latencyMillis: Long) {
        // Transient extras are not kept across a reboot.
        val extras = Bundle().apply { putSerializable(ServiceController.EXECUTION_TYPE, type) }
        val job = JobInfo.Builder(id, ComponentName(context, JobSchedulerTaskExecutorService::class.java))
            .setTransientExtras(extras)
            .setMinimumLatency(latencyMillis)
            .build()
        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?)?.schedule(job)
    }

    companion object {
        const val BACKGROUND_JOB_ID: Int = 0x5d4b0002
        /**
         * 15 × 60 × 1000 = 900,000 ms.
         */
        const val INTERVAL_MS: Long = 15 * 60 * 1000L
        const val TASKS_JOB_ID: Int = 0x5d4b0003
    }
}
