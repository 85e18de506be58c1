package app.ui

import app.coveragemap.CoverageMapFragment

/**
 * Work posted to a view's queue, so it runs once the view is laid out.
 *
 * kind 2: [CoverageMapFragment] map card, which scales from its top edge when it hides and shows.
 */
class PostedAction(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            else -> (target as CoverageMapFragment).binding?.mapCard?.root?.pivotY = 0f
        }
    }
}
