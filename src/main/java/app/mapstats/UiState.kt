/*
 * MapViewState that wraps the shared MapAndStatsUiState instance without copying it.
 */
package app.mapstats

data class UiState(val state: MapAndStatsUiState) : MapViewState()
