/*
 * FilterEvent that carries a chosen FilterView as the view model's action type.
 */
package app.mapstats

import results.FilterView

data class UpdateFilterSelected(val filter: FilterView) : FilterEvent()
