package app.mapstats

/** A state that the map & stats view model emits for the fragment to render. */
abstract class MapViewState
