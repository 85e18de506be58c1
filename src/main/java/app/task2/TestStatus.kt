package app.task2

/**
 * Outcome of a measurement test as stored in its result; a test that never ran keeps -1, the same
 * placeholder the throughput results use.
 */
enum class TestStatus(val value: Int) {
    /**
     * -1 must stay distinct from every real outcome stored in the same field.
     */
    NOT_PERFORMED(-1)
}
