package scheduling

import app.config.Task
import app.config.TaskState
import sensor.ScheduledTaskRepository

/** Ends a task's run and takes the task out of the store. */
class TaskJobScheduler(private val repository: ScheduledTaskRepository) {

    /** A running task is marked STOPPED and leaves the running tasks. */
    fun cancel(task: Task) {
        if (repository.removeRunningTask(task)) {
            // The run reads its task's state before each job, so its remaining jobs are skipped.
            task.state = TaskState.STOPPED
            // Both the live object and the stored copy become STOPPED. A task that is not running
            // is left untouched.
            repository.replaceTask(task.copy(state = TaskState.STOPPED))
        }
    }

    fun remove(task: Task) {
        repository.deleteTaskByName(task)
    }
}
