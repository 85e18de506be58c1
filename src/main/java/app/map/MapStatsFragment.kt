/*
 * Shows speed-test results as map markers under a header of totals and percentages, drawn from
 * view-model states and actions delivered through BaseMviFragment. renderState handles three
 * MapViewState kinds: UiState for the location cards, camera and selected filter, UpdateMarkers
 * and UpdateHeaderStats. handleAction handles FilterEvent actions such as a location-permission
 * request. onCreateView builds the binding by hand and creates a MapView that is added to the
 * container in onResume and removed in onPause, and every lifecycle callback is forwarded to it.
 * Permission results come back through EasyPermissions to onPermissionsGranted or
 * onPermissionsDenied, which refresh and re-post the view model's UI state.
 */
package app.map

import meteor.test.and.grade.internet.connection.speed.R
import ui.Analytics
import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import app.performance.AppPerformance
import databinding.FragmentMapStatsBinding
import app.coveragemap.MapReadyCallback
import cards.BottomCardBinding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.floatingactionbutton.FloatingActionButton
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper
import app.handlers.DelayedRunnable
import callbacks.CoverageMapHost
import databinding.LocationCardBinding
import java.util.Locale
import kotlin.math.roundToLong
import maps.GoogleMapManager
import preferences.SpeedFilter
import app.mapstats.FilterEvent
import app.mapstats.LocationPermissionAction
import app.mapstats.MapAndStatsViewModel
import app.mapstats.MapViewState
import app.mapstats.UpdateFilterSelected
import app.mapstats.UpdateHeaderStats
import app.mapstats.UpdateMarkers
import app.mapstats.UiState
import meteor.test.and.grade.internet.connection.speed.Application
import results.FilterView
import model.SpeedTestResult
import mvi.BaseMviFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import com.google.android.material.snackbar.Snackbar
import androidx.viewbinding.ViewBindings

