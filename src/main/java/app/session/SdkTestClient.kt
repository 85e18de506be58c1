package app.session

import app.binding.TaskServiceConnector
import engine.TestPhase
import engine.TestResult

/**
 * The speed test client of the SDK's task service: told when the service connects and when a
 * test update arrives, which it hands to its callback.
 */
class SdkTestClient(val connector: TaskServiceConnector) {
    var callback: TaskCallback? = null

    @Volatile
    var connected = false

    fun onConnectionChanged(connected: Boolean) {
        this.connected = connected
    }

    fun onResult(phase: TestPhase, result: Any?) {
        // Without a callback the update is dropped. A non-null result that is not a TestResult
        // throws ClassCastException.
        callback?.onTestUpdate(phase, result as TestResult?)
    }

    /** Receives the test updates of the SDK's task service. */
    fun interface TaskCallback {
        fun onTestUpdate(phase: TestPhase, result: TestResult?)
    }
}
