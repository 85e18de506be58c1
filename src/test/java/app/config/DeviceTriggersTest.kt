/*
 * Robolectric tests that each opt in to consent and add a config task copied from the default core
 * task but started only by one trigger name. Each then produces that device event and expects the
 * task's execution count to go from 0 to 1. configureTaskOn sets up the task and checks it has not
 * run yet, and startsOnBroadcast adds sending an intent and advancing the main looper. After each
 * test, stopDi clears the config and stops Koin, so the next test builds its dependencies anew.
 */
package app.config

import app.core.SdkTestSupport.connect
import app.core.SdkTestSupport.onCommandThread
import app.core.SdkTestSupport.receiveConfigWith
import android.Manifest
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.telephony.TelephonyManager
import app.command.SetAppVisibilityCommand
import app.consent.ConsentManager
import app.core.SdkServiceLocator
import app.evrovia.DefaultTasks
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.CellInfoLteBuilder

/**
 * With consent, each device trigger kind (boot, shutdown, network, Wi-Fi on/off, cell info, standby bucket)
 * reaches the scheduler, which starts a task configured with that trigger.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceTriggersTest {
    @After fun stopDi() {
        sdk.configRepository().currentConfig = null
        stopKoin()
    }

    private val sdk get() = SdkServiceLocator.instance
    private val app get() = RuntimeEnvironment.getApplication()
    /** With consent, a config arrives that adds a copy of the core task started by [trigger] alone. */
    private fun configureTaskOn(trigger: String) {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        // Copying keeps the core task's other settings; only the name and executionTriggers
        // change, so runs() can find the task by its new name.
        receiveConfigWith(DefaultTasks.tasks.first { it.name == "core" }.copy(name = "on_trigger", executionTriggers = listOf(trigger)))
        // Idling the main looper lets work queued by consent and the config finish before the
        // starting count of 0 is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, runs())
    }

    /** How many runs of the task have ended. */
    private fun runs(): Int = onCommandThread { sdk.taskRepository().getAllTasks() }.single { it.name == "on_trigger" }.schedule.executionCount

    private fun startsOnBroadcast(trigger: String, action: String) {
        configureTaskOn(trigger)
        app.sendBroadcast(Intent(action))
        // The assertion relies on the broadcast's handling and the task run finishing within these
        // three seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(1, runs())
    }

    @Test
    fun theDeviceBootStartsATaskThatWaitsForIt() = startsOnBroadcast("DEVICE_BOOT", Intent.ACTION_BOOT_COMPLETED)

    @Test
    fun theDeviceShutdownStartsATaskThatWaitsForIt() = startsOnBroadcast("DEVICE_SHUTDOWN", Intent.ACTION_SHUTDOWN)

    @Test
    fun aMobileConnectionStartsATaskThatWaitsForANetwork() {
        configureTaskOn("NETWORK_CONNECTED")
        connect(ConnectivityManager.TYPE_MOBILE)
        assertEquals(1, runs())
    }

    @Test
    fun turningWifiOffStartsATaskThatWaitsForIt() {
        // Wi-Fi is switched off before the broadcast, so the state change it announces is the
        // WIFI_OFF case.
        @Suppress("DEPRECATION")
        (app.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled = false
        startsOnBroadcast("WIFI_OFF", WifiManager.WIFI_STATE_CHANGED_ACTION)
    }

    @Test
    fun anLteCellStartsATaskThatWaitsForIt() {
        // PhoneStateMonitor follows cell info only with READ_PHONE_STATE (checked on API 31 and
        // up) and fine location, so both are granted before the task is configured.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
        configureTaskOn("LTE_CELL")
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // A registered LTE cell is what the LTE_CELL trigger waits for.
        shadowOf(telephony).setAllCellInfo(listOf(CellInfoLteBuilder.newBuilder().setRegistered(true).build()))
        assertEquals(1, runs())
    }

    @Test
    fun theRareStandbyBucketStartsATaskThatWaitsForIt() {
        configureTaskOn("APP_BUCKET_RARE")
        val usageStats = app.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        // The bucket is set before the visibility change, so the standby bucket reads RARE when
        // the app is hidden.
        shadowOf(usageStats).setCurrentAppStandbyBucket(UsageStatsManager.STANDBY_BUCKET_RARE)
        // The app is hidden: the system moves it between standby buckets.
        onCommandThread { SetAppVisibilityCommand(sdk, false).run() }
        assertEquals(1, runs())
    }
}
