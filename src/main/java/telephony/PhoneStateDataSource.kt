package telephony

import app.config.TaskScheduleDecider
import app.datasource.DataSource
import java.util.concurrent.Executor

/**
 * Follows the call state of each subscription while the SDK collects: start() makes the
 * per-subscription phone-state monitors (TaskScheduleDecider's monitor role), stop() ends them.
 * Listeners attached to it are told nothing once detached.
 */
class PhoneStateDataSource(
    executor: Executor,
    private val createMonitors: () -> TaskScheduleDecider
) : DataSource(executor) {

    val listeners = ArrayList<Any>()

    @Volatile
    private var monitors: TaskScheduleDecider? = null

    override fun start() {
        // A second start() keeps the existing monitors and does not build new ones.
        if (monitors == null) monitors = createMonitors()
    }

    override fun stop(clearData: Boolean) {
        val current = monitors ?: return
        // The field is cleared before the monitors are stopped, so a later start() builds a fresh
        // set.
        monitors = null
        @Suppress("UNCHECKED_CAST")
        val byId = current.lock as LinkedHashMap<Int, PhoneStateMonitor>
        synchronized(byId) {
            byId.values.forEach { it.stop() }
            byId.clear()
        }
    }

    fun detach(listener: Any) {
        // Removing a listener that is not attached does nothing.
        synchronized(listeners) { listeners.remove(listener) }
    }
}
