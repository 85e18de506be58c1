/*
 * Reloads the operator networks for a map query. It takes bounds, zoom and network ids from the
 * given params, but takes network types from the view model's current filter settings. It fetches
 * on the IO dispatcher and then replaces every entry in the view model's networks list except id
 * 0. If the selected id is missing from the result, the selection is reset to 0 before the new
 * entries are appended.
 */
package coveragemap.presentation

import app.coverage.NetworkQueryParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ApplyFilterLambda(
    private val viewModel: CoverageMapViewModel,
    private val filter: NetworkQueryParams
) {

    suspend operator fun invoke() {
        val currentFilters = viewModel.filterSettings

        // The network types in filter.networkTypes are not used; this list replaces them in the
        // query.
        val networkTypeList = viewModel.networkTypeRequestMapper.networkTypesFromCompat(currentFilters)
        val newNetworkList = withContext(Dispatchers.IO) {
            FetchNetworksLambda(
                viewModel,
                NetworkQueryParams(
                    maxLat = filter.maxLat,
                    maxLng = filter.maxLng,
                    minLat = filter.minLat,
                    minLng = filter.minLng,
                    zoom = filter.zoom,
                    networkTypes = networkTypeList,
                    networkIds = filter.networkIds
                )
            )()
        }

        // This keeps the id-0 entry that initialize adds, so the new list is appended after it.
        viewModel.networks.removeAll { it.networkId != 0 }

        // Fall back to "All" when the selected network is no longer in the result
        val selectedNetwork =
            newNetworkList.firstOrNull { it.networkId == viewModel.filterSettings.selectedNetworkId }
        // An id already at 0 is skipped. After the reset, updateSelectedNetwork finds only the
        // id-0 entry and takes its name.
        if (selectedNetwork == null &&
            viewModel.filterSettings.selectedNetworkId != 0
        ) {
            viewModel.filterSettings.selectedNetworkId = 0
            viewModel.updateSelectedNetwork()
        }

        viewModel.networks.addAll(newNetworkList)
    }
}
