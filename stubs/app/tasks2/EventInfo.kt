package app.tasks2

import android.animation.Animator

/**
 * Stand-in for the piece of androidx.transition's Transition that AnimatorEndListener kind 0 reads:
 * its list of running animators (package-private in the library).
 */
class EventInfo {
    val runningAnimators = ArrayList<Animator>()
}
