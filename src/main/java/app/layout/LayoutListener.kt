package app.layout

import android.view.ViewTreeObserver
import app.speedtest.SpeedtestFragment

/**
 * Kind 1: once the speed test page's bottom layout is laid out, stores its size as the fragment's
 * screenWidth/screenHeight (the start button and circles are centred from them) and stops listening.
 */
class LayoutListener(private val fragment: SpeedtestFragment, private val kind: Int) :
    ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (kind != 1) return
        val layout = fragment.bottomLayout ?: return
        // A zero size means layout has not finished yet, so the listener stays for the next pass.
        if (layout.width == 0 || layout.height == 0) return
        // Removed before the size is stored, so the size is taken once even if later passes change
        // it.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        fragment.screenWidth = layout.width
        fragment.screenHeight = layout.height
    }
}
