package service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import app.core.SdkServiceLocator
import app.session.SdkTestClient
import engine.SpeedTestRun
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The SDK's task service as its clients bind it: the speed test screen binds it for the test's
 * updates (the binder takes the client's listener), and binds it with a task's TASK_NAME to run
 * that task now (the "manual" speed test). The task's jobs run on the SDK's command thread and
 * report each phase to the bound listeners.
 */
class TaskSdkService : Service() {
    private val binder = TestClientBinder()

    override fun onBind(intent: Intent): IBinder {
        val locator = SdkServiceLocator.instance
        locator.initialise(applicationContext)
        // Without TASK_NAME, or with a name no task has, the bind only hands out the binder.
        val taskName = intent.getStringExtra("TASK_NAME")
        if (taskName != null) {
            val item = locator.configRepository().loadConfig().taskSchedulerConfig.taskItemConfigs
                .firstOrNull { it.name == taskName }
            if (item != null) {
                val jobs = locator.taskFactory().createTask(item).commands.map { it.value() }
                // The run reads the live listener list, so clients that add a listener after
                // binding still get later updates.
                locator.commandExecutor().execute { SpeedTestRun(applicationContext, binder.listeners).run(jobs) }
            }
        }
        return binder
    }

    /** What a bound client holds: it adds its listener for the test updates. */
    class TestClientBinder : Binder() {
        /**
         * Copy-on-write lets the test thread go through the listeners while clients add theirs.
         */
        val listeners = CopyOnWriteArrayList<SdkTestClient.TaskCallback>()
    }
}
