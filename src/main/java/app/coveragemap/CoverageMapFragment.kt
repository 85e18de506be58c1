/*
 * Shows a coverage map in a fragment that hosts its own MapView and draws coverage tiles from one
 * shared tile provider. The view model drives the screen through renderState (city lists, a chosen
 * city, errors, permission state and filters) and handleAction (permission requests, dialogs,
 * settings screens and a snackbar). The fragment reports each camera stop back through
 * loadNetworks. Foreground location is requested with code 10 and background location with code
 * 20. Both results pass through onRequestPermissionsResult to EasyPermissions and then to the two
 * permission callbacks. Binding is non-null only from onCreateView to onDestroyView, and most
 * methods that touch map first check that it has been initialized.
 */
package app.coveragemap

import android.Manifest
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.text.method.ScrollingMovementMethod
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatRadioButton
import app.tasks2.AnimatorEndListener as ViewAnimationListener
import app.coverage.City
import app.coverage.CoverageMapFilterSettings
import app.coverage.CityDataSource
import app.coverage.citySelectionHandler
import app.coverage.NetworkQueryParams
import bindings.CoverageMapSettingsBinding
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import coveragemap.presentation.CitySelectedState
import coveragemap.presentation.CoverageMapAction
import coveragemap.presentation.CoverageMapActions
import coveragemap.presentation.CoverageMapViewModel
import coveragemap.presentation.CoverageMapViewState
import coveragemap.presentation.ErrorState
import coveragemap.presentation.FullLocationPermission
import coveragemap.presentation.NoLocationPermission
import coveragemap.presentation.PartialLocationPermission
import coveragemap.presentation.ShowNetworks
import coveragemap.presentation.UiState
import coveragemap.presentation.UpdateCitiesList
import coveragemap.presentation.UpdateFilterSelected
import databinding.CoverageMapBinding
import callbacks.CoverageMapHost
import kotlin.LazyThreadSafetyMode
import permissions.PermissionChecker
import meteor.test.and.grade.internet.connection.speed.R
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork
import mvi.BaseMviFragment
import mvi.MapHost
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper
import app.remoteconfig.RemoteConfigManager
import app.di.modules.NetworkTileProvider
import app.ui.PostedAction
import ui.Analytics
import ui.AppUtils

class CoverageMapFragment : BaseMviFragment<
    CoverageMapViewModel, CoverageMapViewState, CoverageMapAction,
