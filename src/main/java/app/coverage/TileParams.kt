package app.coverage

/** One map tile: its column, row and zoom level. */
data class TileParams(val x: Int, val y: Int, val zoom: Int)
