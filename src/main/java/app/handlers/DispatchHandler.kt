/*
 * A single class implements many callback interfaces, and the constructor's kind picks which
 * branch each override runs, while target holds the object that branch casts and works on. The
 * branches cover a SQLite event store (reading dropped-event counters, pruning old events,
 * clearing counters inside transactions), Sentry scope updates and an event filter, player
 * component suppliers, a display-rate helper, IME content commits, and a gzip JSON POST. Kind 5
 * builds a second instance with kind 10, so the cursor from its grouped count query comes back
 * into apply. Each branch casts target without a check, so a kind paired with a target of the
 * wrong type throws ClassCastException.
 */
package app.handlers

import Y0.s0_2

import android.content.ClipData
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Display

import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector

import io.sentry.D0_2
import io.sentry.F0_2
import io.sentry.F1_2
import io.sentry.G0
import io.sentry.H1_2
import io.sentry.Z0_2
import io.sentry.k1_2

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.HashMap
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

// Shared callback implementation; [kind] selects which behaviour a call performs.
class DispatchHandler(
    val target: Any?,
    val kind: Int
) : k1_2, V0.b_2, U0.g_2, w2.g_2, e3.n,
    S1.j_2, K0.d_2, e1.c_2, G0, D0_2 {

    /**
     * The argument is ignored: a fresh holder is stored on the target scope as q, then a context
     * built from the holder's r and s, with y set to "auto", goes to every scope observer.
     */
    override fun b(value: b2.g_2?) {
        val holder = b2.g_2(12)

        val scope = (target as F0_2)


        // Assigned before the observers run, so any observer that reads scope.q already sees the
        // new holder.
        scope.q = holder

        val newContext = F1_2(holder.r as io.sentry.protocol.t_2, holder.s as H1_2, "default", null, null)
        newContext.y = "auto"

        for (observer in scope.j.getScopeObservers()) {
            observer.f(newContext, scope)
        }
    }

    /**
     * Kind 10 reads each cursor row as (count, transport name) and records it on the store with
     * reason MESSAGE_TOO_OLD, returning null; every other kind encodes the event and returns its
     * UTF-8 bytes.
     */
    override fun apply(o: Any?): Any? {
        return when (kind) {
            10 -> {
                val cursor = o as Cursor
                val store = target as U0.i_2
                // The cursor starts before the first row, so an empty result records nothing; rows
                // (3,"a") and (1,"b") make two E calls.
                while (cursor.moveToNext()) {
                    val count = cursor.getInt(0)
                    val transportName = cursor.getString(1)
                    store.E(count, Q0.c_2.MESSAGE_TOO_OLD, transportName)
                }
                null
            }
            else -> {
                val event = o as b4.E_2
                val encoded = b4.F_2.b.v(event)
                encoded.toByteArray(Charsets.UTF_8)
            }
        }
    }

    /**
     * Kinds 4, 5 and 6 run inside a transaction; endTransaction sits in finally, so any exception
     * before setTransactionSuccessful rolls the work back.
     */
    override fun c(): Any? {
        return when(kind) {
            4 -> {
                val store = (target as U0.c_2) as U0.i_2
                Q0.a_2.e
                val builder = MetricsBuilder()
                builder.c = null
                builder.r = ArrayList()
                builder.s = null
                builder.t = ""
                val map = HashMap<Any?, Any?>()
                val database = store.a()
                database.beginTransaction()
                try {
                    // Every dropped-event row is passed to the callback built with map and
                    // builder, and O's result, cast to Q0.a_2, is returned once the transaction
                    // commits.
                    val metrics = U0.i_2.O(
                        database.rawQuery(
                            "SELECT log_source, reason, events_dropped_count FROM log_event_dropped",
                            arrayOf<String>()),
                        S0.a_2(store, map, builder, 3)
                    ) as Q0.a_2
                    database.setTransactionSuccessful()
                    metrics
                } finally {
                    database.endTransaction()
                }
            }
            5  -> {
                val store = (target as U0.d_2) as U0.i_2
                // events older than this timestamp are removed
                val cutoff = store.r.z() - store.t.d
                val database = store.a()
                database.beginTransaction()
                try {
                    val args = arrayOf(cutoff.toString())
                    // The count query runs before the delete with the same argument, so the counts
                    // recorded through kind 10 cover exactly the rows about to be deleted; in the
                    // reverse order nothing would be counted.
                    U0.i_2.O(
                        database.rawQuery(
                            "SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name",
                            args
                        ),
                        DispatchHandler(store, 10)
                    )
                    // The number of deleted rows becomes the result of c.
                    val deleted = database.delete("events", "timestamp_ms < ?", args)
                    database.setTransactionSuccessful()
                    deleted
                } finally {
                    database.endTransaction()
                }
            }
            6 -> {
                val store = ((target as T0.k_2).i as U0.i_2)
                val database = store.a()
                database.beginTransaction()
                try {
                    // Clearing the counters and stamping last_metrics_upload_ms share one
                    // transaction, so both happen or neither does.
                    database.compileStatement("DELETE FROM log_event_dropped").execute()
                    database.compileStatement(
                        "UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.r.z()
                    ).execute()
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                null
            }
            else -> {
                val owner = target as T0.l_2
                // Every item that j returns for TransactionFunction(19) is passed to owner.c.a
                // with 1 and false, and the branch returns null.
                for (context in (owner.b as U0.i_2).j(TransactionFunction(19)) as Iterable<N0.i_2>) {
                    owner.c.a(context, 1, false)
                }
                null
            }
        }
    }

    override fun f(scope: F0_2) {
        when (kind) {
            26 -> {
                val tracker = target as io.sentry.android.core.internal.gestures.f
                // The identity check and the clear sit under scope.m's lock, so a value another
                // thread has just replaced is not cleared.
                synchronized(scope.m) {
                    if (scope.a === tracker.e) {
                        scope.a()
                    }
                }
            }
            27 -> {
                val capture = target as io.sentry.android.replay.capture.j_2
                scope.b(capture.i())
            }
            else -> {
                val capture = target as io.sentry.android.replay.capture.r_2
                scope.b(capture.i())
                val screen = scope.c
                // Only the text after the last dot is kept, so "com.app.MainActivity" gives
                // "MainActivity", a value with no dot is kept whole, and null stays null.
                val s = screen?.substringAfterLast('.')
                val property = io.sentry.android.replay.capture.f.r[2]
                // The value is written through the delegated property capture.l, using the third
                // entry of io.sentry.android.replay.capture.f.r.
                capture.l.setValue(capture, property, s)
            }
        }
    }

    /**
     * Passes target to the listener method chosen by kind; kind 17 passes target's a.H instead,
     * and any kind other than 14 to 18 falls to s.
     */
    override fun invoke(o: Any?)  {
        val listener = o as s0_2
        val s = target
        when(kind) {
            14  -> listener.B(s as Y0.b0_2)
            15  -> listener.n(target as List<Nothing>)
            16 -> listener.r(target as H1.c_2)
            17 -> listener.B((target as Y0.y_2).a.H)
            18 -> listener.i(target as r1.c_2)
            else  -> listener.s(target as T1.v_2)
        }
    }

    /**
     * Kinds 12 and 13 return target itself with a typed cast; any other kind returns target's O.
     */
    override fun get(): Any?  {
        return when (kind) {
            12 -> return target as DefaultLoadControl
            13 -> return target as DefaultTrackSelector
            else-> return (target as Y0.H_2).O
        }
    }

    /**
     * Returns null to drop the event. A model entry drops it when it appears anywhere in
     * Build.MODEL, so "Pixel" matches "Pixel 7", but Build.ID must equal a v entry exactly, and
     * then only an IllegalStateException whose message mentions the alarm limit is dropped.
     */
    fun filterEvent(event: Z0_2, hint: io.sentry.u_2): Z0_2? {

        val _mySdk = target as A4.a_2

        val blockList2 = _mySdk.u as List<String>
        if (blockList2.any { it in Build.MODEL }) return null

        val blockList3 = (_mySdk.t as A4.b_2).b.get() as List<String>
        if (blockList3.any { it in Build.MODEL }) return null

        val blockList4 = _mySdk.v as List<String>
        if (Build.ID in blockList4) {
            val error = event.a()
            if (error is IllegalStateException ) {
                val throwable = event.a()
                if (throwable != null) {
                    throwable.message?.let {
                        if (it.contains("Maximum limit of concurrent alarms")) return null
                    }
                }
            }
        }
        return event
    }


    override fun i(o: Any?): w2.o_2 {


        // The argument is ignored and the result comes from target alone.
        return z4.f.e(target as X3.h_2)
    }


    /**
     * Returns true only when P.Q_2.j returns null. On API 25 and above with flag bit 1 set,
     * permission is requested first, and a failure is logged and returns false before anything is
     * committed.
     */
    fun commitContentFromIme(content: P0.c_2, flags: Int, opts: Bundle?): Boolean {
        var extras = opts
        if (Build.VERSION.SDK_INT >= 25 && flags and 1 != 0) {
            try {
                (content.c as U.g_2).d()
            } catch (e : Exception) {
                io.sentry.android.core.t_2.t(
                    "InputConnectionCompat", "Can't insert content from IME; " +
                            "requestPermission() failed", e
                )
                return false
            }
            val inputContentInfo = (content.c as U.g_2).a() as Parcelable?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable(
                "androidx.core.view.extra.INPUT_CONTENT_INFO",
                inputContentInfo
            )
        }
        val info = content.c as U.g_2
        val clip = ClipData(
            info.getDescription(),
            ClipData.Item(info.c())
        )
        // API 31 and above use V3.c_2; older versions fill a P.d_2 by hand, and both get the same
        // clip and the value 2.
        val builder: P.c_2 = if (Build.VERSION.SDK_INT >= 31) V3.c_2(
            clip,
            2
        ) else {
            val legacyBuilder = P.d_2()
            legacyBuilder.r = clip
            legacyBuilder.s = 2
            legacyBuilder
        }
        builder.h(info.e())
        builder.setExtras(extras)

        val payload  = builder.build()
        return P.Q_2.j(target as k.t_2, payload) == null
    }

    override fun d(value: Long): Long {
        val header = target as e1.p_2
        // value times header.e is computed as a Long before the division by 1,000,000, so the
        // product must fit in a Long; the bounds passed to k are 0 and j - 1.
        return S1.E_2.k(value * header.e / 1000000L, 0L, header.j - 1L)
    }

    fun onDisplayChanged(display: Display?) {
        val helper = target as T1.p_2
        if (display != null) {
            // frame duration in nanoseconds, and 80% of it
            helper.k = (1E09 / display.refreshRate).toLong()
            helper.l = helper.k * 80L / 100L
        } else {
            S1.a_2.M("VideoFrameReleaseHelper", "Unable to query display refresh rate")
            helper.k = -9223372036854775807L
            helper.l = -9223372036854775807L
        }
    }

    

    /**
     * POSTs the body as gzip JSON with redirects off. Connection and unknown-host failures return
     * 500, and encoding or other write IOExceptions return 400 without reading a reply. A 301, 302
     * or 307 returns the Location URL, any other non-200 returns only its code, and a 200 returns
     * the parsed body's a value.
     */
    @Throws(IOException::class)
    fun sendRequest(request: Any?): HttpResponse {

        val httpRequest = request as L0.b_2

        val StartTime = target as L0.c_2

        var url = httpRequest.a


        if (    Log.isLoggable(a.a_2.K("CctTransportBackend")
            , 4)) {
            String.format("Making request to: %s", url)
        }

        val o = httpRequest.a.openConnection() as HttpURLConnection
        o.setConnectTimeout(30000)
        // The connect timeout is fixed at 30 s, while the read timeout comes from target's g.
        o.setReadTimeout(StartTime.g)
        o.setDoOutput(true)
        // Redirects are not followed, so the caller receives the Location URL and decides what to
        // do.
        o.setInstanceFollowRedirects(false)
        o.setRequestMethod("POST")
        o.setRequestProperty("User-Agent", "datatransport/3.1.9 android/")
        o.setRequestProperty("Content-Encoding", "gzip")
        o.setRequestProperty("Content-Type", "application/json")
        o.setRequestProperty("Accept-Encoding", "gzip")
        val apiKey = httpRequest.c
        if (apiKey != null) {
            o.setRequestProperty("X-Goog-Api-Key", apiKey)
        }
        // ConnectException and UnknownHostException are caught before the general IOException, so
        // they map to 500 rather than 400.
        try {
            o.outputStream.use { outputStream ->
                GZIPOutputStream(outputStream).use { gzipOS ->

                    val dataEncoder = StartTime.a_3

                    val requestBody = httpRequest.b

                    val bufferedWriter = BufferedWriter(OutputStreamWriter(gzipOS))

                    val config = dataEncoder.r as K3.d_2
                    val encoder = K3.e_2(
                        bufferedWriter,
                        config.a,
                        config.b,
                        config.c,
                        config.d
                    )
                    encoder.h(requestBody)
                    encoder.j()
                    // The BufferedWriter itself is never closed, so without this flush, text still
                    // in its buffer would be lost when the gzip stream closes and writes its
                    // trailer.
                    encoder.b.flush()
                }
            }
        } catch (e: ConnectException) {
            a.a_2.p("CctTransportBackend", "Couldn't open connection, returning with 500", e)
            return HttpResponse(500, null, 0)
        } catch (e : UnknownHostException) {
            a.a_2.p("CctTransportBackend", "Couldn't open connection, returning with 500", e)

            return  HttpResponse( 500 , null , 0 )
        } catch (e : I3.b_2 ) {
            a.a_2.p( "CctTransportBackend", "Couldn't encode request, returning with 400" , e)

            return  HttpResponse( 400 , null , 0 )
        } catch (e : IOException ) {
            a.a_2.p( "CctTransportBackend", "Couldn't encode request, returning with 400" , e)


            return  HttpResponse( 400 , null , 0 )

        }

        val opResult = o.getResponseCode()

        if (Log.isLoggable(a.a_2.K( "CctTransportBackend"), 4)) {
            String.format( "Status Code: %d", opResult  )
        }

        a.a_2.m( o.getHeaderField("Content-Type")  , "CctTransportBackend",
            "Content-Type: %s")

        a.a_2.m( o.getHeaderField("Content-Encoding") , "CctTransportBackend",
            "Content-Encoding: %s")

        if ((opResult == 302|| opResult == 301
            ) || opResult == 307) {
            // A missing or malformed Location header makes URL throw, and that exception leaves
            // this method uncaught.
            url = URL(o.getHeaderField("Location"))
            return(HttpResponse(opResult, url, 0))
        }

        if (opResult != 200) {
            return(HttpResponse(opResult, null, 0))
        }

        // The body is gunzipped only when the response's Content-Encoding is exactly "gzip", and
        // both streams close when reading ends.
        o.getInputStream().use { inputStream ->

            val isGzip = "gzip" == o.getHeaderField("Content-Encoding")

            (if (isGzip) GZIPInputStream(inputStream) else inputStream).use { stream ->

                val response = M0.m_2.a(BufferedReader(InputStreamReader(stream)))

                return(HttpResponse(opResult, null, response.a))
            }
        }

        }
}
