/*
 * Filters the adapter's city data source by the typed prefix and sorts the matches by distance
 * from the adapter's target location. It builds the list on the filter's background thread and
 * then swaps it into the adapter's cities list on the UI thread.
 */
package app.coveragemap

import android.widget.Filter
import app.coverage.City
import app.coverage.cityNameFilter as CoverageCityFilter
import app.coverage.DistanceComparator
import java.util.Locale

class CityFilter(private val adapter: CityAdapter) : Filter() {

    override fun performFiltering(inputSequence: CharSequence?): FilterResults? {
        val filteredList = ArrayList<City>()
        synchronized(adapter.lock) {
            // Normalises the query, so "  Lon " becomes "lon"; a null input becomes the text
            // "null", because Kotlin's toString on a null reference returns that text.
            val searchedPrefix = inputSequence.toString().lowercase(Locale.US).trim()
            val target = adapter.targetLocation
            filteredList.addAll(((adapter.cityListFilter.values as List<City>).asSequence()
                .filter(CoverageCityFilter(searchedPrefix)).sortedWith(DistanceComparator(target)))
                .toList())
        }

        val filteredResults = FilterResults().apply {
            values = filteredList
            count = filteredList.size
        }
        return filteredResults
    }

    /**
     * Replaces the adapter's whole list rather than merging, then notifies the views so the
     * dropdown redraws.
     */
    override fun publishResults(inputSequence: CharSequence?, results: FilterResults) {
        adapter.cities.clear()
        adapter.cities.addAll(results.values as ArrayList<City>)
        adapter.notifyDataSetChanged()
    }

    /**
     * The text put into the search field when a suggestion is picked is the city name.
     */
    override fun convertResultToString(resultValue: Any?): CharSequence {
        return (resultValue as City).name
    }
}
