package coveragemap.presentation

/** The coverage server could not be reached. */
object ErrorState : CoverageMapViewState() {
    /** Every network generation was unticked; the filter dialog ticks the last one again. */
    object NoNetworkSelected : CoverageMapViewState()
}
