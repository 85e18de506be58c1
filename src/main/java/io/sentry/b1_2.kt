/*
 * Holds an integer kind in c and two untyped slots, r and s; each constructor sets c and fills the
 * slots, and each method casts r and s to the types it expects. A method therefore only works on
 * an instance built by the matching constructor, and a wrong pairing fails with a
 * ClassCastException. The behaviours cover: JSON string escaping; reading and writing a
 * server-selection config; network and Wi-Fi queries; action-mode callbacks; trimmed lists of
 * timed entries; failing pending results and tasks; running ordered filters and actions; view
 * animations; level-filtered logging; and mapping stored job results. The slots also hold a lazily
 * frozen map, an edit-text watcher and colour stops.
 */
package io.sentry

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PointF
import android.net.ConnectivityManager
import android.net.DhcpInfo
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.view.ActionMode
import android.view.Menu
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.EditText

import com.google.android.gms.common.api.Status
import com.google.android.gms.internal.measurement.l3_2

import java.io.IOException
import java.util.Collections
import java.util.TreeMap
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArraySet

import org.json.JSONException
import org.json.JSONObject

public class b1_2 : G1.p_2, z5.g_2, H1.g_2, P0.b_2, V5.b_2, T6.a_2,
    com.google.android.gms.internal.measurement.C_2, ILogger {
    /**
     * Set once by a constructor; d() picks its branch from it and toString() only builds its
     * custom text when it is 20.
     */
    @JvmField
    val c: Int
    /**
     * r and s hold whatever the constructor of the current kind put there; m() resets both to
     * null.
     */
    @JvmField
    var r: Any? = null
    @JvmField
    var s: Any? = null

    public companion object {
        /**
         * Volatile so the double-checked locking in w() never hands out a partly built instance.
         */
        @Volatile
        @JvmField
        var t: b1_2? = null

        // Quotes and escapes each string as a JSON string literal.
        @JvmStatic
        public fun F(vararg strings: String): b1_2 {
            try {
                // One encoded segment per input string, in the same order as the inputs.
                val segments = arrayOfNulls<l7.k_2>(strings.size)
                val buffer = l7.h_2()
                for (index in strings.indices) {
                    val string = strings[index]
                    // Lookup table indexed by character code for characters below 0x80; a null
                    // entry means the character is copied unchanged.
                    val replacements = O5.p_2.c
                    buffer.a0(34)
                    val length = string.length
                    // Start of the run of characters that has not been written yet, so unescaped
                    // text is copied in bulk rather than one character at a time.
                    var last = 0
                    for (position in 0 until length) {
                        val ch = string[position]
                        val replacement: String?
                        if (ch < '\u0080') {
                            replacement = replacements[ch.code]
                            if (replacement == null) {
                                continue
                            }
                        } else if (ch == '\u2028') {
                            // U+2028 and U+2029 are escaped even though they are outside the
                            // table; every other character at or above 0x80 is kept as is.
                            replacement = "\\u2028"
                        } else {
                            if (ch != '\u2029') {
                                continue
                            }
                            replacement = "\\u2029"
                        }
                        if (last < position) {
                            buffer.f0(string, last, position)
                        }
                        buffer.e0(replacement)
                        last = position + 1
                    }
                    if (last < length) {
                        buffer.f0(string, last, length)
                    }
                    buffer.a0(34)
                    buffer.J()
                    segments[index] = buffer.O(buffer.r)
                }
                // Kind 10, with r holding a copy of the input strings and s holding the value
                // built from the encoded segments.
                return b1_2(10, strings.clone(), l7.r_2.c(segments), false)
            } catch (ex: IOException) {
                // The buffer is in memory, so an IOException is not expected here and is rethrown
                // unchecked.
                throw AssertionError(ex)
            }
        }

        @JvmStatic
        public fun w(): b1_2 {
            // Double-checked locking: the first caller creates a kind 0 instance, whose r and s
            // are the two copy-on-write sets used by f() and h().
            if (t == null) {
                synchronized(b1_2::class.java) {
                    if (t == null) {
                        t = b1_2(0)
                    }
                }
            }
            return t!!
        }
    }

    /**
     * True only when the config in s has a non-empty a, a c other than -1, and a g.b that differs
     * from C5.m_2.a. The default config built in z() has c of -1, so A returns false for it.
     */
    public fun A(): Boolean {
        if (!(s as C5.g_2).a.isEmpty()) {
            if ((s as C5.g_2).c != -1) {
                if ((s as C5.g_2).g.b != C5.m_2.a) {
                    return true
                }
            }
        }
        return false
    }

    public fun B(): Boolean {
        val permissions = s as A3.a_2
        // Without the network-state permission the connectivity manager is never queried and the
        // result is false.
        val hasNetworkStatePermission = permissions.p(Manifest.permission.ACCESS_NETWORK_STATE)
        if (!hasNetworkStatePermission) {
            return false
        }
        var activeNetworkInfo: NetworkInfo? = null
        if (permissions.p(Manifest.permission.ACCESS_NETWORK_STATE)) {
            val connectivityManager = r as ConnectivityManager?
            if (connectivityManager != null) {
                activeNetworkInfo = connectivityManager.activeNetworkInfo
            }
        }
        // A missing manager or no active network both count as not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected
    }

    /**
     * Writes every field of the config under its JSON key; the three server lists go through the
     * mapper in r.
     */
    public fun C(input: C5.T_2): JSONObject {
        val mapper = r as B5.a_2
        var json: JSONObject
        try {
            json = JSONObject()
            json.put("server_selection_latency_threshold", input.a)
            json.put(
                "server_selection_latency_threshold_2g",
                input.b
            )
            json.put(
                    "server_selection_latency_threshold_2gp",
                    input.c
            )
            json.put(
                    "server_selection_latency_threshold_3g",
                    input.d
            )
            json.put(
                    "server_selection_latency_threshold_3gp",
                    input.e
            )
            json.put(
                    "server_selection_latency_threshold_4g",
                    input.f
            )
            json.put(
                    "server_selection_method",
                    input.g
            )
            json.put(
                    "download_servers",
                    mapper.i(input.h)
            )
            json.put(
                    "upload_servers",
                    mapper.i(input.i)
            )
            json.put(
                    "latency_servers",
                    mapper.i(input.j)
            )
        } catch (throwable: JSONException) {
            // If any put fails, none of the partly filled object is returned; the result is
            // whatever o0.a_2.v builds from the reporter in s and the error.
            json = o0.a_2.v(s as A4.a_2, throwable)
        }
        return json
    }

    // D, the server-response test config's parse, moved to
    // app.speedtest.config.ConfigJsonMapper.parseServerResponseTestConfig (its measurement config map).

    public fun E(
            json: JSONObject?,
            fallbackConfig: C5.T_2,
    ): C5.T_2 {
        // A null object means no override, so the fallback is returned unchanged.
        if (json == null) {
            return fallbackConfig
        }

        try {
            // Each key falls back on its own. For example, {"server_selection_latency_threshold":
            // 50} gives a threshold of 50, and every other field comes from fallbackConfig.
            val threshold = json.optInt("server_selection_latency_threshold", fallbackConfig.a)
            val threshold2g = json.optInt(
                        "server_selection_latency_threshold_2g",
            fallbackConfig.b
            )
            val threshold2gp = json.optInt(
                        "server_selection_latency_threshold_2gp",
            fallbackConfig.c
            )
            val threshold3g = json.optInt(
                        "server_selection_latency_threshold_3g",
            fallbackConfig.d
            )
            val threshold3gp = json.optInt(
                        "server_selection_latency_threshold_3gp",
            fallbackConfig.e
            )
            val threshold4g = json.optInt(
                        "server_selection_latency_threshold_4g",
            fallbackConfig.f
            )
            val selectionMethod = json.optString(
                        "server_selection_method",
            fallbackConfig.g
            )

            val mapper = r as B5.a_2
            // A list is replaced only when its key is present. If the key is present but its value
            // is not an array, getJSONArray throws and the catch below applies.
            val downloadServers = if (json.has("download_servers")) {
                mapper.E(json.getJSONArray("download_servers"))
            } else fallbackConfig.h
            val uploadServers = if (json.has("upload_servers")) {
                mapper.E(json.getJSONArray("upload_servers"))
            } else fallbackConfig.i
            val latencyServers = if (json.has("latency_servers")) {
                mapper.E(json.getJSONArray("latency_servers"))
            } else fallbackConfig.j
            return C5.T_2(
                threshold,
                threshold2g,
                threshold2gp,
                threshold3g,
                threshold3gp,
                threshold4g,
                selectionMethod,
                downloadServers,
                uploadServers,
                latencyServers
            )
        } catch (throwable: JSONException) {
            // Any JSONException discards all the values already read and returns the whole
            // fallback after reporting the error.
            A4.a_2.F(throwable)
            return fallbackConfig
        }
    }

    public fun G(mode: i.a_2) {
        // Forwards the destroy call to the wrapped platform callback, with the mode wrapped
        // through U on the object in r.
        val wrapper = r as B1.f
        val wrapped = wrapper.U(mode)
        (wrapper.c as ActionMode.Callback).onDestroyActionMode(wrapped)
        val delegate = s as e.A_2
        // Removes the callback N queued on the decor view, but only when M is set.
        if (delegate.M != null) {
            delegate.B_3.decorView.removeCallbacks(delegate.N)
        }
        if (delegate.L != null) {
            // Any animation still stored in O is stopped through b() before a new one is started
            // on L toward 0 and stored back in O.
            delegate.O?.b()

            val anim = P.Q_2.a(delegate.L)
            anim.a(0f)
            delegate.O = anim

            // The listener is attached last, once the new animation is already stored in O.
            anim.d(e.q_2(this, 2))
        }
        // Drops the delegate's reference in K_3, then passes R to P.C_2.c and calls the delegate's
        // I().
        delegate.K_3 = null
        P.C_2.c(delegate.R)
        delegate.I()
    }

    public fun H(mode: i.a_2, menu: j.l_2): Boolean {
        // Passes the delegate's R to P.C_2.c before the callback sees the mode.
        P.C_2.c((s as e.A_2).R)
        val wrapper = r as B1.f
        val wrapped = wrapper.U(mode)
        val menus = wrapper.t as q.k_2<j.l_2, Menu>
        // Wrapped menus are cached per menu in the map held in t, so repeated prepare calls pass
        // the same Menu object. The first call for a menu builds the wrapper with the Context held
        // in r.
        var wrappedMenu = menus.getOrDefault(menu, null) as Menu?
        if (wrappedMenu == null) {
            wrappedMenu = j.A_2(wrapper.r as Context, menu)
            menus.put(menu, wrappedMenu)
        }
        return (wrapper.c as ActionMode.Callback).onPrepareActionMode(wrapped, wrappedMenu)
    }

    public fun I() {
        // Keeps only the 10 newest entries whose b is "core", then lists them first and the others
        // after them. When there are 10 or fewer core entries the list is left unchanged.
        synchronized(s as ArrayList<*>) {
            val nonCoreEntries = (s as ArrayList<a5.r_2>).filter { it.b != "core" }
            val coreEntries = (s as ArrayList<a5.r_2>).filter { it.b == "core" }

            // Example: 12 core and 3 other entries become the last 10 core entries followed by the
            // 3 others, 13 entries in all.
            if (coreEntries.size > 10) {
                val trimmedCoreEntries = coreEntries.takeLast(10)
                (s as ArrayList<a5.r_2>).clear()
                (s as ArrayList<a5.r_2>).addAll(trimmedCoreEntries)
                (s as ArrayList<a5.r_2>).addAll(nonCoreEntries)
            }
        }
    }

    public fun J() {
        synchronized(s as ArrayList<*>) {
            // Caps the list at 15 by dropping entries from the front. After a trim by I() the
            // front holds core entries, so those are the ones removed first.
            while ((s as ArrayList<*>).size > 15) {
                (s as ArrayList<*>).removeAt(0)
            }
        }
    }

    public fun K(
        all: Boolean,
        status: Status,
    ) {
        // Each map is copied while holding its own lock, so the loops below run without holding
        // either lock and are not affected by changes made meanwhile.
        val firstCopy =
            synchronized(r as Map<*, *>) {
                HashMap(r as Map<Any?, Any?>)
            }

        val tasksCopy =
            synchronized(s as Map<*, *>) {
                HashMap(s as Map<Any?, Any?>)
            }

        for (entry in firstCopy.entries) {
            // With all set, every pending result is failed with the status; otherwise only entries
            // whose flag is true are.
            if (all || entry.value as Boolean) {
                (entry.key as com.google.android.gms.common.api.internal.BasePendingResult<*>).forceFailureUnlessReady(status)
            }
        }

        // Tasks follow the same rule and each is completed with an error built from the status.
        for ((task, wasSet) in tasksCopy) {
            if (!all && !(wasSet as Boolean)) {
                continue
            }
            (task as w2.h_2).b(Z1.d_2(status))
        }
    }

    public fun L(
            runtime: B1.f,
            event: com.google.android.gms.internal.measurement.c_2
    ) {
        // Filters run in ascending key order, because both maps are TreeMaps built by the kind 22
        // constructor.
        val eventWrapper = l3_2(event)
        val filters = r as TreeMap<Int, com.google.android.gms.internal.measurement.p_2>
        for (key in filters.keys) {
            // The event state is copied before each filter so that a filter's changes can be
            // undone.
            val stateCopy = event.b.clone() as com.google.android.gms.internal.measurement.d_2
            val result = filters[key]!!.a(runtime, Collections.singletonList(eventWrapper))
            val code = if (result is com.google.android.gms.internal.measurement.h_2) {
                com.google.android.gms.internal.measurement.Q1_2.k(result.c)
            } else {
                -1
            }
            // A code of 2, or a result that is not an h_2 (code -1), restores the copied state.
            // Any other code keeps the filter's changes.
            if (code == 2 || code == -1) {
                event.b = stateCopy
            }
        }
        val actions = s as TreeMap<Int, com.google.android.gms.internal.measurement.p_2>
        // Actions run after all filters, again in key order; their result code is computed but not
        // acted on.
        for (key in actions.keys) {
            val result = actions[key]!!.a(runtime, Collections.singletonList(eventWrapper))
            if (result is com.google.android.gms.internal.measurement.h_2) {
                com.google.android.gms.internal.measurement.Q1_2.k(result.c)
            }
        }
    }

    override fun T(): R1.Z {
        // Wraps the result from the object in r together with the list in s; Z below does the same
        // for the call that takes a parent and a previous value.
        return com.google.android.gms.internal.measurement.O1_2((r as G1.p_2).T(), s as List<Nothing>)
    }

    override fun Z(
        parent: G1.l_2,
        previous: G1.i_2?,
    ): R1.Z {
        return com.google.android.gms.internal.measurement.O1_2((r as G1.p_2).Z(parent, previous), s as List<Nothing>)
    }

    override fun a() {
        val target = s as W6.c_2
        val point = r as PointF
        target.K.j(target.r, point.x, point.y, 0, 300, null, target.I)
    }

    override fun b(timeUs: Long): Int {
        val times = s as LongArray
        // The search result is returned as is unless it equals or passes the array length, which
        // is reported as -1.
        val index = S1.E_2.b(times, timeUs, false)
        return if (index >= times.size) -1 else index
    }

    public fun c(value: Any?, name: String) {
        (r as ArrayList<String>).add("$name=$value")
    }

    override fun c0(value: Any?): Any? {
        // Returns null when the input is null or when the mapper in s gives no JSON. Otherwise it
        // copies the id, success flag, task name and job type, and stamps the current time as the
        // creation time.
        val result = value as x5.d_2?
        var mapped: u5.b_2? = null
        if (result != null) {
            val json = (s as p5.d_2).n(result) as String?
            if (json != null) {
                val id = result.b()
                val succeeded = result.d()
                val taskName = result.e()
                val jobType = result.c()
                val createdAt = System.currentTimeMillis()
                mapped = u5.b_2(id, succeeded, createdAt, taskName, jobType, json)
            }
        }
        return mapped
    }

    override suspend fun d(collector: V5.c_2) {
        // Kind 13 collects from the flow in r and, if that yields a Throwable, hands the collector
        // and the error to the function in s. Every other kind delegates to r with the collector
        // wrapped together with s.
        when (c) {
            13 -> {
                val error = V5.o_2.a(r as V5.b_2, collector) as Throwable?
                if (error != null) {
                    (s as suspend (V5.c_2, Throwable) -> Unit)(collector, error)
                }
            }
            else -> {
                (r as b1_2).d(b4.z_2(collector, s as b4.C_2))
            }
        }
    }

    public fun e(task: J5.g_2) {
        synchronized(s as ArrayList<*>) {
            // The entry is built from the task after task.b() is called, so it sees any change
            // that call makes. It is stamped with the current time.
            task.b()
            val entry = a5.r_2(task.b, task.a, System.currentTimeMillis())
            (s as ArrayList<a5.r_2>).add(entry)
            // The inner lock is the same list's monitor and is re-entrant, so this cannot
            // deadlock. The entries that Y.p_2 selects are removed before trimming.
            synchronized(s as ArrayList<*>) {
                (s as ArrayList<a5.r_2>).removeAll(Y.p_2(this, 1))
            }
            // Trimming runs in this order: core entries first, then the overall cap of 15.
            I()
            J()
        }
    }

    public fun f(integration: String) {
        // Fails fast on a missing name; a name that is already in the set is not added a second
        // time.
        j2.g_2.Z(integration, "integration is required.")
        (r as CopyOnWriteArraySet<String>).add(integration)
    }

    public fun g(
            prefix: String,
            info: C4.e_2,
    ) {
        val properties =
            arrayOf(
                i4.e_2(info.a, "TYPE"),
                i4.e_2(info.b, "SUBTYPE"),
                i4.e_2(info.c as Boolean?, "IS_CONNECTED"),
            )
        // Stamps the TYPE, SUBTYPE and IS_CONNECTED properties with the time from s and passes
        // them, under the given prefix, to the object in r.
        val time = (s as P4.e_2).n()
        (r as D6.d_2).j(i4.f(prefix, properties, time, 0))
    }

    override fun get(): Any? {
        val context = (r as P0.c_2).c as Context
        val value = (s as O0.f).get()
        return O0.g_2(context, value as O0.e_2)
    }

    public fun h(name: String) {
        // Adds a package entry for the given name to the set in s; adding an equal entry twice
        // leaves one.
        val sdkPackage = io.sentry.protocol.u_2(name, "7.14.0")
        (s as CopyOnWriteArraySet<io.sentry.protocol.u_2>).add(sdkPackage)
    }

    public fun i(view: View, targetX: Float, targetY: Float, delay: Int, duration: Int) {
        j(view, targetX, targetY, delay, duration, null, null)
    }

    public fun j(
        view: View?,
        targetX: Float,
        targetY: Float,
        delay: Int,
        duration: Int,
        listener: T6.a_2?,
        interpolator: Interpolator?,
    ) {
        // A null view is ignored and s keeps its current value.
        if (view == null) return

        val xAnim = ObjectAnimator.ofFloat(view, "x", targetX)
        val yAnim = ObjectAnimator.ofFloat(view, "y", targetY)
        // Each call puts a new AnimatorSet in s, so s always holds the most recently started
        // animation.
        s = AnimatorSet()

        // Without an explicit interpolator, the one in r is used; the kind 28 constructor loads
        // accelerate_decelerate there.
        if (interpolator == null) {
            (s as AnimatorSet).setInterpolator(r as Interpolator?)
        } else {
            (s as AnimatorSet).setInterpolator(interpolator)
        }
        if (delay > 0) (s as AnimatorSet).setStartDelay(
                delay.toLong(),
        )
        (s as AnimatorSet).playTogether(xAnim, yAnim)
        // A duration of zero or less falls back to 310 ms; a delay of zero or less leaves the
        // start delay unset.
        if (duration > 0) {
            (s as AnimatorSet).setDuration(
                    duration.toLong(),
            )
        } else {
            (s as AnimatorSet).setDuration(
                    310,
            )
        }

        if (listener != null) {
            (s as AnimatorSet).addListener(g6.b_2(listener, 1))
        }

        (s as AnimatorSet).start()
    }

    override fun k(position: Int): Long {
        // Both checks run before indexing, so positions outside 0 until size fail in the check
        // rather than in the array access.
        S1.a_2.f(position >= 0)
        S1.a_2.f(position < (s as LongArray).size)
        return (s as LongArray)[position]
    }

    override fun l(level: d1_2, message: String, vararg args: Any?) {
        // Forwards to the logger in s only when a logger is set and o() accepts the level; r() and
        // t() below apply the same rule.
        val logger = s as ILogger?
        if (logger != null && o(level)) {
            logger.l(level, message, *args)
        }
    }

    public fun m() {
        // After this every method that casts r or s fails until the slots are set again.
        r = null
        s = null
    }

    override fun n(value: Any?): Any? {
        val stored = value as u5.b_2?
        var result: x5.d_2? = null
        if (stored != null) {
            // The stored job type text is resolved to a type, and a null type maps to branch -1,
            // which yields no result.
            val jobType = P4.k_2.a(stored.d)
            // The switch map turns the enum ordinal into a branch number: 1 to 19 are mapped, -1
            // and 20 to 31 give null, and any other value throws.
            val branch = if (jobType == null) -1 else J4.a_2.`$EnumSwitchMapping$0`[jobType.ordinal]
            val json = stored.f
            val id = stored.a
            val mapper = s as p5.d_2
            // A result that cannot be parsed is left unmapped.
            when (branch) {
                -1, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31 -> {
                }
                // Each mapped branch parses the stored JSON with the mapper in s and then attaches
                // the stored id to the parsed result.
                1 -> try {
                    val parsed = mapper.c0(json) as Q4.n?
                    if (parsed != null) {
                        result = Q4.n.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                2 -> try {
                    val parsed = mapper.c0(json) as Q4.V_2?
                    if (parsed != null) {
                        result = Q4.V_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                3 -> try {
                    val parsed = mapper.c0(json) as Q4.Y_2?
                    if (parsed != null) {
                        result = parsed.i(id)
                    }
                } catch (ignored: Exception) {
                }
                4 -> try {
                    val parsed = mapper.c0(json) as Q4.u_2?
                    if (parsed != null) {
                        result = Q4.u_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                5 -> try {
                    val parsed = mapper.c0(json) as Q4.f?
                    if (parsed != null) {
                        result = Q4.f.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                6 -> try {
                    val parsed = mapper.c0(json) as Q4.h_2?
                    if (parsed != null) {
                        result = Q4.h_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                7 -> try {
                    val parsed = mapper.c0(json) as Q4.U_2?
                    if (parsed != null) {
                        result = Q4.U_2.i(parsed, id, null, 524286)
                    }
                } catch (ignored: Exception) {
                }
                8 -> try {
                    val parsed = mapper.c0(json) as Q4.B_2?
                    if (parsed != null) {
                        // Branches 8 and 18 build the result directly from the parsed fields,
                        // placing the stored id first.
                        result = Q4.B_2(id, parsed.b, parsed.f, parsed.c, parsed.d, parsed.e, parsed.g)
                    }
                } catch (ignored: Exception) {
                }
                9 -> try {
                    val parsed = mapper.c0(json) as Q4.Q_2?
                    if (parsed != null) {
                        result = Q4.Q_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                10 -> try {
                    val parsed = mapper.c0(json) as Q4.M_2?
                    if (parsed != null) {
                        result = Q4.M_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                11 -> try {
                    val parsed = mapper.c0(json) as Q4.O_2?
                    if (parsed != null) {
                        result = Q4.O_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                12 -> try {
                    val parsed = mapper.c0(json) as Q4.N_2?
                    if (parsed != null) {
                        result = Q4.N_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                13 -> try {
                    val parsed = mapper.c0(json) as Q4.s_2?
                    if (parsed != null) {
                        result = Q4.s_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                14 -> try {
                    val parsed = mapper.c0(json) as Q4.C_2?
                    if (parsed != null) {
                        result = Q4.C_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                15 -> try {
                    val parsed = mapper.c0(json) as Q4.p_2?
                    if (parsed != null) {
                        result = Q4.p_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                16 -> try {
                    val parsed = mapper.c0(json) as Q4.a0_2?
                    if (parsed != null) {
                        result = Q4.a0_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                17 -> try {
                    val parsed = mapper.c0(json) as D4.b_2?
                    if (parsed != null) {
                        result = D4.b_2.i(parsed, id)
                    }
                } catch (ignored: Exception) {
                }
                18 -> try {
                    val parsed = mapper.c0(json) as Q4.Z?
                    if (parsed != null) {
                        result = Q4.Z(id, parsed.b, parsed.d, parsed.c, parsed.e, parsed.f, parsed.g)
                    }
                } catch (ignored: Exception) {
                }
                19 -> try {
                    val parsed = mapper.c0(json) as Q4.r_2?
                    if (parsed != null) {
                        result = Q4.r_2.i(parsed, id, null, 126)
                    }
                } catch (ignored: Exception) {
                }
                else -> throw NoWhenBranchMatchedException()
            }
        }
        return result
    }

    override fun o(level: d1_2?): Boolean {
        // The diagnostic level is read before the null check, but it is only compared when level
        // is non-null.
        val currentLevel: d1_2? = (r as r1_2).getDiagnosticLevel()
        if (level == null) {
            return false;
        } else {
            // Accepts only in debug mode and only for levels whose ordinal is at least that of the
            // diagnostic level. With the diagnostic level at ordinal 1, a level at ordinal 0 is
            // dropped and one at ordinal 2 is logged.
            return ((r as r1_2).isDebug()) && (level.ordinal >= currentLevel!!.ordinal)
        }
    }

    override fun p(fn: com.google.android.gms.internal.measurement.o_2): B1.f {
        // Calls s0 on r, registers fn on the result under the name held in s, and returns that
        // result.
        val copy = (r as B1.f).s0()
        copy.x0(s as String, fn)
        return copy
    }

    override fun q(time: Long): List<H1.b_2> {
        // An index of -1 means no entry applies at this time, and the result is then an empty
        // list.
        val index = S1.E_2.f(s as LongArray, time, false)
        if (index != -1) {
            val cue = (r as Array<H1.b_2>)[index]
            // The H entry is never returned as a cue; it gives an empty list.
            if (cue !== H1.b_2.H) {
                return Collections.singletonList(cue)
            }
        }
        return Collections.emptyList()
    }

    override fun r(level: d1_2, throwable: Throwable?, message: String, vararg args: Any?) {
        val logger = s as ILogger?
        if (logger != null && o(level)) {
            logger.r(level, throwable, message, *args)
        }
    }

    override fun s(): Int {
        return (s as LongArray).size
    }

    override fun t(level: d1_2, message: String, throwable: Throwable?) {
        val logger = s as ILogger?
        if (logger != null && o(level)) {
            logger.t(level, message, throwable)
        }
    }

    override fun toString(): String {
        // Only kind 20 builds its own text, joining the name=value parts added by c(). Parts "a=1"
        // and "b=2" on an owner of class Foo give "Foo{a=1, b=2}".
        if (c == 20) {

            val sb = StringBuilder(100)
            sb.append(s!!.javaClass.simpleName).append('{')
            val parts = r as ArrayList<String>
            val size = parts.size
            for (index in 0 until size) {
                sb.append(parts[index])
                if (index < size - 1) {
                    sb.append(", ")
                }
            }
            sb.append('}')
            return sb.toString()
        } else {
            return super.toString()
        }
    }

    public fun u(taskName: String): Boolean {
        // True when any entry in the config's g.b has an a equal to taskName; an empty collection
        // gives false.
        val tasks = (s as C5.g_2).g.b
        return tasks.any { (it as C5.Q_2).a == taskName }
    }

    public fun v(): DhcpInfo? {
        // Returns null without the Wi-Fi state permission or when no WifiManager is held in r.
        val allowed =
            (s as A3.a_2).p(Manifest.permission.ACCESS_WIFI_STATE)
        if (allowed) {
            val wifiManager = r as WifiManager?
            if (wifiManager != null) {
                return wifiManager.getDhcpInfo()
            }
        }
        return null
    }

    public fun x(): C4.e_2 {
        var networkInfo: NetworkInfo? = null
        val allowed: Boolean =
            (s as A3.a_2).p(Manifest.permission.ACCESS_NETWORK_STATE)
        if (allowed) {
            val connectivityManager = r as ConnectivityManager?
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo()
            }
        }
        // No permission, no manager or no active network all give type -1, subtype -1 and a null
        // connected flag.
        if (networkInfo == null) {
            return C4.e_2(-1, -1, null)
        }
        return C4.e_2(
                networkInfo.getType(),
                networkInfo.getSubtype(),
                networkInfo.isConnected(),
        )
    }

    @Synchronized
    public fun y(): Map<Any?, Any?> {
        // The first call freezes a read-only copy of the map in r. Later changes to r are not seen
        // until m() clears s.
        if (s == null) {
            s = Collections.unmodifiableMap(HashMap(r as HashMap<Any?, Any?>))
        }
        return s as Map<Any?, Any?>
    }

    public fun z() {
        // A config string persisted under this key is tried first. On success it replaces the
        // default and the method returns early.
        val curConfigKey = "sdk_config_json-back"
        val locator = r as f4.b_2
        val persisted = locator.O().q(curConfigKey, null)

        if (persisted != null) {
            val result = locator.l().s(persisted)
            if (result is C5.i_2) {
                s = result.a
                f4.k_2.a()
                return
            }
            // Only the two result types are expected; any other type throws.
            if (result !is C5.h_2) {
                throw NoWhenBranchMatchedException()
            }
            // On a parse failure, the error is reported, the persisted string is cleared and -1 is
            // stored under "back". Control then falls through to the default config.
            locator.p()
            A4.a_2.D(result.a, "ConfigRepositoryImpl: initialiseConfig()")
            locator.O().z(curConfigKey, null)
            locator.O().y(-1L, "back")
        }

        // Default config with both numbers set to -1; f4.k_2.a() is called whether the persisted
        // or the default config is used.
        s = C5.g_2("", -1, -1, "", "", y3.k0_2.m(), C5.S_2(C5.N_2(), C5.m_2.a, true))
        f4.k_2.a()
    }

    /**
     * The parameter order is kind, second, first: the third argument goes to r and the second to
     * s.
     */
    public constructor(kind: Int, second: Any?, first: Any?) {
        c = kind
        r = first
        s = second
    }

    /**
     * The trailing flag only selects this overload; the arguments go to r and s in the order
     * given.
     */
    public constructor(kind: Int, first: Any?, second: Any?, marker: Boolean) {
        c = kind
        r = first
        s = second
    }

    /**
     * Leaves both slots null.
     */
    public constructor(kind: Int, marker: Boolean) {
        c = kind
    }

    /**
     * Kind 20: the owner passes the b2.A_2.j check, and r starts as an empty list filled by c()
     * and read by toString().
     */
    public constructor(owner: Any?) {
        c = 20
        b2.A_2.j(owner)
        s = owner
        r = ArrayList<String>()
    }

    /**
     * Kind 16: the third parameter is not stored.
     */
    public constructor(name: String, source: h2.a_2, ignored: V2.e_2) {
        c = 16
        s = name
        r = source
    }

    /**
     * Kind 19: s starts as the empty entry list used by e(), I() and J().
     */
    public constructor(dateTimeRepository: N3.f) {
        c = 19
        r = dateTimeRepository
        s = ArrayList<a5.r_2>()
    }

    /**
     * Kinds 2 and 3 store the same pair of types; the trailing byte only selects kind 3.
     */
    public constructor(serverResponseTestServerConfigMapper: B5.a_2, crashReporter: A4.a_2) {
        c = 2
        r = serverResponseTestServerConfigMapper
        s = crashReporter
    }

    public constructor(testServerItemMapper: B5.a_2, crashReporter: A4.a_2, marker: Byte) {
        c = 3
        r = testServerItemMapper
        s = crashReporter
    }

    /**
     * Kind 29: the options are required because o() reads them on every log call, while the logger
     * may be null, which turns logging off.
     */
    public constructor(options: r1_2, logger: ILogger?) {
        c = 29
        j2.g_2.Z(options, "SentryOptions is required.")
        r = options
        s = logger
    }

    public constructor(serviceLocator: f4.b_2) {
        c = 18
        r = serviceLocator
        // The default config is set before z() runs, so s is never null while loading and keeps
        // the default if nothing persisted is valid.
        s = C5.g_2("", -1, -1, "", "", y3.k0_2.m(), C5.S_2(C5.N_2(), C5.m_2.a, true))
        z()
    }

    public constructor(context: Context) {
        // Kind 28 fills only r, which gives j() its default interpolator; s is set by the first
        // call to j().
        c = 28
        r = AnimationUtils.loadInterpolator(context, android.R.interpolator.accelerate_decelerate)
    }

    public constructor(dateTimeRepository: N3.f, jobResultMapper: p5.d_2) {
        c = 7
        r = dateTimeRepository
        s = jobResultMapper
    }

    public constructor(kind: Int) {
        c = kind
        // Kinds 12, 17 and 22 set up the maps that y(), K() and L() expect. Any other kind,
        // including the 0 used by w(), gets two copy-on-write sets.
        when (kind) {
            12 -> {
                r = HashMap<Any?, Any?>()
            }
            17 -> {
                // Synchronized weak-key maps: entries go away once a key is no longer referenced
                // elsewhere, and K() copies them while holding their locks.
                r = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
                s = Collections.synchronizedMap(WeakHashMap<Any?, Any?>())
            }
            22 -> {
                r = TreeMap<Int, com.google.android.gms.internal.measurement.p_2>()
                s = TreeMap<Int, com.google.android.gms.internal.measurement.p_2>()
            }
            else -> {
                r = CopyOnWriteArraySet<Any?>()
                s = CopyOnWriteArraySet<Any?>()
            }
        }
    }

    /**
     * Kind 5: colours go into r and stop positions into s, index by index. The positions list must
     * be at least as long as the values list, and every element must be an Int or Float
     * respectively.
     */
    public constructor(values: ArrayList<*>, positions: ArrayList<*>) {
        c = 5
        val size = values.size
        r = IntArray(size)
        s = FloatArray(size)
        for (index in 0 until size) {
            (r as IntArray)[index] = values[index] as Int
            (s as FloatArray)[index] = positions[index] as Float
        }
    }

    public constructor(start: Int, end: Int) {
        c = 5
        // Two colours are placed at positions 0 and 1; the three-colour overload below adds a
        // middle stop at 0.5.
        r = intArrayOf(start, end)
        s = floatArrayOf(0.0f, 1.0f)
    }

    public constructor(start: Int, center: Int, end: Int) {
        c = 5
        r = intArrayOf(start, center, end)
        s = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    public constructor(editText: EditText) {
        c = 27
        r = editText
        val watcher = f0.i_2(editText)
        s = watcher
        // The watcher is attached before the factory is set.
        editText.addTextChangedListener(watcher)
        // Double-checked creation of one shared factory under the lock in f0.a_2.a, so all edit
        // texts share it.
        if (f0.a_2.b == null) {
            synchronized(f0.a_2.a) {
                if (f0.a_2.b == null) {
                    val factory = f0.a_2()
                    try {
                        // The class is looked up by name without initialising it. If the lookup
                        // fails, c stays unset and the factory is still installed.
                        f0.a_2.c = Class.forName("android.text.DynamicLayout\$ChangeWatcher", false,
                                f0.a_2::class.java.classLoader)
                    } catch (ignored: Throwable) {
                    }
                    f0.a_2.b = factory
                }
            }
        }
        editText.setEditableFactory(f0.a_2.b)
    }
}
