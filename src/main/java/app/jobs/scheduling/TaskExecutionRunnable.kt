/*
 * Runs one task on the calling thread, preparing a Looper when asked and sleeping until the task's
 * scheduled time unless skipDelay is set. Only a task not yet STARTED goes further: it is marked
 * started, recorded with its scheduler, and given a new collector holding a snapshot of byte
 * counters. A per-task config is then resolved by name and each command runs in list order.
 * Afterwards the scheduler is told the run finished.
 */
package app.jobs.scheduling

import android.os.Looper
import app.config.Task
import app.config.TaskState
import datausage2.TaskNetworkStatsCollector as TaskContext
import app.config.SdkConfig as ConfigHolder
import app.result.TaskCallback
import app.result.TaskRecord
import datetime.DateTimeRepository
import sensor.ScheduledTaskRepository

class TaskExecutionRunnable(
    val task: Task,
    val skipDelay: Boolean,
    val dateTimeRepository: DateTimeRepository,
    val prepareLooper: Boolean,
) : Runnable {
    override fun run() {
        // Looper.prepare throws on a thread that already has a looper, so it runs only when asked
        // and none exists.
        val preparedHere = prepareLooper && Looper.myLooper() == null
        if (preparedHere) {
            Looper.prepare()
        }
        task.verify()
        val data = task.data
        data.toString()
        // A task scheduled at 5000 ms with the clock at 3000 ms gives a 2000 ms sleep; a time
        // already passed gives a negative delay and no sleep.
        val delay = when {
            skipDelay -> 0L
            else -> data.scheduleTimeMillis - System.currentTimeMillis()
        }
        task.verify()
        if (delay > 0) {
            Thread.sleep(delay)
        }
        // A task already STARTED is only verified, and its commands are not run again.
        if (task.state !== TaskState.STARTED) {
            task.state = TaskState.STARTED
            val scheduler = task.scheduler
            if (scheduler != null) {
                task.verify()
                val repository = scheduler.taskStore
                repository.addRunningTask(task)
                // Manual runs reset the result store to an empty message and code 0 and add a
                // callback; the cast throws if the store is another type. Other runs replace the
                // stored task.
                if (data.isManualExecution) {
                    task.toString()
                    val store = scheduler.resultStore
                    if (store != null) {
                        val record = store as TaskRecord
                        record.resultMessage = ""
                        record.resultCode = 0L
                        val t = task
                        val obj = TaskCallback(t, 0)
                        record.add(obj)
                    }
                } else {
                    repository.replaceTask(task)
                }
            }
            // A null supplier value counts as false.
            val newFlag = task.flagSupplier.value() ?: false
            val factory = task.factory
            val name = task.name
            val cellInfo = factory.cellInfoMonitor
            val timeout = task.enabled
            val reader = factory.dataUsageReader
            val dt = factory.dateTimeRepository
            val nsr = factory.networkStateRepository
            val uid = factory.uid
            // The usage is read as the run starts and as it ends, with no polls between.
            val context = TaskContext(
                cellInfo,
                reader,
                dt,
                nsr,
                name,
                newFlag,
                0,
                timeout,
            )
            task.context = context
            // Receive, transmit and total byte counts for the uid form the baseline of this run.
            context.lastForegroundUsage = reader.getUidRxBytes(uid)
            context.lastBackgroundUsage = reader.getUidTxBytes(uid)
            context.lastUsageReading = reader.getUidBytes(uid)
            context.lastCollectionTime = System.currentTimeMillis()
            val commands = task.commands
            for (op in commands) {
                op.task = task
            }
            val nameStr = task.name
            // For example, "manual-task-sync" becomes "sync" for the lookup.
            val newName = nameStr.replace("manual-task-", "")
            // Use the task's own measurement config if one is defined, else the default one
            val jobConfig = task.networkDetector
            val config = jobConfig.s
            val configHolder = config as ConfigHolder
            val taskConfigs = configHolder.taskSchedulerConfig.taskItemConfigs
            val match = taskConfigs.firstOrNull { it.name == newName }
            val measurementConfig = match?.measurementConfig
            val dc = configHolder.defaultJobConfig
            val jobConfig2 = measurementConfig ?: dc
            // copy returns a new holder with only the default job config swapped, so the shared
            // holder is left unchanged.
            val configHolder2 = configHolder.copy(defaultJobConfig = jobConfig2)
            if (commands.isEmpty()) {
                task.fail("", "No job found for this task: " + nameStr)
            } else {
                for (item in commands) {
                    item.config = configHolder2
                    task.verify()
                    task.state.toString()
                    val cmd = item.jobType()
                    // sendResults runs before the state check, so it happens even after an earlier
                    // command failed.
                    if (cmd == "SEND_RESULTS") {
                        val send = task
                        send.sendResults()
                    }
                    val state = task.state
                    // State is read again for each command, so once one leaves the task in ERROR
                    // or STOPPED, later commands are not executed.
                    if (state !== TaskState.ERROR && state !== TaskState.STOPPED) {
                        task.verify()
                        val flag2 = data.isManualExecution
                        val tag = task.tag
                        item.execute(task.id, task.name, tag, flag2)
                    }
                }
            }
            // Called even when there were no commands or a command ended in error.
            task.scheduler?.finishRun(task)
        } else {
            task.verify()
        }
        // The looper is quit only when this run prepared it, so its message queue stops and the
        // thread can end.
        if (preparedHere) {
            val looper = Looper.myLooper()
            looper?.quit()
        }
    }
}
