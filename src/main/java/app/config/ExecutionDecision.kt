package app.config

/** What the scheduler does with a task once TaskScheduleDecider has looked at it. */
enum class ExecutionDecision {
    /**
     * act leaves the task unchanged for DO_NOTHING and DO_NOT_HAVE_CONSENT.
     */
    DO_NOTHING,
    DO_NOT_HAVE_CONSENT,
    SCHEDULE,
    WAITING_FOR_TRIGGERS,
    EXECUTE_LATER,
    EXECUTE_IMMEDIATELY,
    EXECUTE_IMMEDIATELY_IGNORE_DELAY
}
