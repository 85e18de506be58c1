package pagecallbacks

import androidx.viewpager2.widget.ViewPager2
import android.app.Activity
import ui.Analytics

/** The main pager's page callback: reports each page that comes into view as a screen view. */
class PageChangeCallback(val activity: Activity, val kind: Int) : ViewPager2.OnPageChangeCallback() {
    /**
     * Every position past 2 is reported as history. A new page needs its own case here.
     */
    override fun onPageSelected(position: Int) {
        // The names are the ones each page's analytics events use.
        val screen = when (position) {
            0 -> "speedtest_fragment"
            1 -> "map_and_stats_fragment"
            2 -> "coverage_fragment"
            else -> "history_fragment"
        }
        Analytics.INSTANCE.reportScreenView(activity, screen)
    }
}
