/*
 * Runs one of several animation callbacks on a single AnimatorListenerAdapter, chosen by kind,
 * with the two constructor objects cast to whatever that kind needs. Kind 0 keeps a
 * running-animator list in step from start to end. Kinds 1 to 3 tidy up a card, an inset animation
 * or a drawer when the animation ends. Kind 4 moves a view on every repeat. Any other kind, or a
 * callback that a kind does not handle, falls through to the adapter's default.
 */
package app.tasks2

import androidx.collection.ArraySet as ItemSet
import holiday.DialogHelper
import holiday.DialogItem as ParticleHolder
import androidx.core.view.WindowInsetsAnimationCompat as AnimationState
import app.view.ViewHelper
import meteor.test.and.grade.internet.connection.speed.R

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.navigation.NavigationView

import kotlin.jvm.functions.Function0

/**
 * Objects that do not match the types a kind expects fail with ClassCastException only when that
 * callback fires, not at construction.
 */
class AnimatorEndListener(
    val kind: Int,
    val first: Any?,
    val second: Any?
) :
    AnimatorListenerAdapter() {

    // The flag only selects this overload, which takes the two objects in the opposite order.
    constructor(kind: Int, second: Any?, first: Any?, reversed: Boolean) : this(kind, first, second)

    @Suppress("UNCHECKED_CAST")
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            // Undoes the add made in onAnimationStart for kind 0 and also drops the animator from
            // the set held in second.
            0 -> {
                (second as ItemSet<Animator>).remove(animation)
                (first as EventInfo).runningAnimators.remove(animation)
            }
            1 -> {
                // The animating tag is cleared before the card is hidden and before the callback
                // runs, so a check of that tag inside the callback reads false.
                super.onAnimationEnd(animation)
                (second as CardView).setTag(R.id.coveragemap_view_animating, false)
                second.visibility = View.GONE
                (first as Function0<Any?>)()
            }
            // The fraction is forced to 1 so the inset animation reports itself finished before
            // ViewHelper.onAnimationDone sees the view.
            2 -> {
                (second as AnimationState).setFraction(1f)
                ViewHelper.onAnimationDone(first as View)
            }
            3 -> {
                val navigationView = first as NavigationView
                val drawerLayout = second as DrawerLayout
                // Passing false closes the drawer at once instead of running a second, animated
                // close.
                drawerLayout.closeDrawer(navigationView, false)
                drawerLayout.setScrimColor(0x99000000.toInt())
            }
            else -> {
                super.onAnimationEnd(animation)
            }
        }

    }

    override fun onAnimationRepeat(animation: Animator) {
        when (kind) {
            4 -> {
                super.onAnimationRepeat(animation)
                val layout: ParticleHolder = second as ParticleHolder
                val holder: DialogHelper = first as DialogHelper
                // Each repeat picks a new column from 0 up to but not including holder.width. The
                // height is always the anchor's y minus the layout's offset, so only x varies
                // between repeats.
                val positionX = holder.random.nextInt(holder.width).toFloat()
                val positionY = holder.anchor.y - layout.offset
                layout.view.x = positionX
                layout.view.y = positionY
            }
            else -> {
                super.onAnimationRepeat(animation)
            }
        }
    }

    /**
     * Only kind 0 does its own work here; every other kind falls back to the adapter's default.
     */
    override fun onAnimationStart(animation: Animator) {
        when (kind) {
            0 -> {
                (first as EventInfo).runningAnimators.add(animation)
            }
            else -> {
                super.onAnimationStart(animation)
            }
        }
    }

}
