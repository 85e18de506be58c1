package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.coveragemap.CoverageMapFragment
import app.map.MapStatsFragment
import app.speedtest.SpeedtestFragment
import speedtest.HistoryFragment

/** The main screen's four pages in tab order: speed test, map & stats, coverage, history. */
class MainPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    /**
     * Keep this equal to the pages in createFragment. Any position from 3 up gets another
     * HistoryFragment.
     */
    override fun getItemCount(): Int = 4

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> SpeedtestFragment()
        1 -> MapStatsFragment()
        2 -> CoverageMapFragment()
        else -> HistoryFragment()
    }
}
