/*
 * Wraps the whole coverage map UI state so it can be posted as a view state.
 */
package coveragemap.presentation

data class UiState(
    val state: CoverageMapUiState
) : CoverageMapViewState()
