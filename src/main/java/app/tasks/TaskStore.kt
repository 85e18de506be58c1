package app.tasks

import app.config.Task

/** The stored scheduled tasks. */
interface TaskStore {
    /**
     * Never null: gives an empty list when no task is stored.
     */
    fun getTasks(): List<Task>
}
