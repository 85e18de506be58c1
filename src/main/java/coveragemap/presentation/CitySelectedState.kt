/*
 * Screen state that carries one chosen city for the coverage map.
 */
package coveragemap.presentation

import app.coverage.City

data class CitySelectedState(
    val city: City
) : CoverageMapViewState()
