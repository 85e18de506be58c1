package download

import app.core.TrafficStatTagger
import app.live.check.LiveCheckCallback
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Downloads a URL with GET on the calling thread, tagged as SDK traffic, and hands the body (or
 * what went wrong) to [callback].
 */
class HttpDownloader(private val trafficStatTagger: TrafficStatTagger) {

    @Volatile
    var callback: LiveCheckCallback? = null

    /**
     * A 304 reports NOT_MODIFIED without a body. Socket, timeout, SSL and connect failures retry
     * until retryCounter reaches 3; an unknown host reports CONNECTION_FAILED at once; any other
     * exception is reported as a DownloadError.
     */
    fun fetchWithRetry(url: String, headers: HashMap<String, String>, retryCounter: Int) {
        try {
            trafficStatTagger.tag(Thread.currentThread())
            val connection = openConnection(url, headers)
            if (connection.responseCode != 304) {
                val body = readResponse(connection)
                callback?.onResult(BytesResult(body.toByteArray(), connection.headerFields))
            } else {
                callback?.onResult(DownloadOutcome.NOT_MODIFIED)
            }
        } catch (e: Exception) {
            if (e is SocketException || e is SocketTimeoutException || e is SSLException || e is ConnectException) {
                if (retryCounter == 3) {
                    callback?.onResult(DownloadOutcome.CONNECTION_FAILED)
                } else {
                    fetchWithRetry(url, headers, retryCounter + 1)
                }
            } else if (e is UnknownHostException || e is NoRouteToHostException) {
                callback?.onResult(DownloadOutcome.CONNECTION_FAILED)
            } else {
                callback?.onResult(DownloadError(2, e, null))
            }
        } finally {
            trafficStatTagger.untag(Thread.currentThread())
        }
    }

    @Throws(IOException::class)
    private fun readResponse(connection: HttpURLConnection): ByteArrayOutputStream {
        val out = ByteArrayOutputStream()
        BufferedInputStream(connection.inputStream).use { input ->
            val buffer = ByteArray(1024)
            var length: Int
            do {
                length = input.read(buffer)
                if (length > 0) out.write(buffer, 0, length)
            } while (length != -1)
        }
        connection.disconnect()
        return out
    }

    private fun openConnection(url: String, headers: HashMap<String, String>): HttpURLConnection {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "GET"
        connection.connectTimeout = 60000
        connection.readTimeout = 60000
        for ((key, value) in headers) {
            connection.setRequestProperty(key, value)
        }
        connection.connect()
        return connection
    }
}
