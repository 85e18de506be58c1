/*
 * Decides whether a URL counts as a live stream in two probes. First, a direct connection reads
 * the status code and headers. Only if the content type matches and the status is not a redirect
 * does it run a download with a LiveCheckCallback installed. The method and the callback share a
 * boolean and a one-count latch: the callback sets the verdict, and the method reads it after
 * waiting on the latch.
 */
package app.live.check

import download.HttpDownloader
import download.HttpResult
import httpclient.HttpConnector
import kotlin.jvm.internal.Ref
import java.net.HttpURLConnection
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class LiveVideoChecker(
    val downloader: HttpDownloader,
    val connectionDetails: HttpConnector
) : LiveStreamProbe {

    final override fun isUrlAllowed(url: String): Boolean {
        val provider = connectionDetails.trafficStatTagger
        var connection: HttpURLConnection? = null
        val result = try {
            val thread = Thread.currentThread()
            // The tag and untag calls bracket the request on the current thread; finally makes sure untag
            // runs even when opening fails.
            provider.tag(thread)
            val opened = HttpConnector.openConnection(url)
            connection = opened
            HttpResult(
                opened.getResponseCode(),
                opened.getHeaderFields()
            )
        } catch (e: Exception) {
            // A failure while opening leaves both the code and the headers null, which then fails
            // the content-type check below.
            HttpResult(null, null)
        } finally {
            connection?.disconnect()
            val thread = Thread.currentThread()
            provider.untag(thread)
        }

        val headers = result.headers
        // Only the first value is compared, and it must match exactly, so a value carrying extra
        // parameters is rejected.
        val firstValue = headers?.get("content-type")?.get(0) ?: "Unknown"
        if (firstValue != "application/dash+xml") {
            "Facebook live video wrong response content type: $firstValue"
            return false
        }

        val statusCode = result.responseCode
        if ((statusCode == null || statusCode != 302) && (statusCode == null || statusCode != 301) && (statusCode == null || statusCode != 303)) {
            val resultFlag = Ref.BooleanRef()
            // The verdict starts as true, so if no result arrives before the wait ends, the URL
            // counts as allowed.
            resultFlag.element = true
            val latch = CountDownLatch(1)

            val callback = LiveCheckCallback(this, resultFlag, latch)
            downloader.callback = callback

            try {
                downloader.fetchWithRetry(url, HashMap(), 0)
            } catch (e: Exception) {
            }

            // Give the download callback up to two seconds to report
            latch.await(2000L, TimeUnit.MILLISECONDS)
            downloader.callback = null
            return resultFlag.element
        }
        // A 301, 302 or 303 status is rejected without downloading.
        return false
    }
}
