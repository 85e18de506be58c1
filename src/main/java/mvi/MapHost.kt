package mvi

/** A screen that shows a Google map with a coverage tile overlay. */
interface MapHost {
    /**
     * The host owns the map. Both methods act on the screen's own map.
     */
    fun clearMap()

    fun resetTileOverlay()
}
