/*
 * Bundles a map viewport's bounds, its zoom level and the network filters for one coverage query.
 */
package app.coverage

data class NetworkQueryParams(
	val maxLat: Double,
	val maxLng: Double,
	val minLat: Double,
	val minLng: Double,
	val zoom: Float,
	val networkTypes: List<Any?>,
	val networkIds: List<Any?>
)
