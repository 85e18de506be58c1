/*
 * Handles clicks for the coverage map screen, with the action code picking the behaviour. Some
 * codes slide the location card and the map controls, open the city search with animations
 * finished by AnimationEndListener, or dismiss the filters dialog. The other codes dispatch
 * actions to the fragment's view model. Action 0 installs an action 5 handler on the map image,
 * and action 5 removes it again, so the two work as a pair.
 */
package app.coveragemap

import android.view.View
import coveragemap.presentation.CoverageMapActions
import coveragemap.presentation.OperatorsChangedEvent
import ui.Analytics

/**
 * kind:
 * 0 - slide the location card and the map controls by the card height
 * 1 - fragment.filtersDialog.dismiss() && cleanup view reference to dialog view
 * 2 - dispatch CoverageMapActions.CloseMapCard
 * 3 - dispatch CoverageMapActions.CloseCoverageDisclaimer
 * 4 - [R.id.locate_me_button]
 * 5 - slide the location card and the map controls back
 * 6 - dispatch [CoverageMapViewModel.updateLocation]
 * 7 - open the search city field
 * 8 - tap change network filter
 *
 * else - dispatch CoverageMapActions.FilterDisclaimer
 */
class ClickHandler(private val fragment: CoverageMapFragment, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (action) {
            // Uses the permission card's current height as the distance for every animated view,
            // so all of them move together.
            0 -> fragment.binding!!.locationPermissionCard.root.apply {
                // After the slide, tapping the map image runs action 5, which undoes this
                // movement.
                fragment.binding!!.locationPermissionMapImage.setOnClickListener(
                    ClickHandler(
                        fragment,
                        5
                    )
                )
                fragment.animateTranslationY(this, this.height.toFloat())
                fragment.animateTranslationY(fragment.binding!!.locationPermissionMapImage, this.height.toFloat())
                fragment.animateTranslationY(fragment.binding!!.mapCard.root, this.height.toFloat())
                fragment.animateTranslationY(fragment.binding!!.locateMeButton, this.height.toFloat())
                fragment.animateTranslationY(fragment.binding!!.locationSearchButton, this.height.toFloat())
            }

            1 -> {
                // Dismisses the dialog first and then clears filterBinding, so the fragment keeps
                // no reference to the dismissed dialog's views.
                fragment.filtersDialog.dismiss()
                fragment.filterBinding = null
            }

            2 -> fragment.viewModel.dispatch(CoverageMapActions.CloseMapCard)

            3 -> fragment.viewModel.dispatch(CoverageMapActions.CloseCoverageDisclaimer)

            // The first tap only requests location and sets locationRequested; every later tap
            // dispatches LocateMe.
            4 -> {
                if (fragment.viewModel.locationRequested) {
                    fragment.viewModel.dispatch(CoverageMapActions.LocateMe)
                } else {
                    fragment.viewModel.locationRequested = true
                    fragment.viewModel.dispatch(CoverageMapActions.RequestLocation)
                }
            }

            5 -> fragment.binding!!.locationPermissionMapImage.apply {
                // Removes its own listener, so the reverse slide runs once, until action 0
                // installs it again.
                setOnClickListener(null)
                // Negates the card height; a card 300 pixels high gives -300, where action 0
                // passed 300.
                val mCardViewHeight = -fragment.binding!!.locationPermissionCard.root.height.toFloat()
                fragment.animateTranslationY(fragment.binding!!.locationPermissionCard.root, mCardViewHeight)
                fragment.animateTranslationY(fragment.binding!!.locationPermissionMapImage, mCardViewHeight)
                fragment.animateTranslationY(fragment.binding!!.mapCard.root, mCardViewHeight)
                fragment.animateTranslationY(fragment.binding!!.locateMeButton, mCardViewHeight)
                fragment.animateTranslationY(fragment.binding!!.locationSearchButton, mCardViewHeight)
            }

            6 -> fragment.viewModel.updateLocation()

            7 -> {
                with(fragment.binding!!) {
                    // Disabled before the animations start; AnimationEndListener kind 0 sets the
                    // button to GONE when its 400 ms shrink ends.
                    locationSearchButton.isEnabled = false
                    fragment.viewModel.loadCities()

                    locationSearchButton.animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(400)
                        .setListener(AnimationEndListener(fragment, 0))

                    // initial setup for animations
                    overlayView.apply {
                        visibility = View.VISIBLE
                        // Starts the overlay edge-on at -90 degrees. It is visible but only
                        // becomes enabled when the 200 ms rotation ends, through
                        // AnimationEndListener kind 1.
                        rotationX = -90f
                    }

                    // rotate the overlay from -90 to 0 degrees
                    overlayView.animate().rotationX(0f).setDuration(200).setListener(AnimationEndListener(fragment, 1))

                    // The map card collapses in parallel and is set to GONE by
                    // AnimationEndListener kind 2.
                    mapCard.root.animate().scaleY(0f).alpha(0f).setDuration(200)
                        .setListener(AnimationEndListener(fragment, 2))
                }
            }

            8 -> {
                // Tracks the event first, whether or not location permission is granted.
                Analytics.INSTANCE.trackEvent("tap_change_operators_generations")
                with(fragment.viewModel) {
                    if (permissionChecker.hasPermission()) {
                        // Sends the current filter settings and networks only when the permission
                        // check passes; otherwise it asks for the location permission.
                        dispatch(OperatorsChangedEvent(filterSettings, networks))
                    } else {
                        dispatch(CoverageMapActions.LocationPermissionRequired)
                    }
                }
            }

            else -> fragment.viewModel.dispatch(CoverageMapActions.FilterDisclaimer)
        }
    }
}
