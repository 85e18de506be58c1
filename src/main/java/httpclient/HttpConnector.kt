package httpclient

import app.core.TrafficStatTagger
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** Opens the SDK's GET connections; holds the tagger that its callers bracket requests with. */
class HttpConnector(val trafficStatTagger: TrafficStatTagger) {

    companion object {
        /** Opens and connects a GET request with one-minute timeouts; the caller disconnects it. */
        @JvmStatic
        @Throws(IOException::class)
        fun openConnection(url: String): HttpURLConnection {
            // The cast holds for http and https URLs only. A malformed URL throws
            // MalformedURLException, which is an IOException.
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            // Without these, the timeouts are 0, which means a stalled server would block the
            // caller without end.
            connection.connectTimeout = 60_000
            connection.readTimeout = 60_000
            connection.connect()
            return connection
        }
    }
}
