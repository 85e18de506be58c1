/*
 * Holds the coverage map's filter choices: the selected network generations, the chosen network
 * and its display texts.
 */
package app.coverage

data class CoverageMapFilterSettings(
	var is2g3gSelected: Boolean,
	var is4gSelected: Boolean,
	var is5gSelected: Boolean,
	val isColorBlindMap: Boolean,
	var selectedNetworkId: Int,
	var selectedNetworkName: String,
	var selectedNetworkTypeDisplay: String)
