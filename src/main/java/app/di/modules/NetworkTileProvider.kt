/*
 * Serves map tiles by downloading each one over HTTPS and handing the stream to a TileRenderer for
 * conversion. The URL comes from the renderer's URL factory, built from the tile coordinates and
 * the current filter settings, so changing coverageMapFilterSettings affects only tiles requested
 * afterwards.
 */
package app.di.modules

import app.coverage.CoverageMapFilterSettings
import app.coverage.TileParams
import app.coverage.TileRenderer
import com.google.android.gms.maps.model.Tile
import com.google.android.gms.maps.model.TileProvider
import java.io.IOException
import java.io.InputStream
import java.net.URL
import javax.net.ssl.HttpsURLConnection

class NetworkTileProvider(val tileFactory: TileRenderer) : TileProvider {
    var coverageMapFilterSettings: CoverageMapFilterSettings =
        CoverageMapFilterSettings(true, true, false, false, 0, "", "")

    override fun getTile(x: Int, y: Int, zoom: Int): Tile {
        val tileParams = TileParams(x, y, zoom)
        val settings = coverageMapFilterSettings
        val renderer = tileFactory
        val urlHolder = renderer.tileDataDownloader
        var stream: InputStream? = null
        try {
            val url = urlHolder.tileUrlFactory.buildUrl(tileParams, settings)
            val connection = URL(url).openConnection() as HttpsURLConnection
            connection.requestMethod = "GET"
            // Each timeout is 60000 ms, one minute.
            connection.connectTimeout = 60000
            connection.readTimeout = 60000
            connection.connect()
            stream = connection.inputStream
        } catch (e: IOException) {
            // A failed download leaves the stream null for the renderer.
        }
        // use closes the stream afterwards, also when it is null, and the renderer's bytes become
        // a 256 by 256 tile.
        return stream.use { Tile(256, 256, renderer.renderTile(it)) }
    }
}
