package app.mapstats

/** A one-off action that the map & stats view model hands to the fragment. */
abstract class FilterEvent
