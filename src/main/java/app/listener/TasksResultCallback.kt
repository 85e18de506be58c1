package app.listener

import android.os.IBinder
import app.model.CommandResultListener

/**
 * The listener registered for the task list; the list is sent to the client's remote listener
 * over its binder.
 */
class TasksResultCallback(val tasksResultListener: RemoteTasksResultListener?) : CommandResultListener

/** The binder of a client's OnTasksResultListener. */
class RemoteTasksResultListener(val remote: IBinder)
