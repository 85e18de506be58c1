package download

import app.core.TrafficStatTagger
import app.live.check.LiveCheckCallback
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.net.URLConnection
import java.net.UnknownHostException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException

/**
 * Downloads a URL with GET on the calling thread, tagged as SDK traffic, and hands the body (or
 * what went wrong) to [callback]. Moved out of the merged io.sentry.internal.debugmeta.c_2 (its
 * variant 12).
 */
class HttpDownloader(private val trafficStatTagger: TrafficStatTagger) {

    /**
     * Set from another thread while a fetch runs; each use reads it once into a local.
     */
    @Volatile
    var callback: LiveCheckCallback? = null

    /**
     * Each attempt runs between tag() and untag() on the tagger for the current thread. Because a
     * retry is a nested call, every attempt's finally still runs untag() once. A 304 reports
     * NOT_MODIFIED without reading the body. Socket, timeout, SSL and connect failures retry until
     * retryCounter reaches 3, so a first call with 0 makes at most four attempts. An unknown host
     * reports CONNECTION_FAILED at once. Any other exception, including one thrown by the callback
     * inside the try, is reported as DownloadError.
     */
    fun fetchWithRetry(url: String, headers: HashMap<String, String>, retryCounter: Int) {
        try {
            trafficStatTagger.tag(Thread.currentThread())
            val connection: HttpURLConnection = openConnection(url, headers)
            val responseCode: Int = connection.responseCode

            if (responseCode != 304 /* Not Modified */) {
                val outBuffer: ByteArrayOutputStream = readResponse(connection)
                // A single read keeps the null check and the call on the same callback.
                val callback: LiveCheckCallback? = this.callback
                if (callback != null) {
                    callback.onResult(BytesResult(outBuffer.toByteArray(), connection.headerFields))
                }
            } else {
                val callback: LiveCheckCallback? = this.callback
                if (callback != null) {
                    callback.onResult(DownloadOutcome.NOT_MODIFIED)
                }
            }
        } catch (e: Exception) {
            val callback: LiveCheckCallback? = this.callback
            // These kinds retry at once, with no pause between attempts.
            if (e is SocketException || e is SocketTimeoutException || e is SSLException || e is ConnectException) {
                // Only equality ends the retries, so callers start the counter at 3 or below.
                if (retryCounter == 3) {
                    callback?.onResult(DownloadOutcome.CONNECTION_FAILED)
                } else {
                    // The retry runs inside this catch, so the outer finally untags only after
                    // every nested attempt has finished.
                    fetchWithRetry(url, headers, retryCounter + 1)
                }
            } else if (e is UnknownHostException || e is NoRouteToHostException) {
                callback?.onResult(DownloadOutcome.CONNECTION_FAILED)
            } else {
                // Code 2 marks every failure not handled above; the exception carries the detail,
                // and the message stays null.
                callback?.onResult(DownloadError(2, e, null))
            }
        } finally {
            // Runs even when the callback throws inside the catch, so the tag never outlives the
            // attempt.
            trafficStatTagger.untag(Thread.currentThread())
        }
    }

    /**
     * Reads in 1 KiB chunks until read returns -1, and a read of 0 just loops. The connection is
     * disconnected only after a full read. If a read throws, the stream is still closed by use.
     */
    @Throws(IOException::class)
    fun readResponse(connection: HttpURLConnection): ByteArrayOutputStream {
        val outBuffer: ByteArrayOutputStream = ByteArrayOutputStream()
        val `in`: InputStream = connection.inputStream
        BufferedInputStream(`in`).use { input ->
            val buffer = ByteArray(1024)
            var length: Int
            do {
                length = input.read(buffer)
                if (length > 0) {
                    outBuffer.write(buffer, 0, length)
                }
            } while (length != -1)
        }
        connection.disconnect()
        return outBuffer
    }

    /**
     * Request properties must be set before connect(), since setting them afterwards throws
     * IllegalStateException. Calling connect() here makes connection failures surface inside
     * fetchWithRetry's try. Both timeouts are 60000 ms, that is 60 s.
     */
    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun openConnection(url: String, headers: HashMap<String, String>): HttpURLConnection {
            val connection: HttpURLConnection
            val conn: URLConnection = URL(url).openConnection()
            // The check is case-sensitive, so a scheme written as "HTTPS" takes the plain cast.
            if (url.startsWith("https")) {
                connection = conn as HttpsURLConnection
            } else {
                // Any non-HTTP scheme fails this cast with ClassCastException, which
                // fetchWithRetry reports as a DownloadError with code 2.
                connection = conn as HttpURLConnection
            }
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
}
