package app.ui

import app.coveragemap.CoverageMapFragment
import share.ShareCardView

/**
 * Work posted to a view's queue, so it runs once the view is laid out.
 *
 * kind 2: [CoverageMapFragment] map card, which scales from its top edge when it hides and shows.
 *
 * kind 8: [ShareCardView], shared once laid out.
 */
class PostedAction(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            8 -> (target as ShareCardView).share()
            2 -> (target as CoverageMapFragment).binding?.mapCard?.root?.pivotY = 0f
        }
    }
}
