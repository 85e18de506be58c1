package app.speedtest

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.ViewGroup
import app.database.SpeedTestDao
import app.performance.AppPerformance
import app.performance.MetricType
import app.performance.PerformanceConfig
import meteor.test.and.grade.internet.connection.speed.Application
import org.json.JSONObject
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import servers.SpeedTestServer
import service.TaskSdkService
import java.time.Duration

/**
 * Start on the speed test page runs the SDK's "manual" task against the local speed test server:
 * its phases reach the page, which shows the measured values and stores the finished test.
 */
@RunWith(RobolectricTestRunner::class)
class SpeedTestRunTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = SpeedTestServer(8000).useAsSpeedTestServer()
    private lateinit var service: TaskSdkService

    @After fun stopDi() {
        stopKoin()
        server.close()
        System.clearProperty("speedtest.server.url")
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    private fun speedTestPage(): SpeedtestFragment {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        // The device's last known place.
        shadowOf(app.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.5; longitude = 13.4; time = System.currentTimeMillis() })
        service = Robolectric.buildService(TaskSdkService::class.java).create().get()
        // Robolectric connects a client that binds to a preset binder without asking the service;
        // deliverBinds() hands each bind intent to the service as the system would.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, TaskSdkService::class.java), service.onBind(Intent(app, TaskSdkService::class.java))
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.fragments.filterIsInstance<SpeedtestFragment>().single()
        waitFor { fragment.performanceCalculator != null }
        return fragment
    }

    private fun deliverBinds() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.component?.className == TaskSdkService::class.java.name) service.onBind(intent)
        }
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun mapTab(fragment: SpeedtestFragment) =
        ((fragment.activity as MainActivity).tabLayout!!.getChildAt(0) as ViewGroup).getChildAt(1)

    /** Presses the button, lets the page post its start (800 ms later) and runs the test until a row is stored. */
    private fun runTest(fragment: SpeedtestFragment, button: android.view.View): SpeedTestResult? {
        val dao = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)
        val before = dao.countSpeedTests()
        button.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        // The other tabs are locked while the test runs.
        assertFalse(mapTab(fragment).isClickable)
        deliverBinds()
        waitFor { dao.countSpeedTests() > before && fragment.testStartTime == dao.getLatestSpeedTest()?.id }
        return if (dao.countSpeedTests() > before) dao.getLatestSpeedTest() else null
    }

    @Test
    fun startRunsATestAgainstTheServerShowsItsValuesAndStoresIt() {
        val fragment = speedTestPage()
        val stored = runTest(fragment, fragment.startButton!!)!!
        // 8000 kbit/s both ways, measured over timed transfers.
        assertTrue("download ${stored.downloadSpeed}", stored.downloadSpeed in 6000..8800)
        assertTrue("upload ${stored.uploadSpeed}", stored.uploadSpeed in 6000..8800)
        assertTrue(stored.latency >= 0)
        // The test's place is the page's, as its last result holds it.
        assertEquals(listOf(52.5, 13.4), listOf(stored.latitude, stored.longitude))
        // The page shows the stored values (in Mbit/s) and the download's rating.
        assertEquals(stored.downloadSpeed / 1000f, fragment.downloadCircle!!.currentValue, 0.01f)
        assertEquals(stored.uploadSpeed / 1000f, fragment.uploadCircle!!.currentValue, 0.01f)
        val rating = fragment.performanceCalculator!!.rateSpeed(stored.downloadSpeed, MetricType.DOWNLOAD)
        val expected = CircularTextView(fragment.requireContext(), null).apply { setPerformance(rating) }.text
        assertEquals(expected.toString(), fragment.downloadLabel!!.text.toString())
        assertTrue(mapTab(fragment).isClickable)
    }

    @Test
    fun sharingAFinishedTestStoresTheChosenAppsRatingsWithItsRowAndSharesTheCard() {
        // The user chose one app (the app chooser stores it so).
        val statement = SpeedTestDatabase.getInstance(app).appChoiceDao().insertStatement
        statement.acquire().apply { bindString(1, "Web browsing"); bindLong(2, 0); executeInsert(); statement.release(this) }
        val fragment = speedTestPage()
        val stored = runTest(fragment, fragment.startButton!!)!!
        fragment.fab!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val row = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java).getSpeedTestById(stored.id)
        val app0 = JSONObject(row.appPerformance).getJSONArray("apps").getJSONObject(0)
        assertEquals("Web browsing", app0.getString("name"))
        val web = PerformanceConfig::class.java.cast(Application.dataService).apps.filterIsInstance<AppPerformance>().first { it.name == "Web browsing" }
        assertEquals(AppPerformance.classify(web.requirements, row).toString(), app0.get("performance").toString())
        // The card's picture goes to the system's share chooser.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("image/png", (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.type)
    }

    @Test
    fun twoServerSpeedsGiveTwoResults() {
        val fragment = speedTestPage()
        server.setRateKbps(2000)
        val slow = runTest(fragment, fragment.startButton!!)!!
        server.setRateKbps(16000)
        // "Test again" starts the second run.
        val fast = runTest(fragment, fragment.retryButton!!)!!
        assertTrue("${slow.downloadSpeed} vs ${fast.downloadSpeed}", fast.downloadSpeed > 4 * slow.downloadSpeed)
        assertTrue("${slow.uploadSpeed} vs ${fast.uploadSpeed}", fast.uploadSpeed > 4 * slow.uploadSpeed)
        // Each stored test has its time and the bytes it moved; History counts both tests and their data.
        assertTrue(listOf(slow, fast).all { it.time > 0 && it.downloadSize > 0 && it.uploadSize > 0 })
        val activity = fragment.activity as MainActivity
        activity.tabLayout!!.getTabAt(3)!!.select()
        waitFor { activity.historyFragment?.adapter?.itemCount == 2 }
        val megabytes = (slow.downloadSize + slow.uploadSize + fast.downloadSize + fast.uploadSize) / 1_000_000
        assertEquals("2 Results | $megabytes MB of data used", activity.historyFragment!!.summaryText!!.text.toString())
        // A tap on the newest opens its details with its map.
        val list = activity.historyFragment!!.resultsList!!
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val details = Robolectric.buildActivity(TestDetailsActivity::class.java, shadowOf(activity).nextStartedActivityForResult.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(fast.id, details.speedTestResult.id)
        assertEquals(android.view.View.VISIBLE, details.mapContainer.visibility)
    }

    @Test
    fun startWithoutConnectivityTellsOfTheFailedTest() {
        val fragment = speedTestPage()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(connectivity).setActiveNetworkInfo(null)
        fragment.startButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        deliverBinds()
        waitFor { ShadowToast.showedToast(app.getString(R.string.txt_download_error)) }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_download_error)))
        // "Test again" checks the connection first and tells of its absence, starting nothing.
        fragment.retryButton!!.performClick()
        assertEquals(app.getString(R.string.txt_internet_disconnected), ShadowToast.getTextOfLatestToast())
        assertEquals(android.view.View.VISIBLE, fragment.progressSpinner!!.visibility)
    }

    @Test
    fun aTestWithNoServerEndsAndTheNextStartMeasures() {
        val fragment = speedTestPage()
        System.clearProperty("speedtest.server.url")
        fragment.startButton!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        deliverBinds()
        val dao = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)
        waitFor { fragment.testStartTime == dao.getLatestSpeedTest()?.id }
        assertTrue(ShadowToast.showedToast(app.getString(R.string.txt_download_error)))
        // The failed test has ended: the tabs respond, and Test again runs a new test that measures.
        assertTrue(mapTab(fragment).isClickable)
        server.useAsSpeedTestServer()
        assertTrue(runTest(fragment, fragment.retryButton!!)!!.downloadSpeed > 0)
    }
}
