package callbacks

import serverresponse.ServerTestRunner

/**
 * Hands the packet sender's progress to the runner: the shared send-time array when sending
 * starts, a negative code in its first entry when a send fails. [kind] names the message kind
 * the sender reports (4: packet sending).
 */
class RunnerCallback(private val runner: ServerTestRunner, val kind: Int) {

    fun onStart(sendTimes: LongArray) {
        // This locks the runner's own monitor, so the runner sees the array under the same lock it
        // waits on.
        synchronized(runner) {
            runner.sendState = sendTimes
        }
    }

    fun onSendFailed(code: Long) {
        synchronized(runner) {
            // onStart must come first. notifyAll wakes the waiting runner and needs this lock to
            // be held.
            runner.sendState[0] = code
            (runner as Object).notifyAll()
        }
    }
}
