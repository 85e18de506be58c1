package execution

/**
 * What the SDK's job service is asked to do; it travels in the "EXECUTION_TYPE" extra of the
 * bundle that service.ServiceStarter hands to the service.
 */
enum class ExecutionType {
    /** Sets the SDK up again (with consent and a stored key), e.g. after a crash. */
    START_MONITORING,

    /** Sets the SDK up with its stored key so that its tasks are scheduled. */
    INITIALISE_TASKS,

    /** Decides the stored tasks again, and runs those booked for a time that has come. */
    RESCHEDULE_TASKS
}
