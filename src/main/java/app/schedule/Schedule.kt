package app.schedule

/**
 * How a task run was asked for; it travels in the extras of the SDK task service's intent.
 * MANUAL: the user started it (the speed test screen's "manual" task).
 */
enum class Schedule {
    /**
     * The only value, so a when over Schedule needs no other branch.
     */
    MANUAL
}
