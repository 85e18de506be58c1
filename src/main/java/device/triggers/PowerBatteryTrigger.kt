/*
 * Trigger for power connection (kind 1) or battery level (any other kind), with isCharging reading
 * the charging state on demand.
 */
package device.triggers

import app.trigger.CommandBase
import app.trigger.type.TriggerEvent
import app.trigger.type.TriggerReason
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

public class PowerBatteryTrigger(private val context: Context, private val kind: Int) : CommandBase(0) {

    override val trigger: TriggerReason
    override val triggers: List<TriggerEvent>

    init {
        when (kind) {
            1 -> {
                trigger = TriggerReason.POWER_STATE_TRIGGER
                triggers = listOf(TriggerEvent.POWER_CONNECTED, TriggerEvent.POWER_DISCONNECTED)
            }
            else -> {
                trigger = TriggerReason.BATTERY_STATE_TRIGGER
                triggers = listOf(TriggerEvent.BATTERY_LOW, TriggerEvent.BATTERY_OK)
            }
        }
    }

    public val isCharging: Boolean
        get() {
            val filter = IntentFilter("android.intent.action.BATTERY_CHANGED")
            // A null receiver registers nothing and returns the current sticky battery broadcast,
            // so each read is a fresh snapshot.
            val intent: Intent? = context.registerReceiver(null, filter)
            // A missing intent or extra gives -1, which matches neither accepted status, so
            // isCharging is false.
            val status = intent?.getIntExtra("status", -1) ?: -1
            return status == 2 || status == 5
        }
}
