/*
 * Holds one TileUrlFactory, injected into TileRenderer by the DI definitions.
 */
package app.di.modules

import app.coverage.TileUrlFactory

class TileUrlHolder(val tileUrlFactory: TileUrlFactory)
