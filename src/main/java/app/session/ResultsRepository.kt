/*
 * Connects the speed test screen to the SDK's task service. sdkClient binds as a test client
 * through a TaskServiceConnector. taskCallback stores each update's phase and result in config
 * before handing them to whichever listener is set. resolveNextPhase later reads that stored
 * phase. unbind undoes the binding and detaches the connector's update listener from the service
 * binder.
 */
package app.session

import android.content.Context
import app.binding.TaskServiceConnector
import app.datastore.ConnectionConfig
import app.speedtest.MonsterDialogAction
import engine.TestPhase
import logging.Logger
import runner.SpeedTestRunner
import service.TaskSdkService
import tasks.JsonParser
import throttling.NetworkEventLogger
import throttling.ThrottleController

/**
 * The speed test screen's link to the SDK: its client of the SDK's task service, and the listener
 * (the screen's result action) that each test update is handed to, with its phase kept in config.
 * The runner's tracker is the task service client whose job listener reads results with [parser].
 */
class ResultsRepository internal constructor(
    internal val runner: SpeedTestRunner,
    val parser: JsonParser,
    val throttleController: ThrottleController,
    val networkEventLogger: NetworkEventLogger,
    val config: ConnectionConfig
) {
    /** Set while the speed test screen lives; updates arriving without it are dropped. */
    @Volatile
    var listener: MonsterDialogAction? = null

    /** The screen's result action, as the job listener names it. */
    val dialogAction: MonsterDialogAction?
        get() = listener

    val sdkClient = SdkTestClient(TaskServiceConnector(runner.connectivityTracker.application, TaskServiceConnector.BinderType.TEST_CLIENT))

    /**
     * Config is written before the listener is called, so the latest phase and result are kept
     * even while no screen listens, and resolveNextPhase sees that phase.
     */
    val taskCallback = SdkTestClient.TaskCallback { phase, result ->
        config.phase = phase
        config.previousResult = result
        listener?.showResult(phase, result)
    }

    /** The phase shown once the results are sent: the current phase again when it failed, else COMPLETED. */
    fun resolveNextPhase(): TestPhase = config.phase?.takeIf { it.error } ?: TestPhase.COMPLETED

    /** Disconnects from the SDK's task service; nothing happens when it is not bound. */
    fun unbind(context: Context?) {
        val connector = sdkClient.connector
        // An IllegalArgumentException from unbindService means the connection was not bound. It is
        // logged, and the cleanup below still runs, so the binder reference and the connected flag
        // are reset either way.
        try {
            (context?.applicationContext ?: connector.context).unbindService(connector.serviceConnection)
        } catch (e: IllegalArgumentException) {
            Logger.log("ResultsRepository", "Task service not bound")
        }
        (connector.binder as? TaskSdkService.TestClientBinder)?.listeners?.remove(connector.updateListener)
        // With binder null and connected false, sdkClient reads as unbound for any later binding.
        connector.binder = null
        sdkClient.connected = false
    }
}
