/*
 * View state that carries a freshly loaded city list to the screen.
 */
package coveragemap.presentation

import app.coverage.City

data class UpdateCitiesList(
    val cityList: ArrayList<City>
) : CoverageMapViewState()
