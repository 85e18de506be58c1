/*
 * Turns the filter settings into a slash-joined label and a list of generation codes.
 */
package app.coverage

object NetworkTypeFormatter {
	fun compatToDisplayFormatted(settings: CoverageMapFilterSettings): String {
		val result = StringBuilder()
		if (settings.is2g3gSelected) {
			result.append("2G/3G")
		}
		if (settings.is4gSelected) {
			// A slash goes in only after an earlier item, so 2G/3G plus 5G gives "2G/3G/5G".
			if (settings.is2g3gSelected) {
				result.append('/')
			}
			result.append("4G")
		}
		if (settings.is5gSelected) {
			if (settings.is4gSelected || settings.is2g3gSelected) {
				result.append('/')
			}
			result.append("5G")
		}
		return result.toString()
	}
	
	fun networkTypesFromCompat(settings: CoverageMapFilterSettings): List<String> {
		return mutableListOf<String>().apply {
			// 2G/3G adds two codes, "2" then "3".
			if (settings.is2g3gSelected) {
				add("2")
				add("3")
			}
			if (settings.is4gSelected) {
				add("4")
			}
		}
	}
}
