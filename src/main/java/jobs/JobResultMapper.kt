package jobs

import app.evrovia.TaskInfo
import storage.tables.JobResultTableRow
import tasks.Mapper

/**
 * A stored job result as the task list shows it: the task's id and name, the result type and
 * time; a result counts one run.
 */
class JobResultMapper : Mapper {
    override fun map(cast: Any?): Any? {
        val row = cast as JobResultTableRow
        // The count is always 1, because one stored row stands for one run.
        return TaskInfo(row.taskId, row.type, row.taskName, row.timeInMillis, 1)
    }
}
