/*
 * Robolectric tests for the Map & stats tab of MainActivity, over a real SpeedTestDatabase reached
 * through Koin. Each test stores SpeedTestResult rows through the DAO, opens the tab with show,
 * and then polls with waitFor. waitFor idles the main looper until the fragment's markers and
 * header text reflect reads done on other threads. stopDi stops Koin and closes and clears the
 * database singleton after each test, so the next test builds a fresh one. The map view is
 * replaced by PlainMapViewShadow.
 */
package app.map

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView

import app.database.SpeedTestDao
import app.speedtest.ServerConfigRepository
import kotlinx.coroutines.runBlocking
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase
import model.SpeedTestResult
import org.junit.After
import com.google.android.material.tabs.TabLayout
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import prefs.PreferencesManager

/** The Map & stats tab over stored results: markers per filter, header stats, reload. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlainMapViewShadow::class])
class MapStatsFragmentTest {
    @After fun stopDi() {
        stopKoin()
        SpeedTestDatabase.INSTANCE?.close()
        SpeedTestDatabase.INSTANCE = null
    }

    private val dao get() = KoinJavaComponent.get<SpeedTestDao>(SpeedTestDao::class.java)

    /**
     * Every row gets longitude 13.4, latency 20 and upload 1000, so rows differ only in latitude,
     * download speed and connection type. The tests below show type 0 counted as cell and the
     * default 1 as wifi. The returned id is the key the markers map uses.
     */
    private fun store(lat: Double, download: Long, connectionType: Int = 1) = dao.cacheStatement.insertAndReturnId(
        SpeedTestResult().apply {
            time = System.currentTimeMillis(); latitude = lat; longitude = 13.4; this.connectionType = connectionType
            latency = 20; downloadSpeed = download; uploadSpeed = 1000
        })

    /** Runs the main looper until [done] holds; database reads finish on other threads. */
    private fun waitFor(done: () -> Boolean) {
        // waitFor gives up after 5 s even if done never holds. A test whose condition is not met
        // therefore fails on the assertion that follows instead of hanging.
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done() || System.currentTimeMillis() > end) return
            Thread.sleep(10)
        }
    }

    /** Opens the main screen and taps its Map & stats tab. */
    private fun show(controller: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java)): MapStatsFragment {
        // setup drives the activity through create, start and resume. single() fails unless
        // exactly one MapStatsFragment is attached.
        val activity = controller.setup().get()
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<MapStatsFragment>().single()
    }

    private fun MapStatsFragment.click(id: Int) = requireView().findViewById<View>(id).performClick()

    private fun MapStatsFragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun eachFilterIsStoredAndShowsItsMarkersWhileTheHeaderCountsAllTests() {
        // Download speeds of 2000, 30000 and 90000 make fast the only marker for best and slow the
        // only one for worst. With one of the three rows on type 0, the header shows 33% cell and
        // 67% wifi, which are 1/3 and 2/3 rounded.
        val slow = store(52.5, 2000, connectionType = 0)
        val fast = store(48.1, 90000)
        val middle = store(50.0, 30000)
        val fragment = show()
        val markers = fragment.mapPresenter.markers
        waitFor { markers.size == 3 && fragment.text(R.id.tests_value) == "3" }
        assertEquals(setOf(slow, fast, middle), markers.keys)
        assertEquals("33%", fragment.text(R.id.percent_cell))
        assertEquals("67%", fragment.text(R.id.percent_wifi))

        fragment.click(R.id.filter_search_best)
        waitFor { markers.keys == setOf(fast) }
        assertEquals(setOf(fast), markers.keys)
        // The filter choice is saved under pref_map_filter, 1 for best and 2 for worst. The
        // header's test count stays 3 whatever the filter.
        assertEquals(1, PreferencesManager.getSharedPreferences().getInt("pref_map_filter", -1))

        fragment.click(R.id.filter_search_worst)
        waitFor { markers.keys == setOf(slow) }
        assertEquals(setOf(slow), markers.keys)
        assertEquals(2, PreferencesManager.getSharedPreferences().getInt("pref_map_filter", -1))
        assertEquals("3", fragment.text(R.id.tests_value))
        // The tab opened again shows the stored filter's markers.
        val reopened = show().mapPresenter.markers
        waitFor { reopened.keys == setOf(slow) }
        assertEquals(setOf(slow), reopened.keys)

        fragment.click(R.id.filter_search_all)
        // Selecting all on the first fragment brings back all three markers.
        waitFor { markers.size == 3 }
        assertEquals(setOf(slow, fast, middle), markers.keys)
    }

    @Test
    fun theBestFilterFindsNoTestBeforeAnyIsStored() {
        val repository = KoinJavaComponent.get<ServerConfigRepository>(ServerConfigRepository::class.java)
        // With no stored row, getBestResult returns null; runBlocking waits for the suspend call
        // on the test thread.
        assertNull(runBlocking { repository.getBestResult() })
    }

    @Test
    fun reloadShowsResultsStoredSinceTheTabOpened() {
        val first = store(52.5, 5000)
        val fragment = show()
        val markers = fragment.mapPresenter.markers
        waitFor { markers.size == 1 && fragment.text(R.id.tests_value) == "1" }
        // This row is stored after the first load, so it appears only after the reload button is
        // clicked. Its type 0 makes it the one cell test of two, which gives 50%.
        val second = store(48.1, 7000, connectionType = 0)
        fragment.click(R.id.fab_reload)
        waitFor { markers.size == 2 && fragment.text(R.id.tests_value) == "2" }
        assertEquals(setOf(first, second), markers.keys)
        assertEquals("2", fragment.text(R.id.tests_value))
        assertEquals("50%", fragment.text(R.id.percent_cell))
    }

    @Test
    fun deniedLocationLeadsToTheAppSettingsAndAGrantThereHidesThePermissionCard() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val fragment = show(controller)
        val activity = controller.get()
        // Opening the tab requests coarse and fine location; the wait ends once the activity's
        // shadow has recorded that request.
        waitFor { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        val location = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(location.toList(), request.requestedPermissions.toList())
        val card = fragment.requireView().findViewById<View>(R.id.permission_card)
        assertEquals(View.VISIBLE, card.visibility)

        val denied = PackageManager.PERMISSION_DENIED
        // The denial is fed straight into onRequestPermissionsResult with the recorded request
        // code. The card stays visible and a snackbar with the denied text appears.
        activity.onRequestPermissionsResult(request.requestCode, location, intArrayOf(denied, denied))
        val snackbarText = { activity.window.decorView.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text) }
        waitFor { snackbarText() != null }
        assertEquals(View.VISIBLE, card.visibility)
        val snackbar = snackbarText()!!
        assertEquals(activity.getString(R.string.map_stats_location_denied), snackbar.text.toString())

        fragment.click(R.id.permission_card_button)
        // The card's button starts the app details settings screen, addressed by a package: URI
        // for this app.
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + activity.packageName, settings.data.toString())

        // Permissions are granted through the application shadow, and a pause and resume cycle
        // must then lead the fragment to hide the card.
        shadowOf(activity.application).grantPermissions(*location)
        controller.pause().resume()
        waitFor { card.visibility == View.GONE }
        assertEquals(View.GONE, card.visibility)
    }
}
