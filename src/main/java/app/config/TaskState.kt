package app.config

/** Where a task stands; stored with the task under its name. */
enum class TaskState {
    /**
     * A run's end turns STARTED into READY. ERROR and STOPPED are kept as they are.
     */
    READY,
    SCHEDULED,
    WAITING_FOR_TRIGGERS,
    STARTED,
    STOPPED,
    ERROR
}
