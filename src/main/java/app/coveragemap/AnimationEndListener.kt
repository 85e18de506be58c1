package app.coveragemap

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/**
 *
 * kind: 0 - [R.id.location_search_button] hide view
 * kind: 1 - [R.id.overlay_view] show and enable view
 * kind: 2 - [FilterBinding.cardView] hide view
 * kind: 3 - [R.id.location_search_button] show view
 * kind: 4 - [R.id.overlay_view] hide view
 * else - [FilterBinding.cardView] show and enable view
 */
class AnimationEndListener(private val fragment: CoverageMapFragment, private val kind: Int) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        // Runs on cancellation too, since Animator calls onAnimationEnd after onAnimationCancel.
        super.onAnimationEnd(animation)
        when (kind) {
            0 -> fragment.binding!!.locationSearchButton.visibility = View.GONE
            // Re-enables the overlay only after its rotation finishes.
            1 -> fragment.binding!!.overlayView.apply {
                visibility = View.VISIBLE
                isEnabled = true
            }


            2 -> fragment.binding!!.run { mapCard.root.visibility = View.GONE }
            3 -> fragment.binding!!.run { locationSearchButton.visibility = View.VISIBLE }
            4 -> fragment.binding!!.run { overlayView.visibility = View.GONE }

            else -> fragment.binding!!.mapCard.root.apply {
                visibility = View.VISIBLE
                isEnabled = true
            }
        }
    }
}
