package app.ui

import app.coveragemap.CoverageMapFragment
import app.speedtest.SpeedtestFragment
import share.ShareCardView

/**
 * Work posted to a view's queue, so it runs once the view is laid out.
 *
 * kind 2: [CoverageMapFragment] map card, which scales from its top edge when it hides and shows.
 *
 * kind 8: [ShareCardView], shared once laid out.
 *
 * kind 5: [SpeedtestFragment] as the download phase starts: the latency circle and its label leave
 * the centre, where the download circle takes over, for the right column (the mirror of
 * moveDownloadLabels, which moves download to the left column when upload starts).
 */
class PostedAction(private val target: Any, private val kind: Int) : Runnable {
    /**
     * Kinds other than 2, 5 and 8 do nothing. The target must be of the kind's class, or the cast
     * throws.
     */
    override fun run() {
        when (kind) {
            8 -> (target as ShareCardView).share()
            // Once the view is destroyed, binding is null and nothing changes.
            2 -> (target as CoverageMapFragment).binding?.mapCard?.root?.pivotY = 0f
            5 -> (target as SpeedtestFragment).run {
                // animate().x moves the left edge, so half the width is taken off to centre the
                // view at four fifths. A 1080 px screen gives 864, and a 200 px circle goes to
                // 764.
                val x = screenWidth * 4 / 5.0f
                latencyCircle!!.animate().x(x - latencyCircle!!.width / 2.0f).setDuration(500).start()
                latencyLabel!!.animate().x(x - latencyLabel!!.width / 2.0f).setDuration(500).start()
            }
        }
    }
}
