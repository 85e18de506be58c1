/*
 * Supplies the city auto-suggestion rows. The adapter shows only its own cities list, which
 * CityFilter fills from the data source, filtered by the typed text and ordered by distance from
 * targetLocation. getView inflates a row or reuses one, then fills in the name and display name.
 */
package app.coveragemap

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.TextView
import meteor.test.and.grade.internet.connection.speed.R
import app.coverage.City
import app.coverage.CityDataSource
import com.google.android.gms.maps.model.LatLng

class CityAdapter(context: Context, val cityListFilter: CityDataSource) :
    ArrayAdapter<City>(context, R.layout.item_city_auto_suggestion, cityListFilter.values as MutableList<City>) {
    /**
     * Monitor that CityFilter holds while it reads the data source values and targetLocation on
     * the filtering thread.
     */
    val lock = Any()
    val cities = ArrayList<City>()
    /**
     * Reference point for the distance ordering in CityFilter; it stays at (0, 0) until a caller
     * assigns it.
     */
    var targetLocation: LatLng = LatLng(0.0, 0.0)

    /**
     * Counts cities, not the list passed to the ArrayAdapter constructor, so the adapter reports
     * zero rows until the first filter result is published.
     */
    override fun getCount(): Int {
        return cities.size
    }

    override fun getItem(position: Int): City {
        return cities[position]
    }

    override fun getFilter(): Filter {
        return CityFilter(this)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_city_auto_suggestion, parent, false)
        }
        // Lookup view for data population
        val titleTextView: TextView = convertView!!.findViewById(R.id.city_name)
        val subTitleTextView: TextView = convertView.findViewById(R.id.city_middle_name)
        val city: City = cities[position]

        titleTextView.text = city.name
        subTitleTextView.text = city.displayName

        // Only the last row, for example position 4 of 5 cities, has its bottom divider set to
        // GONE.
        if (position == cities.size - 1) {
            val divider: View = convertView.findViewById(R.id.bottom_view)
            divider.visibility = View.GONE
        }
        return convertView
    }
}
