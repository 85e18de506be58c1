package app.core

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import app.evrovia.TaskItemConfig
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/** What the SDK's tests share: its threads, a config that adds a task, and the device's connectivity. */
object SdkTestSupport {
    private val sdk get() = SdkServiceLocator.instance

    /**
     * Runs [read] on the SDK's command thread once the commands and task runs queued before it are
     * done, waiting up to [timeoutSeconds] for each.
     */
    fun <T> onCommandThread(timeoutSeconds: Long = 10, read: () -> T): T {
        // A marker is queued on each executor, and everything queued before it has run once it
        // counts down. Commands are drained first because a command may queue a task run.
        for (executor in listOf(sdk.commandExecutor(), sdk.taskExecutor())) {
            val idle = CountDownLatch(1)
            executor.execute { idle.countDown() }
            // A busy executor fails the test after the timeout instead of hanging it.
            assertTrue(idle.await(timeoutSeconds, TimeUnit.SECONDS))
        }
        // The value is written on the command thread; the latch's countDown and await order that
        // write before the read below.
        var value: Any? = null
        val done = CountDownLatch(1)
        sdk.commandExecutor().execute { value = read(); done.countDown() }
        assertTrue(done.await(timeoutSeconds, TimeUnit.SECONDS))
        // The cast holds because only read's result is stored.
        @Suppress("UNCHECKED_CAST") return value as T
    }

    /** A config arrives that adds [item] to the tasks in force (on the SDK's command thread). */
    fun receiveConfigWith(item: TaskItemConfig, timeoutSeconds: Long = 10) = onCommandThread(timeoutSeconds) {
        val config = sdk.configRepository().loadConfig()
        val items = config.taskSchedulerConfig.taskItemConfigs + item
        // The item is appended even if a task with its name is already in force.
        sdk.configRepository().currentConfig = config.copy(taskSchedulerConfig = config.taskSchedulerConfig.copy(taskItemConfigs = items))
        // The observer gets the config as loaded again, so it sees the replaced current config.
        sdk.configObserver().onConfigChanged(sdk.configRepository().loadConfig())
    }

    /**
     * The device connects to a network of [type] (after losing its network, with [leaveFirst]): the
     * connectivity service reports each change and calls its callbacks.
     */
    fun connect(type: Int, leaveFirst: Boolean = false) {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadow = shadowOf(connectivity)
        // With leaveFirst the device disconnects and then connects, so listeners see a change even
        // when already connected.
        val states = if (leaveFirst) listOf(NetworkInfo.State.DISCONNECTED, NetworkInfo.State.CONNECTED) else listOf(NetworkInfo.State.CONNECTED)
        for (state in states) {
            val detailed = if (state == NetworkInfo.State.CONNECTED) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
            shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, type, 0, true, state))
            val network = connectivity.activeNetwork!!
            shadow.networkCallbacks.forEach { if (state == NetworkInfo.State.CONNECTED) it.onAvailable(network) else it.onLost(network) }
            // Three seconds of main-looper time let each state's posted and delayed work run
            // before the next state.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        }
    }
}
