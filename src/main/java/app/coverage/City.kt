/*
 * Holds one city's names, region and coordinates, and derives from them an Android Location and a
 * label for display.
 */
package app.coverage

import android.location.Location

data class City (
	val countryName: String,
	val name: String,
	val asciiName: String,
	val region: String,
	val latitude: Double,
	val longitude: Double) {
	
	val location = Location("city").apply {
		latitude = this@City.latitude
		longitude = this@City.longitude
	}
	
	val displayName = buildString {
		append(countryName)
		// A blank region is skipped, so the label is then just the country name.
		if (region.isNotBlank()) {
			append(", ")
			append(region)
		}
	}
	
}
