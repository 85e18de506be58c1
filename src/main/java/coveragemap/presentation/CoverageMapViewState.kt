package coveragemap.presentation

/** A state that the coverage map view model posts for the fragment to render. */
abstract class CoverageMapViewState
