/*
 * Holds two comparators: one sorts cities nearest first relative to a fixed point, the other ranks
 * toggle-group buttons by checked state, then pressed state, then child index.
 */
package app.coverage

import android.location.Location
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.button.MaterialButton
import com.google.android.material.button.MaterialButtonToggleGroup
import kotlin.comparisons.compareValues

/** Orders cities by their distance to [target]. */
class DistanceComparator(private val target: LatLng) : Comparator<City> {
	
	override fun compare(left: City, right: City): Int {
		val results = FloatArray(1)
		// distanceBetween writes the distance in meters into results[0], and each city gets its
		// own array here.
		Location.distanceBetween(left.latitude, left.longitude, target.latitude, target.longitude, results)
		val distanceA = results[0]
		val otherResults = FloatArray(1)
		Location.distanceBetween(right.latitude, right.longitude, target.latitude, target.longitude, otherResults)
		val distanceB = otherResults[0]
		// Ascending order puts nearer cities first, and equal distances compare as 0.
		return compareValues(distanceA, distanceB)
	}
	
}

/** Orders the buttons of [group] by their flag, then pressed state, then position in the group. */
class ToggleButtonOrderComparator(private val group: MaterialButtonToggleGroup) : Comparator<MaterialButton> {
	
	override fun compare(left: MaterialButton, right: MaterialButton): Int {
		// Boolean order puts false before true, so unchecked buttons come before checked ones.
		var result = left.isChecked.compareTo(right.isChecked)
		if (result == 0) {
			result = left.isPressed.compareTo(right.isPressed)
			if (result == 0) {
				// The position tie-break orders buttons that match in both states by layout order,
				// and a button outside the group gets index -1 and sorts first.
				result = group.indexOfChild(left).compareTo(group.indexOfChild(right))
			}
		}
		return result
	}
	
}
