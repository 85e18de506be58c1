package app.coverage

import app.coveragemap.CoverageMapFragment
import coveragemap.presentation.CitySelectedState
import java.util.Locale

/** Keeps cities whose ASCII name starts with [query], ignoring case and surrounding whitespace. */
fun cityNameFilter(query: String): (City) -> Boolean = { city ->
	city.asciiName.lowercase(Locale.US).trim().startsWith(query.lowercase(Locale.US).trim())
}

/** Hands the chosen city to the view model of [fragment]. */
fun citySelectionHandler(fragment: CoverageMapFragment): (City) -> Unit = { city ->
	fragment.viewModel.postState(CitySelectedState(city))
}
