package repository

import app.config.Task
import app.evrovia.TaskInfo
import tasks.Mapper

/**
 * A running task as the task list shows it: id, "result", name, scheduled time and run count.
 */
class TaskInfoMapper : Mapper {
    override fun map(cast: Any?): Any? {
        // Only Task is accepted; any other input, null included, throws ClassCastException.
        val task = cast as Task
        return TaskInfo(task.id, "result", task.name, task.schedule.scheduleTimeMillis, task.schedule.executionCount)
    }
}
