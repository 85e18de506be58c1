package app.binding

import android.os.Handler
import android.os.Looper
import android.os.Message
import engine.TestPhase

/**
 * Moves what arrives from the SDK's service (binder threads) to the main thread: connection
 * changes go to the connector's status receiver, test updates to its result receiver.
 */
class BinderHandler(val connector: TaskServiceConnector) : Handler(Looper.getMainLooper()) {

    /**
     * The flag travels in arg1 (1 connected, 0 not), so no object is needed.
     */
    fun sendConnected(connected: Boolean) {
        obtainMessage(MSG_STATUS, if (connected) 1 else 0, 0).sendToTarget()
    }

    /** A test update: its phase and the result so far. */
    fun sendResult(phase: TestPhase, result: Any?) {
        obtainMessage(MSG_RESULT, Pair(phase, result)).sendToTarget()
    }

    /**
     * Runs on the main looper. A null receiver drops the message, and unknown codes are ignored.
     */
    override fun handleMessage(msg: Message) {
        when (msg.what) {
            MSG_STATUS -> connector.statusReceiver?.onConnectionChanged(msg.arg1 == 1)
            MSG_RESULT -> {
                // obj must be the Pair built in sendResult. Any other object makes the cast throw.
                val (phase, result) = msg.obj as Pair<*, *>
                connector.resultReceiver?.onResult(phase as TestPhase, result)
            }
        }
    }

    companion object {
        const val MSG_STATUS = 1
        const val MSG_RESULT = 2
    }
}
