/*
 * The operator network held in a checked radio button's tag becomes the filter's selected network,
 * and the fragment's view model is then asked to update.
 */
package app.coveragemap

import android.widget.RadioGroup
import app.coverage.CoverageMapFilterSettings
import meteor.test.and.grade.internet.connection.speed.feature.coveragemap.domain.OperatorNetwork

/** The operator picked in the filter dialog becomes the selected network. */
class NetworkSelectionListener(
    private val filterSettings: CoverageMapFilterSettings,
    private val fragment: CoverageMapFragment
) : RadioGroup.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        // If there is no such view or its tag is not an OperatorNetwork, the call returns early
        // and the filter stays unchanged.
        val network = group.findViewById<android.view.View?>(checkedId)?.tag as? OperatorNetwork ?: return
        filterSettings.selectedNetworkId = network.networkId
        fragment.viewModel.updateSelectedNetwork()
    }
}
