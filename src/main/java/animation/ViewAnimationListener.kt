package animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import meteor.test.and.grade.internet.connection.speed.R

/**
 * kind 1: a card slid out of the coverage map; when it ends the card is hidden (or kept, when
 * [keepVisible]), put back in place and unmarked, then [then] runs.
 */
class ViewAnimationListener(
    private val kind: Int,
    private val view: View,
    private val then: () -> Unit,
    private val keepVisible: Boolean
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            else -> {
                view.visibility = if (keepVisible) View.VISIBLE else View.GONE
                view.translationY = 0f
                view.setTag(R.id.coveragemap_view_animating, false)
                then()
            }
        }
    }
}
