/*
 * One trigger class for three sources, picked by secondary constructor: cell info, Wi-Fi on/off
 * and app standby bucket. Each constructor fixes kind, source, trigger reason and event list; the
 * cell version also adds a CellsInfoListener to the monitor's registry, the Wi-Fi version sets
 * itself as the stabiliser's wifiOnOffTrigger, and the bucket version registers nothing.
 */
package device.triggers

import app.core.NetworkEventStabiliser
import app.core.SystemStatus
import telephony.CellInfoMonitor
import app.trigger.CommandBase
import app.trigger.type.TriggerEvent
import app.trigger.type.TriggerReason

public class MultiKindTrigger private constructor (
    private val kind: Int,
    private val source: Any,
    override val trigger: TriggerReason,
    override val triggers: List<TriggerEvent>
) : CommandBase(0){

    constructor(
        cellInfoMonitor: CellInfoMonitor
    ) : this(
        kind = 0,
        source = cellInfoMonitor,
        trigger = TriggerReason.CELL_TRIGGER,
        triggers = listOf(TriggerEvent.GSM_CELL, TriggerEvent.LTE_CELL, TriggerEvent.NR_CELL, TriggerEvent.CDMA_CELL, TriggerEvent.WCDMA_CELL)
    ) {

        // Register for cell info updates unless already registered
        val listener = CellsInfoListener(this)
        val registry = cellInfoMonitor.cellInfoRegistry

        // With no registry on the monitor, no listener is added.
        if (registry != null) {
            synchronized(registry.listeners) {
                // Locking the listeners list makes the contains check and the add one step; a new
                // listener is made on each call, so a duplicate is caught only through its equals.
                if (!registry.listeners.contains(listener)) {
                    listener.toString()
                    registry.listeners.add(listener)
                }
            }
        }
    }

    constructor(
        networkStateRepository: NetworkStateRepository,
        networkEventStabiliser: NetworkEventStabiliser
    ) : this(
        kind = 1,
        source = networkStateRepository,
        trigger = TriggerReason.WIFI_ON_OFF_TRIGGER,
        triggers = listOf(TriggerEvent.WIFI_ON, TriggerEvent.WIFI_OFF)
    ) {
        networkEventStabiliser.wifiOnOffTrigger = this
    }

    constructor(systemStatus: SystemStatus) : this(
        kind = 2,
        source = systemStatus,
        trigger = TriggerReason.APP_BUCKET_TRIGGER,
        triggers = listOf(TriggerEvent.APP_BUCKET_ACTIVE, TriggerEvent.APP_BUCKET_FREQUENT, TriggerEvent.APP_BUCKET_RARE, TriggerEvent.APP_BUCKET_RESTRICTED, TriggerEvent.APP_BUCKET_WORKING_SET)
    )
}
