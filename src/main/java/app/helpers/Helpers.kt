package app.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.schedule.Schedule
import app.ui.ActionBarHelper

/**
 * Builders of intents for the SDK's services.
 */
object Helpers {

    /**
     * The SDK task service's intent for running one task: its id and name, how the run was asked
     * for, and the job to run ("" for the task's own jobs).
     */
    @JvmStatic
    fun createTaskIntent(context: Context, taskId: Long, taskName: String, schedule: Schedule, jobName: String): Intent {
        // The service reads these extras by key name, so renaming a key here breaks the read on
        // the other side.
        val extras = Bundle()
        extras.putLong("TASK_ID", taskId)
        extras.putString("TASK_NAME", taskName)
        // Stored as Serializable; the service must cast it back to Schedule.
        extras.putSerializable("SCHEDULE", schedule)
        extras.putString("JOB_NAME", jobName)
        // The system asks a service for its binder once per distinct intent, extras aside: the
        // task's id in the data tells this run's bind apart from the client's own.
        return ActionBarHelper.createServiceIntent(context, extras).setData(Uri.parse("task:$taskId"))
    }
}
