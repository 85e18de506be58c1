package coveragemap.presentation

import app.coverage.City
import meteor.test.and.grade.internet.connection.speed.R

/**
 * The cities for the search field, read once from the app's city list (res/raw/cities: tab
 * separated country, name, ASCII name, region, latitude, longitude) and kept in the city cache.
 */
class FetchCitiesLambda(private val viewModel: CoverageMapViewModel) {

    operator fun invoke(): ArrayList<City> {
        val cache = viewModel.cityRepository
        // Locking the shared list keeps two concurrent first calls from both filling it.
        synchronized(cache.items) {
            if (cache.items.isEmpty()) {
                cache.application.resources.openRawResource(R.raw.cities).bufferedReader().useLines { lines ->
                    lines.filter { it.isNotBlank() }.forEach { line ->
                        val f = line.split('\t')
                        // A line with fewer than six tab fields, or a non-numeric coordinate,
                        // throws.
                        cache.items.add(City(f[0], f[1], f[2], f[3], f[4].toDouble(), f[5].toDouble()))
                    }
                }
            }
            // Returns a copy, so callers can change their list without touching the cache.
            return ArrayList(cache.items.map { it as City })
        }
    }
}
