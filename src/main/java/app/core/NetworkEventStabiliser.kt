package app.core

import android.os.Handler
import android.os.SystemClock
import app.trigger.CommandBase

/**
 * Network callbacks come in bursts while a connection settles: each posted event restarts its own
 * delay, and only when the delay passes quietly is the matching trigger told that its state
 * changed.
 */
class NetworkEventStabiliser(
    private val handler: Handler,
    private val stabilisationDelayMs: Long
) {
    var networkConnectedTrigger: CommandBase? = null
    var wifiOnOffTrigger: CommandBase? = null
    var wifiConnectedTrigger: CommandBase? = null
    var cellularTrigger: CommandBase? = null

    /**
     * Dropping the messages tokened by this kind means only the last event of a burst fires. With
     * a 2000 ms delay, events at 0 and 1500 ms notify once, at 3500 ms.
     */
    fun postEvent(kind: NetworkEventKind) {
        handler.removeCallbacksAndMessages(kind)
        handler.postAtTime(
            { triggerFor(kind)?.onTriggerStateChanged() },
            kind,
            SystemClock.uptimeMillis() + stabilisationDelayMs
        )
    }

    /**
     * The trigger is read when the delay ends, not when the event is posted. A kind with no
     * trigger set is dropped.
     */
    private fun triggerFor(kind: NetworkEventKind): CommandBase? = when (kind) {
        NetworkEventKind.CELLULAR_CONNECTED_STATE_UPDATED -> cellularTrigger
        NetworkEventKind.WIFI_CONNECTED_STATE_UPDATED -> wifiConnectedTrigger
        NetworkEventKind.WIFI_ON_OFF_STATE_UPDATED -> wifiOnOffTrigger
        NetworkEventKind.NETWORK_CONNECTED_STATE_UPDATED -> networkConnectedTrigger
    }
}