>(),
    GoogleMap.OnCameraIdleListener,
    EasyPermissions.PermissionCallbacks,
    MapHost {
    /**
     * The current coverage overlay. resetTileOverlay and applyFilterSettings remove it before
     * adding a new one, so overlays are replaced rather than stacked.
     */
    var tileOverlay: TileOverlay? = null
    /**
     * Zoom from the last camera stop; onCameraIdle passes it into the network query.
     */
    var zoomLevel: Float = 0f
    /**
     * Built on the first showBackgroundDialog call and reused afterwards. dismissBackgroundDialog
     * checks isInitialized, so it can be called before the dialog was ever built.
     */
    lateinit var backgroundLocationDialog: BottomSheetDialog
    /**
     * Created in onViewCreated when null, added to the root view in onResume and removed in
     * onPause. onDestroyView destroys and clears it. The forwarded lifecycle calls use ?. so they
     * do nothing while it is null.
     */
    var mapView: MapView? = null
    /**
     * Written just before the background request from the rationale check. onPermissionsDenied
     * reads it for code 20 to choose between opening app settings and refreshing state.
     */
    var permanentlyDenied: Boolean = false
    /**
     * The many !! uses assume they run only between onCreateView and onDestroyView.
     */
    var binding: CoverageMapBinding? = null
    /**
     * Replaced by a newly inflated layout each time the networks dialog opens.
     */
    var filterBinding: CoverageMapSettingsBinding? = null
    /**
     * Shared by every radio button in the networks dialog: full width, wrap-content height and a
     * 20 dp bottom margin. It is set in onViewCreated, so showNetworksDialog depends on that
     * having run.
     */
    lateinit var radioButtonLayoutParams: LinearLayout.LayoutParams
    lateinit var filtersDialog: AlertDialog
    lateinit var map: GoogleMap
    /** The map once it is ready, else null (the main screen enables its my-location layer). */
    val googleMap: GoogleMap? get() = if (::map.isInitialized) map else null
    /**
     * Rebuilt in each onViewCreated over the same searchResults list. renderState refills it, and
     * onCameraIdle stores the camera target in it.
     */
    lateinit var searchViewAdapter: CityAdapter
    /**
     * Backing list for the adapter's CityDataSource; it lives as long as the fragment, not the
     * view.
     */
    val searchResults = ArrayList<Any>()

    /**
     * Obtained through Koin's viewModel delegate and also returned from provideViewModel, so the
     * base class and this fragment share one instance.
     */
    val viewModel: CoverageMapViewModel by viewModel()

    /**
     * Resolved from Koin on first access; SYNCHRONIZED means it is resolved only once even if
     * first touched from two threads.
     */
    val permissionChecker: PermissionChecker by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    /**
     * Remote configuration; showNetworksDialog reads it to decide whether the 5G checkbox is
     * shown.
     */
    val featureFlags: RemoteConfigManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    /**
     * The single provider behind every tile overlay this fragment adds. applyFilterSettings writes
     * the filter into it before re-adding the overlay.
     */
    private val tileProviderLazy: NetworkTileProvider by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get()
    }

    private val layoutId: Int = R.layout.fragment_coverage_map
    /**
     * Zoom that centerMapOn uses for every camera move.
     */
    var defaultZoom = 12f

    /**
     * Moves a view by a relative amount, because translationYBy adds to the current translation,
     * with an overshoot over 230 ms. The listener is cleared so a listener left from an earlier
     * animation does not fire.
     */
    fun animateTranslationY(
        view: View,
        translationDistance: Float,
    ) {
        view.animate()
            .translationYBy(translationDistance)
            .setInterpolator(OvershootInterpolator())
            .setListener(null)
            .setDuration(230L)
    }

    /**
     * Removes everything drawn on the map, including the tile overlay. It does nothing before the
     * map is ready.
     */
    override fun clearMap() {
        if (::map.isInitialized) {
            map.clear()
        }
    }

    /**
     * Swaps in a new overlay so that all tiles are requested again from the provider.
     * fadeIn(false) makes new tiles appear without a fade.
     */
    override fun resetTileOverlay() {
        if (::map.isInitialized) {
            tileOverlay?.remove()
            tileOverlay =
                map.addTileOverlay(
                    TileOverlayOptions()
                        .fadeIn(false)
                        .tileProvider(tileProviderLazy),
                )
        }

        // Runs even when the map is not ready yet, but only after the view model has marked itself
        // loaded.
        if (viewModel.loaded) viewModel.updateLocation()
    }

    /**
     * Code 10 is the foreground request built in handleAction, and code 20 is the background
     * request. Any other code is ignored.
     */
    override fun onPermissionsDenied(
        requestCode: Int,
        perms: List<String>,
    ) {
        if (requestCode == 10) {
            // Clearing loaded means a later resetTileOverlay will not ask for a location update
            // until the view model sets loaded again.
            viewModel.loaded = false
            viewModel.refreshPermissionState()
        } else if (requestCode == 20) {
            // permanentlyDenied was set from the rationale check made just before this request was
            // sent.
            if (permanentlyDenied) {
                val context = requireActivity()
                val uri = Uri.parse("package:" + context.packageName)
                val action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                Intent(action, uri).apply {
                    addCategory(Intent.CATEGORY_DEFAULT)
                    // NEW_TASK opens the app-details page as its own task.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.also { context.startActivity(it) }
            } else {
                viewModel.refreshPermissionState()
            }
        }
    }

    override fun getLayoutId(): Int = layoutId

    override fun onPermissionsGranted(
        requestCode: Int,
        permissions: List<String>,
    ) {
        // A granted foreground request goes straight to the view model; a granted background
        // request refreshes state.
        if (requestCode == 10) {
            viewModel.onLocationPermissionGranted()
        } else if (requestCode == 20) {
            viewModel.refreshPermissionState()
        }
    }

    /**
     * Renders each state kind separately. UiState covers permission status, location and filters
     * together, and location and filters are applied after whichever permission branch ran.
     */
    override fun renderState(state: CoverageMapViewState) {
        when (state) {
            is UpdateCitiesList -> {
                // Search stays disabled until a city list has arrived. The adapter is cleared
                // first, so each list replaces the previous one instead of appending to it.
                binding!!.locationSearchButton.isEnabled = true
                val cities = state.cityList
                searchViewAdapter.clear()
                searchViewAdapter.addAll(cities)
            }

            is CitySelectedState -> {
                // Moves the camera to the chosen city and then closes the search UI.
                centerMapOn(state.city.location)
                revealSearchUi()
            }

            ErrorState -> {
                Toast.makeText(requireContext(), getString(R.string.no_server_connection_msg), Toast.LENGTH_SHORT).show()
            }

            is UiState -> {
                val uiState = state.state
                when (val status = uiState.permissionState) {
                    NoLocationPermission -> {
                        val container = binding!!.noPermissionCard.noPermissionLayoutContainer
                        // When the no-permission card is already showing, the transition_vertical
                        // animation is replayed on it instead of showing it again.
                        if (container.visibility == View.VISIBLE) {
                            container.startAnimation(AnimationUtils.loadAnimation(context, R.anim.transition_vertical))
                        } else {
                            container.visibility = View.VISIBLE
                            binding!!.filterCard.root.visibility = View.GONE
                        }
                        binding!!.filterCard.root.visibility = View.GONE
                        hideLocationPermissionPrompt()
                    }

                    is FullLocationPermission -> {
                        // The no-permission card slides out first. The callback built from this
                        // status runs afterwards, or at once if the card is already gone.
                        animateCardOutThen(CardVisibilityCallback(status, this, 0))
                        hideLocationPermissionPrompt()
                    }

                    is PartialLocationPermission -> {
                        // Same slide-out, but the location prompt image and card are then shown
                        // instead of hidden.
                        animateCardOutThen(CardVisibilityCallback(status, this, 1))
                        binding!!.locationPermissionMapImage.visibility = View.VISIBLE
                        binding!!.locationPermissionCard.root.visibility = View.VISIBLE
                    }
                }
                // Either part of UiState may be null, and a null part leaves the map or filters
                // unchanged.
                uiState.location?.let { centerMapOn(it) }
                uiState.filterSettings?.let { applyFilterSettings(it) }
            }

            is UpdateFilterSelected -> applyFilterSettings(state.filterSettings)
        }
    }

    override fun handleAction(action: CoverageMapAction) {
        when (action) {
            CoverageMapActions.RequestLocationPermission -> {
                val perms = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                // If coarse and fine location are both already held, the system dialog is skipped
                // and the view model is told directly.
                if (!permissionChecker.hasPermissions(*perms)) {
                    val requestedPerms = perms.copyOf()
                    val helper = PermissionHelper.newInstance(this)
                    val rationale =
                        helper.getContext().getString(R.string.location_permission_rationale)
                            ?: helper.getContext().getString(R.string.location_permission_rationale_short)
                    val positiveText = helper.getContext().getString(android.R.string.ok)
                    val negativeText = helper.getContext().getString(android.R.string.cancel)
                    // Request code 10 routes the result to the foreground branches of
                    // onPermissionsGranted and onPermissionsDenied.
                    val request =
                        PermissionRequest.Builder(this, 10, *requestedPerms).setRationale(rationale)
                            .setPositiveButtonText(positiveText).setNegativeButtonText(negativeText).setTheme(2132017154).build()
                    EasyPermissions.requestPermissions(request)
                } else {
                    viewModel.onLocationPermissionGranted()
                }
            }

            CoverageMapActions.ShowBackgroundPrompt -> {
                showBackgroundDialog()
            }

            CoverageMapActions.DismissBackgroundDialog -> {
                dismissBackgroundDialog()
            }

            // OpenAppSettings and OpenSettings open the same app-details page; only OpenSettings
            // also closes the background dialog.
            CoverageMapActions.OpenAppSettings -> {
                val context = requireActivity()
                val uri = Uri.parse("package:" + context.packageName)
                val action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                Intent(action, uri).apply {
                    addCategory(Intent.CATEGORY_DEFAULT)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.also { context.startActivity(it) }
            }

            CoverageMapActions.OpenSettings -> {
                val context = requireActivity()
                val uri = Uri.parse("package:" + context.packageName)
                val action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                Intent(action, uri).apply {
                    addCategory(Intent.CATEGORY_DEFAULT)
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }.also { context.startActivity(it) }
                dismissBackgroundDialog()
            }

            CoverageMapActions.RequestBackgroundPermission -> {
                val perms = arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                // Read before the request is sent, so it reflects the state before the system
                // dialog appears.
                permanentlyDenied =
                    !permissionChecker.shouldShowRationale(this, *arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION))
                // Uses the fragment's own requestPermissions. onRequestPermissionsResult still
                // forwards the result to EasyPermissions, which calls back with code 20.
                requestPermissions(perms, 20)
                dismissBackgroundDialog()
            }

            is ShowNetworks -> {
                showNetworksDialog(
                    action.filterSettings,
                    action.networks,
                )
            }

            CoverageMapActions.ShowError -> {
                val view = requireView()
                val snackbar = Snackbar.make(view, view.resources.getText(R.string.general_error), Snackbar.LENGTH_LONG)
                val textColor = resources.getColor(R.color.stc_gray07)
                // The first child of the snackbar view is cast to SnackbarContentLayout so its
                // message text can be recolored.
                val snackbarView = snackbar.view as ViewGroup
                (snackbarView.getChildAt(0) as SnackbarContentLayout)
                    .messageView
                    .setTextColor(textColor)
                snackbarView.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.stc_gray01))
                snackbar.show()
            }
        }
    }

    /**
     * Builds the dialog only once: the content is inflated, the explainer HTML is made scrollable,
     * and cancel is disabled so only the two buttons close the dialog. Every call, including later
     * ones, forces it open fully expanded.
     */
    private fun showBackgroundDialog() {
        if (!::backgroundLocationDialog.isInitialized) {
            val view = requireActivity().layoutInflater.inflate(R.layout.background_location_dialog, null)

            backgroundLocationDialog = BottomSheetDialog(requireContext())
                .apply {
                    setContentView(view)
                }

            view.findViewById<TextView>(R.id.dialog_text).run {
                movementMethod = ScrollingMovementMethod()
                val htmlString = getString(R.string.background_explainer)
                text = Html.fromHtml(htmlString, Html.FROM_HTML_MODE_LEGACY)
            }
            backgroundLocationDialog.setCancelable(false)
            view.findViewById<View>(R.id.dismiss_button).setOnClickListener(ClickHandler(this, 2))
            view.findViewById<View>(R.id.enable_button).setOnClickListener(ClickHandler(this, 4))
        }

        // Applied on each show so a reopened sheet starts expanded rather than collapsed.
        backgroundLocationDialog.behavior.apply {
            skipCollapsed = false
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        backgroundLocationDialog.show()
    }

    /**
     * Inflates a fresh settings layout and adds one radio button per network. Each button is
     * tagged with its OperatorNetwork, and the button whose networkId matches selectedNetworkId is
     * checked; if none matches, none is checked. The dialog is then placed near the top of the
     * screen.
     */
    private fun showNetworksDialog(
        filterSettings: CoverageMapFilterSettings,
        networks: ArrayList<OperatorNetwork>,
    ) {
        filterBinding =
            CoverageMapSettingsBinding.inflate(layoutInflater).apply {
                networkRadioGroup.removeAllViews()
                for (network in networks) {
                    val radioButton =
                        LayoutInflater
                            .from(requireContext())
                            .inflate(
                                R.layout.layout_radiobutton,
                                null,
                            ) as AppCompatRadioButton
                    radioButton.text = network.name
                    // The tag carries the whole network object to whatever reads the checked
                    // button.
                    radioButton.tag = network
                    networkRadioGroup.addView(
                        radioButton,
                        radioButtonLayoutParams,
                    )
                    if (filterSettings.selectedNetworkId == network.networkId) {
                        networkRadioGroup.check(radioButton.id)
                    }
                }
                // Each listener is attached after the initial checked state is set, so setting
                // that initial state does not trigger the listener.
                networkRadioGroup.setOnCheckedChangeListener(
                    NetworkSelectionListener(filterSettings, this@CoverageMapFragment),
                )
                checkBox2g3g.isChecked = filterSettings.is2g3gSelected
                checkBox2g3g.setOnCheckedChangeListener(FilterCheckedListener(this@CoverageMapFragment, filterSettings, 0))
                checkBox4g.isChecked = filterSettings.is4gSelected
                checkBox4g.setOnCheckedChangeListener(FilterCheckedListener(this@CoverageMapFragment, filterSettings, 1))
                featureFlags.fetchCoverageConfig().toString()
                // The 5G checkbox is hidden unless remote config enables it, but its checked state
                // still follows the filter settings.
                checkBox5g.visibility = if (featureFlags.fetchCoverageConfig().is5GEnabled) View.VISIBLE else View.GONE
                checkBox5g.isChecked = filterSettings.is5gSelected
                checkBox5g.setOnCheckedChangeListener(FilterCheckedListener(this@CoverageMapFragment, filterSettings, 2))
                reset.setOnClickListener(InfoClickListener())
                filterButton.setOnClickListener(ClickHandler(this@CoverageMapFragment, 1))
            }

        val popupView = filterBinding!!.root
        val location = IntArray(2)
        binding!!.mapCard.root.getLocationOnScreen(location)
        val actionBarHeight = binding!!.mapCard.root.height
        filtersDialog =
            MaterialAlertDialogBuilder(requireContext())
                .setView(popupView)
                .create()
        filtersDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A transparent window background leaves only the settings layout visible.
        filtersDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val attributes = filtersDialog.window?.attributes
        attributes?.gravity = Gravity.TOP
        // Offset from the top of the screen equals the map card's on-screen top minus its height.
        // For example, a card whose top is at 300 px and whose height is 120 px gives y = 180.
        attributes?.y = location[1] - actionBarHeight
        filtersDialog.show()
    }

    /**
     * Each time the camera stops, the zoom and center are recorded and the visible region is sent
     * to the view model as a query. farLeft and nearRight are the top-left and bottom-right
     * corners, so on an unrotated map the arguments are north, east, south and west in that order.
     */
    override fun onCameraIdle() {
        zoomLevel = map.cameraPosition.zoom
        searchViewAdapter.targetLocation = map.cameraPosition.target
        val farLeft = map.projection.visibleRegion.farLeft
        val nearRight = map.projection.visibleRegion.nearRight
        val networkQueryParams =
            NetworkQueryParams(
                farLeft.latitude,
                nearRight.longitude,
                nearRight.latitude,
                farLeft.longitude,
                zoomLevel,
                emptyList(),
                emptyList(),
            )
        viewModel.loadNetworks(networkQueryParams)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = CoverageMapBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        // The MapView is destroyed before binding is cleared; the map outlives no view, and a
        // later onViewCreated builds a new MapView because mapView is cleared here.
        mapView?.onDestroy()
        mapView = null
        // Cleared after the MapView is destroyed, so no view reference outlives the view.
        binding = null
        super.onDestroyView()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * The MapView is detached here and re-attached in onResume, so each pause is paired with a
     * re-add.
     */
    override fun onPause() {
        super.onPause()
        mapView?.onPause()
        binding!!.root.removeView(mapView)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onResume() {
        super.onResume()
        // Index 0 places the MapView beneath the binding's other children.
        binding!!.root.addView(mapView, 0)
        // Permission is read before the refresh, and a location update is requested only when
        // location permission is held.
        val hasLocationPermission = viewModel.permissionChecker.hasLocationPermission()
        viewModel.refreshPermissionState()
        if (hasLocationPermission) {
            viewModel.updateLocation()
        }
        viewModel.isPaused = false
        mapView?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the MapView's state is saved into the bundle.
        mapView?.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        mapView?.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView?.onStop()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        // A host activity that implements CoverageMapHost is told about this fragment; any other
        // host is skipped.
        super.onViewCreated(view, savedInstanceState)
        (context as? CoverageMapHost)?.onFragmentAttached(this)

        radioButtonLayoutParams =
            LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            ).apply {
                // The 20 dp margin is converted to pixels for the current screen density.
                bottomMargin = AppUtils.dpToPx(requireContext(), 20)
            }

        // A MapView is built whenever none exists, so a recreated view gets a fresh instance
        // that onResume adds.
        if (mapView == null) {
            mapView =
                MapView(requireContext()).apply {
                    onCreate(savedInstanceState)
                }
            // The map arrives asynchronously, and until then map stays uninitialized.
            mapView?.getMapAsync(MapReadyCallback(this, 0))
        }

        // The action is deferred through the map card's message queue instead of running
        // immediately.
        binding!!.mapCard.root.post(PostedAction(this, 2))

        searchViewAdapter =
            CityAdapter(
                requireContext(),
                CityDataSource(searchResults),
            )
        binding!!.overlayView.apply {
            adapter = searchViewAdapter
            editorActionListener = EditorActionListener()
            closeClick = { revealSearchUi() }
            // Search results are cast to City before being passed to the selection handler.
            itemClick = { citySelectionHandler(this@CoverageMapFragment)(it as City) }
        }
        // Each button gets its own ClickHandler, and the handlers differ only in their integer
        // code.
        binding!!.locateMeButton.setOnClickListener(ClickHandler(this, 6))
        binding!!.locationSearchButton.setOnClickListener(ClickHandler(this, 7))
        binding!!.mapCard.mapCardButton.setOnClickListener(ClickHandler(this, 8))
        binding!!.locationPermissionCard.locationPermissionButton.setOnClickListener(ClickHandler(this, 9))
        binding!!.locationPermissionCard.locationPermissionText.setOnClickListener(ClickHandler(this, 0))
        binding!!.noPermissionCard.noPermissionTitle.text = resources.getString(R.string.coveragemap_no_permission_title)
        binding!!.filterCard.cardBody.text = resources.getString(R.string.coveragemap_no_permission_body)
        binding!!.noPermissionCard.noPermissionButton.setOnClickListener(ClickHandler(this, 3))
        // The prompt card and image start hidden; only a PartialLocationPermission state shows
        // them.
        binding!!.locationPermissionCard.root.visibility = View.GONE
        binding!!.locationPermissionMapImage.apply {
            visibility = View.GONE
            isClickable = true
            setOnClickListener(null)
        }
    }

    /**
     * Dismisses only when the dialog exists and is showing, so repeated calls do nothing.
     */
    fun dismissBackgroundDialog() {
        if (::backgroundLocationDialog.isInitialized) {
            if (backgroundLocationDialog.isShowing) {
                backgroundLocationDialog.dismiss()
            }
        }
    }

    /**
     * Animates the camera to the location at defaultZoom, for example 12. Nothing moves before the
     * map is ready.
     */
    fun centerMapOn(location: Location) {
        try {
            if (::map.isInitialized) {
                val mapLatLng = LatLng(location.latitude, location.longitude)
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(mapLatLng, defaultZoom)
                map.animateCamera(cameraUpdate)
            }
        } catch (_: NullPointerException) {
        }
    }

    override fun provideViewModel(): CoverageMapViewModel = viewModel

    /**
     * Returns early when the card is already gone. Both views move down by the image's height, for
     * example 200 px each, and are then set to GONE.
     */
    fun hideLocationPermissionPrompt() {
        if (binding!!.locationPermissionCard.root.visibility == View.GONE) {
            return
        }

        animateTranslationY(
            binding!!.locationPermissionMapImage,
            binding!!.locationPermissionMapImage.height.toFloat(),
        )

        animateTranslationY(
            binding!!.locationPermissionCard.root,
            binding!!.locationPermissionMapImage.height.toFloat(),
        )

        binding!!.locationPermissionMapImage.visibility = View.GONE
        binding!!.locationPermissionCard.root.visibility = View.GONE
    }

    /**
     * Runs the function straight away if the card is already gone. If the animating tag is true,
     * the call is dropped without running the function. Otherwise the card is tagged and slides up
     * by its own height over 230 ms, and the listener is handed both the card and the function.
     */
    fun animateCardOutThen(function: () -> Unit) {
        val card = binding!!.noPermissionCard.root
        if (card.visibility == View.GONE) {
            function()
            return
        }
        // The tag marks a card whose exit animation is already running
        val isAnimating = card.getTag(R.id.coveragemap_view_animating) as? Boolean
        if (isAnimating ?: false) {
            return
        }
        card.setTag(R.id.coveragemap_view_animating, true)
        card.animate()
            .translationYBy(-card.height.toFloat())
            .setInterpolator(OvershootInterpolator())
            .setListener(ViewAnimationListener(1, card, function, false))
            .setDuration(230L)
    }

    /**
     * Closes the search overlay: hides the keyboard, brings the search button back to full size
     * and opacity over 400 ms, and turns the disabled overlay away to -90 degrees on X. It then
     * scales the map card back to full height after a 100 ms delay.
     */
    fun revealSearchUi() {
        AppUtils.hideKeyboard(view)
        binding!!.locationSearchButton.apply {
            visibility = View.VISIBLE
            animate()
                .scaleX(1f)
                .scaleY(1f)
                .alpha(1f)
                .setDuration(400L)
                .setListener(AnimationEndListener(this@CoverageMapFragment, 3))
        }
        binding!!.overlayView.apply {
            isEnabled = false
            this@CoverageMapFragment.binding!!.locationSearchButton.visibility = View.VISIBLE
            animate()
                .rotationX(-90f)
                .setDuration(200L)
                .setListener(AnimationEndListener(this@CoverageMapFragment, 4))
        }
        binding!!.mapCard.root.apply {
            animate()
                .scaleY(1f)
                .alpha(1f)
                .setDuration(100L)
                .setStartDelay(100L)
                .setListener(AnimationEndListener(this@CoverageMapFragment, 5))
        }
    }

    /**
     * Replays the transition animation if the filter card is already visible; otherwise it just
     * shows the card.
     */
    fun showOverlayCard() {
        if (binding!!.filterCard.root.visibility == View.VISIBLE) {
            val card = binding!!.filterCard.root
            card.startAnimation(AnimationUtils.loadAnimation(context, R.anim.transition_vertical))
        } else {
            binding!!.filterCard.root.visibility = View.VISIBLE
        }
    }

    /**
     * When selectedNetworkId is 0 and exactly one of the three network types is selected, one
     * analytics event is logged. For example, only 4G gives tap_alloperators_select_4Gonly. The
     * card titles, the tile provider and the overlay are updated in every case.
     */
    fun applyFilterSettings(filterSettings: CoverageMapFilterSettings) {
        if (filterSettings.selectedNetworkId == 0) {
            if (filterSettings.is5gSelected && !filterSettings.is4gSelected && !filterSettings.is2g3gSelected) {
                Analytics.INSTANCE.trackEvent("tap_alloperators_select_5Gonly")
            }
            if (filterSettings.is4gSelected && !filterSettings.is5gSelected && !filterSettings.is2g3gSelected) {
                Analytics.INSTANCE.trackEvent("tap_alloperators_select_4Gonly")
            }
            if (filterSettings.is2g3gSelected && !filterSettings.is5gSelected && !filterSettings.is4gSelected) {
                Analytics.INSTANCE.trackEvent("tap_alloperators_select_2G3Gonly")
            }
        }

        binding!!.mapCard.filterTitle.text = filterSettings.selectedNetworkName
        binding!!.mapCard.filterSubtitle.text = filterSettings.selectedNetworkTypeDisplay
        // The provider gets the filter before the overlay is re-added, so new tiles use it. This
        // also happens before the map is ready, so the first overlay added later uses it too.
        tileProviderLazy.coverageMapFilterSettings = filterSettings
        if (::map.isInitialized) {
            tileOverlay?.remove()
            tileOverlay =
                map.addTileOverlay(
                    TileOverlayOptions()
                        .fadeIn(false)
                        .tileProvider(tileProviderLazy),
                )
        }
    }
}
