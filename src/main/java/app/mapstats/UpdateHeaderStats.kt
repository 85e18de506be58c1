/*
 * MapViewState that carries the header stats from getCurrentHeaderStats on each stats load.
 */
package app.mapstats

import app.stats.HeaderStats

data class UpdateHeaderStats(val headerStates: HeaderStats) : MapViewState()
