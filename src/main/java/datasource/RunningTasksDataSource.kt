package datasource

import app.config.Task

/**
 * The tasks running now, in the order they started.
 */
class RunningTasksDataSource {
    val tasks = ArrayList<Task>()
}
