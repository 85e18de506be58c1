package datasource

import android.net.Network
import app.config.TaskScheduler
import app.core.NetworkEventKind
import app.core.NetworkEventRegistry
import app.core.NetworkEventStabiliser
import app.sensor.NetworkListener
import device.triggers.NetworkStateRepository
import device.triggers.NetworkStateTrigger

/**
 * The network connected/disconnected data source: follows the default network through the
 * repository's callback registry while a scheduler is attached, and lets the stabiliser settle
 * each change before the trigger is told.
 */
class NetworkCallbackTriggerDataSource(
    private val networkStateRepository: NetworkStateRepository,
    private val networkEventStabiliser: NetworkEventStabiliser
) : NetworkStateTrigger(networkStateRepository, networkEventStabiliser), NetworkListener {

    /**
     * Non-null exactly while this source is registered with the callback registry.
     */
    private var scheduler: TaskScheduler? = null

    /**
     * Changes go to the stabiliser, not straight to the trigger, so bursts of network changes
     * settle before the trigger is told.
     */
    override fun onNetworkChanged(network: Network) =
        networkEventStabiliser.postEvent(NetworkEventKind.NETWORK_CONNECTED_STATE_UPDATED)

    override fun getTaskScheduler(): TaskScheduler? = scheduler

    /**
     * Attaching a scheduler starts listening and null stops it. The scheduler is stored before the
     * registry call.
     */
    override fun setTaskScheduler(taskScheduler: TaskScheduler?) {
        scheduler = taskScheduler
        val registry: NetworkEventRegistry = networkStateRepository.callbackRegistry
        if (taskScheduler == null) registry.removeListener(this) else registry.addListener(this)
    }
}
