package datausage

/** Network interface kind a traffic counter belongs to. */
enum class DataInterface { CELL, WIFI }
