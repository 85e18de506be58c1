/*
 * Handles a tap on one speed-filter button of the map. When the tapped filter differs from the
 * selected one, it stores the filter's value in preferences, resets every button's look, and, for
 * the matching button, logs the event, posts the new selection and reloads the map results.
 */
package app.map

import app.mapstats.MapAndStatsViewModel
import app.mapstats.UpdateFilterSelected

import prefs.PreferencesManager
import preferences.SpeedFilter

import results.FilterView
import meteor.test.and.grade.internet.connection.speed.R

import ui.Analytics

import android.graphics.Color
import android.view.View

import java.util.ArrayList

/**
 * A simple listener for the state of the map filters to be changed.
 */
internal class FilterClickListener(
    private val fragment: MapStatsFragment,
    private val filters: ArrayList<FilterView>,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View) {

        // Track what filter was used, change it and update the map
        val viewModel: MapAndStatsViewModel = fragment.viewModel
        val filter: SpeedFilter = filters[position].speedFilter
        // Reference comparison: tapping the filter that is already selected does nothing.
        if (viewModel.getSelectedFilter() !== filter) {
            val preferencesManager: PreferencesManager = viewModel.preferencesManager
            preferencesManager.getPreferences().edit().putInt("pref_map_filter", filter.value)
                .apply()
            // Each button gets the shadow background and white text, and only a button whose
            // filter is the tapped one triggers tracking, the selection update and the reload.
            for (filterView in filters) {
                filterView.view.setBackgroundResource(R.drawable.shadow)
                filterView.view.setTextColor(Color.WHITE)
                if (filter === filterView.speedFilter) {
                    Analytics.INSTANCE.trackEvent("map_and_stats_fragment", "filter_map", filter.name)
                    viewModel.postAction(UpdateFilterSelected(filterView))
                    viewModel.loadResultsForFilter()
                }
            }
        }
    }
}
