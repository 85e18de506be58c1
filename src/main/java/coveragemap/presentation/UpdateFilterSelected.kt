/*
 * View state that updateSelectedNetwork posts with the current filter settings.
 */
package coveragemap.presentation

import app.coverage.CoverageMapFilterSettings

data class UpdateFilterSelected(
    val filterSettings: CoverageMapFilterSettings
) : CoverageMapViewState()
