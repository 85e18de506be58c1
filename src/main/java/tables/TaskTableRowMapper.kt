package tables

import app.evrovia.TaskInfo
import storage.tables.TaskTableRow
import tasks.Mapper

/**
 * A stored scheduled task as the task list shows it, typed by its schedule type.
 */
class TaskTableRowMapper : Mapper {
    override fun map(cast: Any?): Any? {
        // Any input other than a TaskTableRow throws ClassCastException. The schedule type is
        // passed by its name.
        val row = cast as TaskTableRow
        return TaskInfo(row.id, row.scheduleType.name, row.name, row.scheduleTime, row.currentExecuteCount)
    }
}
