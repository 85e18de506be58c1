package tasks

import android.os.AsyncTask
import urlcheck.UrlCheckCallback
import java.lang.ref.WeakReference
import java.net.InetAddress
import java.net.URL

/** Looks up the host and address of the video URL in the background and hands them to the callback. */
@Suppress("DEPRECATION")
class UrlCheckTask(val kind: Int) : AsyncTask<String, Void, Array<String?>>() {
    var callbackRef: WeakReference<UrlCheckCallback>? = null

    @Deprecated("Deprecated in Java")
    override fun doInBackground(vararg urls: String): Array<String?> {
        // A malformed URL or an empty argument list gives a null host rather than an exception.
        val host = try { URL(urls[0]).host } catch (e: Exception) { null }
        val address = try { InetAddress.getByName(host).hostAddress } catch (e: Exception) { null }
        val result = arrayOf(host, address)
        // The callback runs here on the background thread, not in onPostExecute. It is skipped
        // once the callback has been collected.
        callbackRef?.get()?.onChecked(result[0], result[1])
        return result
    }
}
