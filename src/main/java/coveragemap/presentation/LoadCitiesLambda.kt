/*
 * Fetches the city list on the IO dispatcher through FetchCitiesLambda, then posts it to the view
 * model as UpdateCitiesList.
 */
package coveragemap.presentation

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadCitiesLambda(
    private val viewModel: CoverageMapViewModel
) {

    suspend operator fun invoke() {
        val cityList = withContext(Dispatchers.IO) {
            FetchCitiesLambda(viewModel)()
        }

        viewModel.postState(UpdateCitiesList(cityList))
    }
}
