/*
 * Enforces that at least one network generation stays selected in the filter dialog whenever a
 * checkbox changes. kind picks which of the three filter settings flags the listener writes. A
 * valid change updates that flag and asks the view model to refresh the selected network. An
 * invalid change reports NoNetworkSelected and checks the box again.
 */
package app.coveragemap

import android.view.View
import android.widget.CompoundButton
import app.coverage.CoverageMapFilterSettings
import coveragemap.presentation.ErrorState

/**
 *
 * kind: 0 - [CoverageMapFilterSettings.is2g3gSelected]
 * kind: 1 - [CoverageMapFilterSettings.is4gSelected]
 * else - [CoverageMapFilterSettings.is5gSelected]
 */
class FilterCheckedListener(
    private val fragment: CoverageMapFragment,
    private val filterState: CoverageMapFilterSettings,
    private val kind: Int
) : CompoundButton.OnCheckedChangeListener {
    /**
     * The 2G/3G and 4G branches count 5G only when its checkbox is visible, but the 5G branch
     * counts the other two regardless. For example, with 4G unchecked and 5G hidden but checked,
     * unchecking 2G/3G is rejected.
     */
    override fun onCheckedChanged(compoundButton: CompoundButton?, isChecked: Boolean) {
        when (kind) {
            0 -> {
                if (isChecked || fragment.filterBinding!!.checkBox4g.isChecked || (fragment.filterBinding!!.checkBox5g.visibility == View.VISIBLE && fragment.filterBinding!!.checkBox5g.isChecked)) {
                    filterState.is2g3gSelected = isChecked
                    fragment.viewModel.updateSelectedNetwork()
                } else {
                    fragment.viewModel.reportError(ErrorState.NoNetworkSelected)
                    // Checking the box again fires this listener once more with isChecked true,
                    // which stores true and refreshes the network.
                    fragment.filterBinding!!.checkBox2g3g.isChecked = true
                }
            }

            1 -> {
                if (isChecked || fragment.filterBinding!!.checkBox2g3g.isChecked || (fragment.filterBinding!!.checkBox5g.visibility == View.VISIBLE && fragment.filterBinding!!.checkBox5g.isChecked)) {
                    filterState.is4gSelected = isChecked
                    fragment.viewModel.updateSelectedNetwork()
                } else {
                    fragment.viewModel.reportError(ErrorState.NoNetworkSelected)
                    fragment.filterBinding!!.checkBox4g.isChecked = true
                }
            }

            else -> {
                if (isChecked || fragment.filterBinding!!.checkBox2g3g.isChecked || fragment.filterBinding!!.checkBox4g.isChecked) {
                    filterState.is5gSelected = isChecked
                    fragment.viewModel.updateSelectedNetwork()
                } else {
                    fragment.viewModel.reportError(ErrorState.NoNetworkSelected)
                    fragment.filterBinding!!.checkBox5g.isChecked = true
                }
            }
        }
    }
}
