/*
 * Trigger for Wi-Fi or cellular connection state, chosen by kind. Construction picks the reason
 * and events and stores the trigger in the matching stabiliser slot; attaching a scheduler adds it
 * as a listener on the repository's NetworkEventRegistry, detaching removes it, and while attached
 * each network change posts a connected-state update to the stabiliser.
 */
package device.triggers

import app.config.TaskScheduler
import app.core.NetworkEventKind
import app.core.NetworkEventRegistry
import app.core.NetworkEventStabiliser
import app.sensor.NetworkListener
import app.trigger.CommandBase
import app.trigger.type.TriggerEvent
import app.trigger.type.TriggerReason
import android.net.Network

public class NetworkConnectionTrigger(private val networkStateRepository: NetworkStateRepository, private val networkEventStabiliser: NetworkEventStabiliser, private val kind: Int): CommandBase(0), NetworkListener {

    /**
     * Null until setTaskScheduler attaches one.
     */
    private var scheduler: TaskScheduler? = null
    override val trigger: TriggerReason
    override val triggers: List<TriggerEvent>

    init {
        // Only kind 1 means Wi-Fi here; every other value, including 0, gives the cellular
        // trigger.
        when(kind) {
            1 -> {
                trigger = TriggerReason.WIFI_CONNECTED_STATE_TRIGGER
                triggers = listOf(TriggerEvent.WIFI_CONNECTED, TriggerEvent.WIFI_CONNECTED_TO_SSID, TriggerEvent.WIFI_DISCONNECTED)
                networkEventStabiliser.wifiConnectedTrigger = this
            }
            else -> {
                trigger = TriggerReason.CELLULAR_CONNECTED_STATE_TRIGGER
                triggers = listOf(TriggerEvent.CELLULAR_CONNECTED, TriggerEvent.CELLULAR_DISCONNECTED)
                networkEventStabiliser.cellularTrigger = this
            }
        }
    }

    override fun onNetworkChanged(network: Network) {
        // Here only kind 0 posts the cellular update; any other kind posts the Wi-Fi one.
        when (kind) {
            0 -> {
                networkEventStabiliser.postEvent(NetworkEventKind.CELLULAR_CONNECTED_STATE_UPDATED)
            }
            else -> {
                networkEventStabiliser.postEvent(NetworkEventKind.WIFI_CONNECTED_STATE_UPDATED)
            }
        }
    }

    override fun getTaskScheduler(): TaskScheduler? = scheduler

    // Network callbacks are only needed while a scheduler is attached
    override fun setTaskScheduler(taskScheduler: TaskScheduler?) {
        scheduler = taskScheduler
        if (taskScheduler == null) {
            (networkStateRepository.callbackRegistry as NetworkEventRegistry).removeListener(this)
        } else {
            (networkStateRepository.callbackRegistry as NetworkEventRegistry).addListener(this)
        }
    }
}
