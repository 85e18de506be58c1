/*
 * Base for triggers reporting network connected and disconnected events; construction registers
 * the instance as the stabiliser's networkConnectedTrigger.
 */
package device.triggers

import app.core.NetworkEventStabiliser
import app.trigger.CommandBase
import app.trigger.type.TriggerEvent
import app.trigger.type.TriggerReason

public abstract class NetworkStateTrigger(
    private val networkStateRepository: NetworkStateRepository,
    networkEventStabiliser: NetworkEventStabiliser
) : CommandBase(0) {

    public override val trigger: TriggerReason = TriggerReason.NETWORK_CONNECTED_TRIGGER
    public override val triggers: List<TriggerEvent> =
        listOf(TriggerEvent.NETWORK_CONNECTED, TriggerEvent.NETWORK_DISCONNECTED)

    /**
     * Runs before any subclass initialiser, so the stabiliser receives the object before subclass
     * fields are set.
     */
    init {
        networkEventStabiliser.networkConnectedTrigger = this
    }
}
