package app.coveragemap

import android.Manifest
import android.location.Location
import android.os.Looper
import android.view.View

import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import com.google.android.gms.location.LocationResult
import coveragemap.presentation.NoLocationPermission
import coveragemap.presentation.PartialLocationPermission
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.LatLng
import hosts.MapRenderer
import java.io.File
import org.junit.After
import com.google.android.material.tabs.TabLayout
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.CoverageServer

/**
 * The Coverage tab against the local coverage server (stubs/servers/coverage), hosted in a plain
 * activity; the map renderer stand-in hands the screen its GoogleMap as MapView would.
 */
@RunWith(RobolectricTestRunner::class)
class CoverageMapTest {
    /**
     * The server must be the coverage API before any activity starts; stop() closes it after each
     * test.
     */
    private val server = CoverageServer(File("stubs/servers/coverage")).apply { useAsCoverageApi() }
    private val renderer = MapRenderer()
    private lateinit var fragment: CoverageMapFragment

    @After fun stop() {
        stopKoin()
        server.close()
    }

    /**
     * Server replies land on other threads, so the main looper is idled each round to deliver
     * them. The wait throws after 10 s instead of leaving the failure to a later assertion.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Opens the main screen and taps its Coverage tab. */
    private fun host(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Index 2 is the Coverage tab. Idling commits the fragment change before the lookup.
        activity.findViewById<TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the tab added no coverage fragment or several.
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<CoverageMapFragment>().single()
        return activity
    }

    /** Opens the Coverage tab with location permission granted; the map opens on its default place. */
    private fun open() {
        // Granted before the screen opens, so the fragment starts with permission rather than with
        // the no-permission card.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        host()
        MapReadyCallback(fragment, 0).onMapReady(renderer.map)
    }

    private fun networkNames() = fragment.viewModel.networks.map { it.name }

    /** What the fused location client hands the screen: a fix at [lat], [lng]. */
    private fun locationFix(lat: Double, lng: Double) {
        val location = Location("fused").apply { latitude = lat; longitude = lng }
        // Fed straight to the repository's callback, the way the fused client delivers a result.
        fragment.viewModel.locationRepository.locationCallback.onLocationResult(LocationResult.create(listOf(location)))
    }

    @Test
    fun operatorListAndTilesLoadFromTheLocalServer() {
        open()
        // the camera settles on the default place (London): the operators seen there
        waitFor("the operator list") { networkNames().size > 1 }
        assertEquals(listOf("All", "Albion Mobile", "Thames Tel"), networkNames())
        // a location fix in Manchester centres the map there and lays the coverage tiles over it
        locationFix(53.4808, -2.2426)
        waitFor("the tiles") { renderer.tiles.isNotEmpty() }
        // A tile without data would draw nothing over the map.
        assertTrue(renderer.tiles.all { it.data!!.isNotEmpty() })
        // The trailing & makes the match end the list, so a longer list of network types would not
        // match.
        assertTrue(server.requests.any { it.startsWith("/tiles/12/") && it.contains("networkTypes=2,3,4&") })
        waitFor("Manchester's operators") { networkNames() == listOf("All", "Albion Mobile") }
    }

    @Test
    fun citySearchFindsCitiesByPrefixNearestFirst() {
        open()
        // the map moved to Berlin: of the cities the prefix finds, the nearest come first
        renderer.map.animateCamera(CameraUpdateFactory.newLatLng(LatLng(52.52, 13.405)))
        // The exact double is compared, since the same value reaches the adapter's target.
        waitFor("the camera on Berlin") { fragment.searchViewAdapter.targetLocation.latitude == 52.52 }
        fragment.binding!!.locationSearchButton.performClick()
        val field = fragment.binding!!.overlayView.binding.etAutocomplete as AppCompatAutoCompleteTextView
        // The city list must be loaded before typing, or the filter has nothing to match.
        waitFor("the city list") { fragment.searchViewAdapter.cityListFilter.values.isNotEmpty() }
        val suggestions = { (0 until fragment.searchViewAdapter.count).map { fragment.searchViewAdapter.getItem(it).name } }
        field.requestFocus()
        field.setText("m")
        waitFor("the suggestions") { fragment.searchViewAdapter.count == 4 }
        assertEquals(listOf("München", "Manchester", "Madrid", "Mumbai"), suggestions())
        // Mixed case finds the same city: the prefix match ignores case.
        field.setText("mAn")
        waitFor("one suggestion") { fragment.searchViewAdapter.count == 1 }
        assertEquals(listOf("Manchester"), suggestions())
        // choosing it centres the map on the city
        fragment.binding!!.overlayView.itemClick!!(fragment.searchViewAdapter.getItem(0))
        waitFor("the map on Manchester") { renderer.map.cameraPosition.target.latitude == 53.4808 }
    }

    @Test
    fun filterChangeChangesTheQuerySent() {
        open()
        waitFor("the operator list") { networkNames().size > 1 }
        // the operator/generation card opens the filter dialog; 4G is unchecked there
        fragment.binding!!.mapCard.mapCardButton.performClick()
        waitFor("the filter dialog") { fragment.filterBinding != null }
        fragment.filterBinding!!.checkBox4g.performClick()
        waitFor("the new tiles") { server.requests.any { it.startsWith("/tiles/") && it.contains("networkTypes=2,3&") } }
        // the last generation left checked stays checked
        fragment.filterBinding!!.checkBox2g3g.performClick()
        assertTrue(fragment.filterBinding!!.checkBox2g3g.isChecked)
        // the next camera stop asks for the operators with 2G/3G only
        renderer.map.animateCamera(CameraUpdateFactory.newLatLng(LatLng(53.3498, -6.2603)))
        // A stop of the camera asks for the operators; the wait holds until that query is the last
        // request.
        waitFor("the network query") { server.requests.last().startsWith("/networks?") }
        assertTrue(server.requests.last().contains("networkTypes=2,3&"))
        waitFor("Dublin's operators") { networkNames() == listOf("All", "Emerald Net") }
    }

    @Test
    fun locationPermissionIsAskedForAndTaken() {
        // No permission is granted here, so the screen starts in NoLocationPermission.
        val activity = host()
        assertEquals(NoLocationPermission, fragment.viewModel.state.permissionState)
        // the no-permission card's button asks for coarse and fine location
        fragment.binding!!.noPermissionCard.noPermissionButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // granted (without background location): the screen shows the background location prompt
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*request.requestedPermissions)
        // Robolectric answers no permission request, so the result is delivered by hand; 0 is
        // PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        waitFor("the background location prompt") { fragment.binding!!.locationPermissionCard.root.visibility == View.VISIBLE }
        assertTrue(fragment.viewModel.state.permissionState is PartialLocationPermission)
    }
}
