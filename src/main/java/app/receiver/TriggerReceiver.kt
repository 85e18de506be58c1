package app.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.trigger.CommandBase

/** Tells a trigger data source that the system broadcast it follows has come. */
class TriggerReceiver(private val dataSource: CommandBase) : BroadcastReceiver() {
    /**
     * The intent is ignored. Every broadcast counts as one state change.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        dataSource.onTriggerStateChanged()
    }
}