class MapStatsFragment : BaseMviFragment<MapAndStatsViewModel, MapViewState, FilterEvent>(),
    EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {
    /**
     * Assigned in onCreateView and nulled in onDestroyView, so every binding!! below is only valid
     * between those two calls.
     */
    private var binding: FragmentMapStatsBinding? = null
    /**
     * A new MapView is made for each view in onCreateView and destroyed in onDestroyView; the
     * lifecycle forwards use ?. so they do nothing once it is null.
     */
    private var mapView: MapView? = null
    /**
     * Loaded in onCreate, before any view exists, so renderState can always start it.
     */
    private lateinit var shakeAnimation: Animation
    private val layoutResId = R.layout.fragment_map_stats
    /**
     * Assigned in onViewCreated; renderState reads it with first, which throws if no entry's
     * speedFilter is identical to the selected filter.
     */
    private lateinit var filters: ArrayList<FilterView>
    /**
     * Built on first use of mapPresenter and then kept for the fragment instance, so it outlives
     * each view; onDestroyView only clears its markers and map.
     */
    private val mapPresenterLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        DependencyProvider(this, 0)() as GoogleMapManager
    }

    private val statsLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        AppPerformance()
    }
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment; it
     * delays the post made after markers are drawn.
     */
    private val uiHandler = Handler()
    /**
     * Koin resolves the view model lazily; viewModel and provideViewModel both return this same
     * instance.
     */
    private val viewModelLazy = viewModel<MapAndStatsViewModel>()

    override fun getLayoutId(): Int {
        return layoutResId
    }

    val mapPresenter: GoogleMapManager get() = mapPresenterLazy.value

    override fun onRationaleDenied(requestCode: Int) {}

    override fun onRationaleAccepted(requestCode: Int) {}

    override fun renderState(viewState: MapViewState) {
        when (viewState) {
            is UiState -> {
                val uiState = viewState.state
                uiState.toString()
                // The checks run in order, so a missing permission wins over disabled location and
                // at most one card is shown. A card that is already visible shakes instead of
                // being shown again.
                when {
                    !uiState.locationPermissionsGranted -> binding!!.also {
                        ((it.cardLayout as LocationCardBinding).root).visibility = View.GONE
                        val bottomCardRoot = (binding!!.bottomCard as BottomCardBinding).second as CardView
                        if (bottomCardRoot.visibility == View.VISIBLE) {
                            bottomCardRoot.startAnimation(shakeAnimation)
                        } else {
                            bottomCardRoot.visibility = View.VISIBLE
                        }
                    }
                    !uiState.locationEnabled -> {
                        ((binding!!.bottomCard as BottomCardBinding).second as CardView).visibility = View.GONE
                        val cardRoot = (binding!!.cardLayout as LocationCardBinding).root
                        if (cardRoot.visibility == View.VISIBLE) {
                            cardRoot.startAnimation(shakeAnimation)
                        } else {
                            cardRoot.visibility = View.VISIBLE
                        }
                    }
                    else -> {
                        ((binding!!.bottomCard as BottomCardBinding).second as CardView).visibility = View.GONE
                        ((binding!!.cardLayout as LocationCardBinding).root).visibility = View.GONE
                    }
                }
                // The camera moves only when the map is ready and allows zoom 12; with a
                // maxZoomLevel of 21 it animates to zoom 12, and with no map yet nothing happens.
                uiState.location?.let {
                    val latLng = LatLng(it.latitude, it.longitude)
                    val googleMap = mapPresenter.map
                    if (googleMap != null && !(12f > googleMap.maxZoomLevel)) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
                    }
                }
                // Matching uses identity (===), and only the selected filter's styling is set
                // here; the other filters are left as they are.
                filters.first {
                    it.speedFilter === uiState.selectedFilter
                }.also { filterView ->
                    filterView.view.setBackgroundResource(R.drawable.filter_selected_background)
                    filterView.view.setTextColor(resources.getColor(R.color.filter_selected_text))
                }

            }
            is UpdateMarkers -> {
                val allTests = viewState.speedTestResults
                // Old markers and map drawings are cleared first, so each UpdateMarkers replaces
                // the previous set rather than adding to it.
                mapPresenter.also {
                    it.markers?.clear()
                    it.map?.clear()
                }
                var firstResult: SpeedTestResult? = null
                // total counts down before the rating check. For 3 results the markers receive
                // 2.0, 1.0 and 0.0, the number of results after the current one, whether or not
                // earlier ones were skipped.
                var total = allTests.size.toFloat()
                allTests.forEach { speedTestItem ->
                    if (firstResult == null) {
                        firstResult = speedTestItem
                    }
                    total--
                    val repository = Application.dataService
                    // The performance config is read on first use, so the rating below has its
                    // requirements.
                    repository.ensureLoaded()
                    // A marker is shown only for results that get a rating from the loaded
                    // requirements; others are skipped but still count down total.
                    if (AppPerformance.classify(repository.requirements, speedTestItem) != null) {
                        mapPresenter.showMarker(speedTestItem, total)
                    }
                }
                // Runs only when the list was not empty, and 300 ms after all markers are placed.
                firstResult?.let {
                    uiHandler.postDelayed(DelayedRunnable(5, it, this), 300L)
                }
            }
            is UpdateHeaderStats -> {
                val stats = viewState.headerStates
                val topStats = binding!!.topStats as BottomCardBinding
                (topStats.fourth as TextView).text = String.format(Locale.US, "%d", stats.totalTestsCount)
                (topStats.third as TextView).text = String.format(Locale.US, "%d", stats.totalDistinctLocationsCount)
                val cellPercent = stats.testsOnCellPercentage
                // Wi-Fi is taken as the complement of the cell share. roundToLong rounds halves
                // up, so 0.375 shows "38%" and 0.625 shows "63%". With no tests, Wi-Fi shows 0%
                // and cell shows whatever the stats hold.
                val wifiPercent = if (stats.totalTestsCount > 0) 1 - cellPercent else 0f

                (topStats.first as TextView).text =
                    "${(cellPercent * 100).roundToLong()}%"

                (topStats.second as TextView).text =
                    "${(wifiPercent * 100).roundToLong()}%"
            }
        }
    }

    override fun handleAction(viewAction: FilterEvent) {
        when (viewAction) {
            LocationPermissionAction.REQUEST -> {
                // Both coarse and fine location are requested together under one request code.
                val permissions = arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                val helper = PermissionHelper.newInstance(this)
                // The short rationale is used only when the first lookup yields null.
                val rationale = helper.getContext().getString(R.string.location_permission_rationale)
                    ?: helper.getContext().getString(R.string.location_permission_rationale_short)
                val positiveText = helper.getContext().getString(android.R.string.ok)
                val negativeText = helper.getContext().getString(android.R.string.cancel)
                // Request code 2402 is the one onPermissionsGranted and onPermissionsDenied match
                // on; results with other codes are ignored there.
                EasyPermissions.requestPermissions(
                    PermissionRequest.Builder(this, 2402, *permissions).setRationale(rationale)
                        .setPositiveButtonText(positiveText).setNegativeButtonText(negativeText).setTheme(2132017154).build()
                )
            }
            is UpdateFilterSelected -> {
                // Styles the tapped filter as selected; the view model emits this after a filter
                // click.
                with(viewAction.filter) {
                    view.setBackgroundResource(R.drawable.filter_selected_background)
                    view.setTextColor(resources.getColor(R.color.filter_selected_text))
                }
            }
        }
    }

    val viewModel: MapAndStatsViewModel get() = viewModelLazy.value

    override fun provideViewModel(): MapAndStatsViewModel {
        return viewModelLazy.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shakeAnimation = AnimationUtils.loadAnimation(requireContext(), meteor.test.and.grade.internet.connection.speed.R.anim.shake)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        rootLayout: ViewGroup?,
        viewState: Bundle?
    ): View {
        // Reports the first view of the layout that could not be found.
        fun missingView(root: View, id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(id))

        // Inflated without a parent; the root must be a RelativeLayout, because the cast when
        // building the binding throws otherwise.
        val view = inflater.inflate(R.layout.fragment_map_stats, null, false)
        val fab = ViewBindings.findChildViewById<View>(view, R.id.fab_reload) as FloatingActionButton?
            ?: missingView(view, R.id.fab_reload)
        // Views that are looked up but not kept are still required: each missing one throws
        // through missingView with its resource name.
        ViewBindings.findChildViewById<View>(view, R.id.filter_layout) as LinearLayout?
            ?: missingView(view, R.id.filter_layout)
        val locationCardView = ViewBindings.findChildViewById<View>(view, R.id.location_card)
            ?: missingView(view, R.id.location_card)
        val locationCard = LocationCardBinding.bind(locationCardView)
        val bottomCardView = ViewBindings.findChildViewById<View>(view, R.id.permission_card)
            ?: missingView(view, R.id.permission_card)
        val bottomCard = BottomCardBinding.bind(bottomCardView)
        val topStatsView = ViewBindings.findChildViewById<View>(view, R.id.top_stats)
            ?: missingView(view, R.id.top_stats)
        ViewBindings.findChildViewById<View>(topStatsView, R.id.label_cell) as TextView?
            ?: missingView(topStatsView, R.id.label_cell)
        val percentCell = ViewBindings.findChildViewById<View>(topStatsView, R.id.percent_cell) as TextView?
            ?: missingView(topStatsView, R.id.percent_cell)
        ViewBindings.findChildViewById<View>(topStatsView, R.id.label_wifi) as TextView?
            ?: missingView(topStatsView, R.id.label_wifi)
        val percentWifi = ViewBindings.findChildViewById<View>(topStatsView, R.id.percent_wifi) as TextView?
            ?: missingView(topStatsView, R.id.percent_wifi)
        ViewBindings.findChildViewById<View>(topStatsView, R.id.label_places) as TextView?
            ?: missingView(topStatsView, R.id.label_places)
        val placesValue = ViewBindings.findChildViewById<View>(topStatsView, R.id.places_value) as TextView?
            ?: missingView(topStatsView, R.id.places_value)
        ViewBindings.findChildViewById<View>(topStatsView, R.id.label_tests) as TextView?
            ?: missingView(topStatsView, R.id.label_tests)
        val testsValue = ViewBindings.findChildViewById<View>(topStatsView, R.id.tests_value) as TextView?
            ?: missingView(topStatsView, R.id.tests_value)
        // Throws ClassCastException unless top_stats is a ConstraintLayout.
        topStatsView as ConstraintLayout
        // BottomCardBinding is reused as a slot holder: first is cell %, second is Wi-Fi %, third
        // is places and fourth is tests, the order UpdateHeaderStats writes them in.
        val topStats = BottomCardBinding().also {
            it.first = percentCell
            it.second = percentWifi
            it.third = placesValue
            it.fourth = testsValue
        }
        val container = ViewBindings.findChildViewById<View>(view, R.id.map_container) as LinearLayoutCompat?
            ?: missingView(view, R.id.map_container)
        ViewBindings.findChildViewById<View>(view, R.id.stats_divider)
            ?: missingView(view, R.id.stats_divider)
        val filterSearchAll = ViewBindings.findChildViewById<View>(view, R.id.filter_search_all) as TextView?
            ?: missingView(view, R.id.filter_search_all)
        val filterSearchBest = ViewBindings.findChildViewById<View>(view, R.id.filter_search_best) as TextView?
            ?: missingView(view, R.id.filter_search_best)
        ViewBindings.findChildViewById<View>(view, R.id.filter_title_label) as TextView?
            ?: missingView(view, R.id.filter_title_label)
        val filterSearchWorst = ViewBindings.findChildViewById<View>(view, R.id.filter_search_worst) as TextView?
            ?: missingView(view, R.id.filter_search_worst)
        binding = FragmentMapStatsBinding().also {
            it.root = view as RelativeLayout
            it.fab = fab
            it.cardLayout = locationCard
            it.bottomCard = bottomCard
            it.topStats = topStats
            it.container = container
            it.filterSearchAll = filterSearchAll
            it.filterSearchBest = filterSearchBest
            it.filterSearchWorst = filterSearchWorst
        }

        // Created in code rather than from the layout; onResume inserts it into the container.
        mapView = MapView(requireContext())
        // Gets the bundle onCreateView received, so saved map state is restored into the new view.
        mapView!!.onCreate(viewState)
        return binding!!.root as RelativeLayout
    }

    /**
     * Stops the location updates started in onViewCreated and clears the kept presenter's
     * drawings. The MapView and binding are dropped before super, so later binding!! calls fail
     * until a new view is created.
     */
    override fun onDestroyView() {
        viewModel.stopLocationUpdates()
        mapPresenter.also {
            it.markers?.clear()
            it.map?.clear()
        }
        mapView?.onDestroy()
        mapView = null

        binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * Removing the MapView here pairs with addView in onResume. A view that already has a parent
     * cannot be added again, so the map sits in the container only while the fragment is resumed.
     */
    override fun onPause() {
        mapView?.onPause()
        (binding!!.container as LinearLayoutCompat).removeView(mapView)
        super.onPause()
    }

    /**
     * EasyPermissions calls this with the denied subset. When only one of the two is granted,
     * onPermissionsGranted can also run for the same request.
     */
    override fun onPermissionsDenied(requestCode: Int, permissions: MutableList<String>) {
        permissions.toString()
        if (requestCode == 2402) {
            // Clearing firstLoadPending before refreshUiState marks the first load as no longer
            // waiting on the permission answer.
            viewModel.firstLoadPending = false
            viewModel.refreshUiState()
            permissions.forEach {
                // Each permission is logged by its short name, e.g.
                // "android.permission.ACCESS_FINE_LOCATION" becomes "access_fine_location".
                Analytics.INSTANCE.trackEvent(
                    "map_and_stats_fragment",
                    it.replace("android.permission.", "").lowercase(Locale.US),
                    "deny_permission",
                )
            }
            viewModel.postState(UiState(viewModel.uiState))
            // Without a user location the camera falls back to the default location at the same
            // zoom 12 used for a known location.
            mapPresenter.map?.animateCamera(
                CameraUpdateFactory.newLatLngZoom(GoogleMapManager.DEFAULT_LOCATION, 12f)
            )
            val root = binding!!.root as RelativeLayout
            // -1 is Snackbar.LENGTH_SHORT.
            Snackbar.make(
                root,
                root.resources.getText(
                    R.string.map_stats_location_denied
                ), -1
            ).show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, permissions: List<String>) {
        permissions.toString()
        // After a grant, the state is refreshed and posted so renderState hides the permission
        // card. Location, header stats and markers are then reloaded.
        if (requestCode == 2402) {
            viewModel.refreshUiState()

            permissions.forEach {
                Analytics.INSTANCE.trackEvent(
                    "map_and_stats_fragment",
                    it.replace("android.permission.", "").lowercase(Locale.US),
                    "allow_permission",
                )
            }
            viewModel.postState(UiState(viewModel.uiState))
            viewModel.updateLocationState(false)
            viewModel.loadStats()
            viewModel.loadResultsForFilter()
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Results are passed on to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this
        )
    }

    /**
     * The MapView is added back and resumed after super. The UI state is refreshed and re-posted
     * so the cards match permission and location settings as they stand on return.
     */
    override fun onResume() {
        super.onResume()
        (binding!!.container as LinearLayoutCompat).addView(mapView)
        mapView?.onResume()
        viewModel.refreshUiState()
        viewModel.postState(UiState(viewModel.uiState))
        viewModel.updateLocationState(false)
    }

    /**
     * Only the MapView's state is written; super is not called here.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * The MapView starts after the fragment in onStart and stops before it in onStop, mirroring
     * each other.
     */
    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        mapView?.onStop()
        super.onStop()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // The map is requested for each new MapView; the presenter is kept across view
        // recreation, so a map it already holds belongs to an old MapView and is replaced.
        mapView?.getMapAsync(MapReadyCallback(this, 1))
        // The order ALL, BEST, WORST fixes the index each FilterClickListener receives to identify
        // its own entry in filters.
        filters = arrayListOf(
            FilterView(binding!!.filterSearchAll as TextView, SpeedFilter.ALL),
            FilterView(binding!!.filterSearchBest as TextView, SpeedFilter.BEST),
            FilterView(binding!!.filterSearchWorst as TextView, SpeedFilter.WORST)
        )
        filters.forEachIndexed { index, filterView ->
            filterView.view.isClickable = true
            filterView.view.setOnClickListener(
                FilterClickListener(
                    this,
                    filters,
                    index
                )
            )
        }
        ((binding!!.bottomCard as BottomCardBinding).first as TextView).text = resources.getText(R.string.map_stats_permission_text)
        ((binding!!.bottomCard as BottomCardBinding).fourth as Button).setOnClickListener(ActionClickListener(this, 1))
        ((binding!!.cardLayout as LocationCardBinding).text).text = resources.getText(R.string.map_stats_location_off_text)
        (binding!!.fab as FloatingActionButton).setOnClickListener(ActionClickListener(this, 0))
        // Started here and stopped in onDestroyView, so updates run once per view. The host is
        // told only when the context implements CoverageMapHost.
        viewModel.startLocationUpdates(requireContext())
        (context as? CoverageMapHost)?.onFragmentAttached(this)
    }
}
