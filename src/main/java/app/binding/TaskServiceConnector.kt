package app.binding

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder
import app.session.SdkTestClient
import service.TaskSdkService

/**
 * The connection of the speed test client to the SDK's task service. The binder type travels in
 * the bind intent's extras; connection changes and results reach the receivers on the main
 * thread through the handler.
 */
class TaskServiceConnector(val context: Context, val binderType: BinderType) {
    var statusReceiver: SdkTestClient? = null
    var resultReceiver: SdkTestClient? = null
    /**
     * While this is null, connection changes and results are dropped.
     */
    var handler: BinderHandler? = null

    /** The service's binder while connected. */
    @Volatile
    var binder: IBinder? = null

    /** Handed to the service's binder: its test updates go to the main thread through the handler. */
    val updateListener = SdkTestClient.TaskCallback { phase, result -> handler?.sendResult(phase, result) }

    /**
     * Android calls these on the main thread.
     */
    val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The listener is added with addIfAbsent, so a reconnect does not register it twice.
            // Other binder types get no listener.
            binder = service
            (service as? TaskSdkService.TestClientBinder)?.listeners?.addIfAbsent(updateListener)
            handler?.sendConnected(true)
        }

        // Called when the service process is lost. The binding stays, and onServiceConnected may
        // come again.
        override fun onServiceDisconnected(name: ComponentName?) {
            binder = null
            handler?.sendConnected(false)
        }
    }

    /** Which binder the client asks the service for. */
    enum class BinderType { TEST_CLIENT }
}
