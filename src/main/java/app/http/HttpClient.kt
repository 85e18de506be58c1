/*
 * Sends blocking HTTPS GET and POST requests and returns the response body as a string, or null
 * when the URL is rejected or the request fails. Each request starts in openConnection2, which
 * tells the tracker a request has begun, stores a new connection in the shared connection field,
 * and copies the headers onto it. readStream then loads the body into memory from that same field.
 * Once past the URL check, the finally block reports the finish to the tracker and disconnects.
 * cancel can be called from another thread to stop a read in progress.
 */
package app.http

import android.webkit.URLUtil
import com.google.android.gms.internal.measurement.ThreadFactoryProvider
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.URL
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.HttpsURLConnection
import org.koin.core.logger.Logger as CommandBase
import org.koin.core.parameter.ParametersHolder as ModuleContext
import org.koin.core.scope.Scope as ScopeResolver

class HttpClient {

    /**
     * Holds the connection for the request in progress; openConnection2 replaces it for each
     * request, and cancel sets it to null.
     */
    private var connection: Any?
    private val cancelled: Any?
    private val tracker: Any?

    constructor(logger: CommandBase, scope: ScopeResolver, moduleContext: ModuleContext?) {
        connection = logger
        cancelled = scope
        tracker = moduleContext
    }

    /**
     * The tracker given here is told when each request starts and finishes, and get2 and post both
     * require it to be non-null.
     */
    constructor(provider: ThreadFactoryProvider?) {
        connection = null
        cancelled = AtomicBoolean(false)
        tracker = provider
    }

    fun get2(url: String?, headers: HashMap<String, String>): String? {
        val provider = tracker as ThreadFactoryProvider?
        var result: String? = null
        // A URL that URLUtil rejects returns null before the tracker is told or a connection is
        // opened.
        if (!URLUtil.isValidUrl(url)) {
            return null
        }
        try {
            openConnection2(url, "GET", headers)
            (connection as HttpsURLConnection).connect()
            // readStream reads from the connection field, so it has to run after openConnection2
            // has set that field.
            result = readStream()
        } catch (e: IOException) {
            // a failed request returns null
        } catch (e: RuntimeException) {
            // a failed request returns null
        } finally {
            provider!!.onRequestFinished(Thread.currentThread())
            (connection as HttpsURLConnection?)?.disconnect()
        }

        // An error status makes inputStream throw IOException, so such responses also give null
        // rather than a body.
        return result
    }

    @Throws(IOException::class)
    private fun openConnection2(url: String?, method: String, headers: HashMap<String, String>) {
        (tracker as ThreadFactoryProvider).onRequestStarted(Thread.currentThread())
        // A plain http URL yields a non-HTTPS connection, so this cast throws ClassCastException;
        // the caller catches it as a RuntimeException and returns null.
        connection = URL(url).openConnection() as HttpsURLConnection
        val c = this.connection as HttpsURLConnection
        // The limit is 1000 ms for connecting and 1000 ms for each read, not for the whole
        // response.
        c.connectTimeout = 1000
        c.readTimeout = 1000
        c.requestMethod = method

        for (key in headers.keys) {
            c.addRequestProperty(key, headers[key])
        }
    }

    fun post(url: String?, body: String?, headers: HashMap<String, String>): String? {
        val provider = tracker as ThreadFactoryProvider?
        var result: String? = null
        if (!URLUtil.isValidUrl(url)) {
            return null
        }
        try {
            openConnection2(url, "POST", headers)
            val connection = connection as HttpsURLConnection
            // Both flags have to be set before connect, because the body is written through the
            // output stream afterwards.
            connection.doInput = true
            connection.doOutput = true
            connection.connect()

            // setup streams
            val os = OutputStreamWriter(connection.outputStream)
            os.write(body)

            os.flush()

            // Closing the writer finishes the request body before the response is read.
            os.close()
            result = readStream()
        } catch (e: IOException) {
            // a failed request returns null
        } catch (e: RuntimeException) {
            // a failed request returns null
        } finally {
            provider!!.onRequestFinished(Thread.currentThread())
            (connection as HttpsURLConnection?)?.disconnect()
        }

        return result
    }

    @Throws(IOException::class)
    private fun readStream(): String? {
        val os = ByteArrayOutputStream()
        val buf = ByteArray(2048)
        val inputStream = (connection as HttpsURLConnection).inputStream
        var c: Int
        // read returns -1 at the end of the stream; each pass copies up to 2048 bytes.
        while (inputStream.read(buf).also { c = it } != -1) {
            if (c > 0) {
                os.write(buf, 0, c)
            }
            // The flag is checked after every chunk, so a cancel returns only the bytes read so
            // far.
            if ((cancelled as AtomicBoolean).get()) {
                break
            }
        }
        // The bytes are decoded with the platform default charset.
        return os.toString()
    }

    fun cancel() {
        val connection = connection
        val atomicBoolean = cancelled as AtomicBoolean
        if (connection != null) {
            atomicBoolean.set(true)
            (connection as HttpsURLConnection).disconnect()
            this.connection = null
        }
        // The flag is cleared whether or not a connection existed, so a later request on this
        // instance does not start out cancelled.
        atomicBoolean.set(false)
    }
}
