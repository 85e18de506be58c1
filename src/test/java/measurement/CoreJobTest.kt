/*
 * Opts in to consent, fakes device state through Robolectric shadows and a sticky battery
 * broadcast, and simulates Wi-Fi connections with the SDK test helper connect. onCommandThread
 * runs a block on the SDK's command thread and returns its value; an empty block is run after each
 * connection before any results are read. The first test reads the uploads received by a local
 * ResultsUploadServer. The second points the results URL at a closed server and reads the task's
 * state and stored results instead. After each test, the SDK's current config is cleared and Koin
 * is stopped.
 */
package measurement

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.BatteryManager
import android.telephony.TelephonyManager
import app.config.TaskState
import app.consent.ConsentManager
import app.core.SdkServiceLocator
import app.core.SdkTestSupport.connect
import app.core.SdkTestSupport.onCommandThread
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import servers.ResultsUploadServer

/**
 * From the app's start with consent, a Wi-Fi connection runs the default core task: its CORE job
 * measures the device's state and SEND_RESULTS posts the measurement to the results endpoint; with
 * that endpoint down the run still ends and the measurement stays stored.
 */
@RunWith(RobolectricTestRunner::class)
class CoreJobTest {
    /**
     * Clears the SDK's current config before Koin stops, so the next test starts with no config.
     */
    @After fun stopDi() {
        SdkServiceLocator.instance.configRepository().currentConfig = null
        stopKoin()
    }

    @Test
    fun aWifiConnectionMeasuresTheDeviceStateAndSendsIt() {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        // Asserts that the opt-in is visible on the command thread before any connection is made.
        assertTrue(onCommandThread { SdkServiceLocator.instance.privacyRepository().isConsentGiven() })
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Sets the SSID, data network type and battery level. The level is sent as a sticky
        // ACTION_BATTERY_CHANGED broadcast, so a later registration still receives the latest
        // value.
        fun deviceState(ssid: String, networkType: Int, batteryLevel: Int) {
            val wifiInfo = ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID(ssid) }
            shadowOf(app.getSystemService(Context.WIFI_SERVICE) as WifiManager).setConnectionInfo(wifiInfo)
            shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setDataNetworkType(networkType)
            app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, batteryLevel))
        }
        val sent = ResultsUploadServer().useAsResultsEndpoint().use { endpoint ->
            deviceState("home", TelephonyManager.NETWORK_TYPE_LTE, 80)
            connect(ConnectivityManager.TYPE_WIFI)
            onCommandThread { }
            // The run has ended, so the next connection runs the core task again, on the changed state.
            deviceState("office", TelephonyManager.NETWORK_TYPE_NR, 35)
            // leaveFirst makes this a new Wi-Fi connection after the one above.
            connect(ConnectivityManager.TYPE_WIFI, leaveFirst = true)
            onCommandThread { }
            // Keeps the first entry of each post's job_results; the filter below then keeps only
            // the CORE rows of the core task.
            endpoint.received().map { JSONObject(it).getJSONArray("job_results").getJSONObject(0) }
        }
        val rows = sent.filter { it.getString("task_name") == "core" && it.getString("type") == "CORE" }.map { it.getJSONObject("data") }
        assertEquals(2, rows.size)
        // Compares the rows in order with the two device states, home/LTE/80 and then
        // office/NR/35. Each row must also report Wi-Fi as its connection type and IS_CONNECTED as
        // 1.
        for ((row, values) in rows.zip(listOf(listOf("home", TelephonyManager.NETWORK_TYPE_LTE, 80),
                listOf("office", TelephonyManager.NETWORK_TYPE_NR, 35)))) {
            assertEquals(listOf(ConnectivityManager.TYPE_WIFI, 1), listOf(row.getInt("NETWORK_CONNECTION_TYPE"), row.getInt("IS_CONNECTED")))
            assertEquals(values, listOf(row.getString("WF_SSID"), row.getInt("NETWORK_TYPE_INT"), row.getInt("BT_LEVEL")))
        }
    }

    @Test
    fun withTheResultsServerDownTheRunEndsAndKeepsItsResult() {
        KoinJavaComponent.get<ConsentManager>(ConsentManager::class.java).optIn()
        assertTrue(onCommandThread { SdkServiceLocator.instance.privacyRepository().isConsentGiven() })
        // The results server has stopped: its port refuses the upload.
        System.setProperty("sdk.results.url", ResultsUploadServer().use { it.url })
        try {
            connect(ConnectivityManager.TYPE_WIFI)
            val core = onCommandThread { SdkServiceLocator.instance.taskRepository().getAllTasks() }.single { it.name == "core" }
            // After the refused upload, the core task is READY again with one execution counted,
            // and its CORE result is still stored.
            assertEquals(TaskState.READY to 1, core.state to core.schedule.executionCount)
            assertEquals(listOf("CORE"), onCommandThread { SdkServiceLocator.instance.jobResultRepository().results("core") }.map { it.type })
        } finally {
            // Cleared in finally, so a failed assertion does not leave later tests pointing at the
            // closed port.
            System.clearProperty("sdk.results.url")
        }
    }
}
