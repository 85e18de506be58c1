package app.datastore

import engine.TestPhase
import engine.TestResult

/**
 * The speed test client's shared state: the phase of the running test as the SDK last reported
 * it (null before any report), and its result so far.
 */
class ConnectionConfig {
    @Volatile
    var phase: TestPhase? = null

    /** The running test's result so far, kept so that the speed test screen can resume from it. */
    @Volatile
    var previousResult: TestResult? = null

    /** A test has reported a phase and has not completed yet. */
    fun isTestInProgress(): Boolean = phase != null && phase != TestPhase.COMPLETED
}
