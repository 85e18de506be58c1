package datasource

import app.config.Task

/**
 * The tasks running now, in the order they started.
 */
class RunningTasksDataSource {
    /**
     * Only save locks the list, so readers must also synchronize on values. The same task can be
     * added twice.
     */
    val values = ArrayList<Task>()

    fun save(task: Task) {
        synchronized(values) { values.add(task) }
    }
}
