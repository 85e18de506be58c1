package app.view

import android.view.View
import androidx.core.view.ViewCompat

/**
 * Stand-in for androidx.core's WindowInsetsAnimationCompat.Impl21.dispatchOnEnd (package-private,
 * used below API 30), which AnimatorEndListener kind 2 calls when an insets animation ends. The
 * callbacks it reaches are private to androidx.core, so this hands the view tree its final insets.
 */
object ViewHelper {
    @JvmStatic
    fun onAnimationDone(view: View) {
        ViewCompat.getRootWindowInsets(view)?.let { ViewCompat.dispatchApplyWindowInsets(view, it) }
    }
}
