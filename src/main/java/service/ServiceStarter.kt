package service

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.os.Bundle
import app.core.SdkServiceLocator

/**
 * Starts the SDK's job service (JobSchedulerTaskExecutorService) with a bundle whose
 * "EXECUTION_TYPE" extra says what it should do.
 */
object ServiceStarter {

    /** The job id under which the SDK's command jobs are scheduled. */
    const val COMMAND_JOB_ID: Int = 0x5d4b0001

    /** Gives the SDK's service locator the application context. */
    @JvmStatic
    fun initialize(context: Context) {
        SdkServiceLocator.instance.initialise(context)
    }

    /** Puts an enum (such as the execution type) into the extras. */
    @JvmStatic
    fun putEnum(bundle: Bundle, key: String, value: Enum<*>) {
        bundle.putSerializable(key, value)
    }

    /**
     * Schedules the job service to run at once with the bundle as its transient extras. Before
     * Android 8, where jobs carry no such extras, the command runs on the SDK's command thread.
     */
    @JvmStatic
    fun start(context: Context, bundle: Bundle) {
        initialize(context)
        // setTransientExtras needs Android 8. These extras are not kept across a reboot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val component = ComponentName(context, JobSchedulerTaskExecutorService::class.java)
            // One fixed id: scheduling again replaces a job still pending under it.
            val job = JobInfo.Builder(COMMAND_JOB_ID, component)
                .setTransientExtras(bundle)
                .setOverrideDeadline(0L)
                .build()
            val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            scheduler.schedule(job)
        } else {
            val locator = SdkServiceLocator.instance
            // A bundle with no command to run schedules nothing.
            val command = locator.serviceController().commandFor(bundle) ?: return
            locator.commandExecutor().execute(command)
        }
    }
}
