package app.config

import repository.KeyValueRepository

/**
 * The scheduler's count of the tasks it has started and when it last started one; kept under
 * "started_task_count" in the key-value store when asked to.
 */
class TaskStateHelper(private val store: KeyValueRepository) {

    data class SchedulerState(val startedTasks: Int = 0, val lastStartTime: Long = -1L) {
        fun reset() = SchedulerState()
    }

    /**
     * Only the count survives a restart. lastStartTime starts at -1, and an unreadable stored
     * count gives 0.
     */
    @Volatile
    private var state = SchedulerState(store.getString("started_task_count", null)?.toIntOrNull() ?: 0)

    fun currentState(): SchedulerState = state

    /**
     * Without persist, the change lives only in memory.
     */
    fun setState(newState: SchedulerState, persist: Boolean) {
        state = newState
        if (persist) store.putString("started_task_count", newState.startedTasks.toString())
    }
}
