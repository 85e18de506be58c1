package app.session

import android.content.Context
import app.binding.TaskServiceConnector
import app.datastore.ConnectionConfig
import app.speedtest.MonsterDialogAction
import logging.Logger2
import service.TaskSdkService

/**
 * The speed test screen's link to the SDK: its client of the SDK's task service, and the listener
 * (the screen's result action) that each test update is handed to, with its phase kept in config.
 */
class ResultsRepository(context: Context, val config: ConnectionConfig) {
    /** Set while the speed test screen lives; updates arriving without it are dropped. */
    @Volatile
    var listener: MonsterDialogAction? = null

    val sdkClient = SdkTestClient(TaskServiceConnector(context.applicationContext ?: context, TaskServiceConnector.BinderType.TEST_CLIENT))

    val taskCallback = SdkTestClient.TaskCallback { phase, result ->
        config.phase = phase
        config.previousResult = result
        listener?.showResult(phase, result)
    }

    /** Disconnects from the SDK's task service; nothing happens when it is not bound. */
    fun unbind(context: Context?) {
        val connector = sdkClient.connector
        try {
            (context?.applicationContext ?: connector.context).unbindService(connector.serviceConnection)
        } catch (e: IllegalArgumentException) {
            Logger2.log("ResultsRepository", "Task service not bound")
        }
        (connector.binder as? TaskSdkService.TestClientBinder)?.listeners?.remove(connector.updateListener)
        connector.binder = null
        sdkClient.connected = false
    }
}
