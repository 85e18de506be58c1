package app.datastore

import engine.TestPhase

/**
 * The speed test client's shared state: the phase of the running test as the SDK last reported
 * it (null before any report).
 */
class ConnectionConfig {
    @Volatile
    var phase: TestPhase? = null
}
