/*
 * Wraps one untyped delegate and offers many unrelated operations over it, usable according to
 * which constructor built the instance: ID3 tag skipping, JSON serialization of arbitrary values,
 * Sentry exception and stack-frame building, executor scheduling and shutdown, menu and toolbar
 * callbacks, task-to-continuation bridging and a one-way binder call. Most instance methods cast
 * delegate to the type they need, so calling one on an instance built around another type throws
 * ClassCastException. serializeValue dispatches on runtime type and hands lists, arrays and maps
 * to serializeCollection and serializeMap, which call back into serializeValue for every element.
 * buildFrames asks isInApp, which reads prefixes from a SentryOptions delegate, and inAppCallStack
 * filters what buildFrames returns.
 */
package diagnostics

import accessibility.ViewCommand
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.SystemClock
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import androidx.drawerlayout.widget.DrawerLayout
import api.RequestOptions
import api.ServiceClient
import appcompat.ToolbarItemHandler
import bytes.ParsableBytes
import com.google.android.gms.internal.measurement.F_2
import config.ConfigOptions
import config.ConfigSnapshot
import config.ConfigSource
import continuation.TaskContinuation
import dates.DateFormatter
import playerlib.PlayerLibrary as Dependency
import dependency.ExoPlayerDependency
import dependency.Media3Dependency
import extractor.PeekableInput
import id3.Id3TagDecoder
import io.sentry.D1_2
import io.sentry.ILogger
import io.sentry.JsonSerializable
import io.sentry.L_2
import io.sentry.R0
import io.sentry.S0_2
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.android.core.A_2
import io.sentry.android.core.E_2
import io.sentry.hints.i_2
import io.sentry.internal.debugmeta.c_2
import io.sentry.m0_2
import io.sentry.o0_2
import io.sentry.protocol.Mechanism
import io.sentry.protocol.SentryException
import io.sentry.protocol.SentryStackFrame
import io.sentry.protocol.SentryStackTrace
import lifecycle.DeferredLifecycle
import lifecycle.DelegateCreatedListener
import lifecycle.DelegateHandle
import menu.CascadingPopup
import menu.DelayedMenuAction
import menu.MenuCallback
import menu.MenuInfo
import menu.OptionsMenu
import menu.OptionsMenuItem
import menu.PresenterCallback
import menu.SubOptionsMenu
import metadata.TagMetadata
import okhttp3.G_2
import pager.PageListener
import parcel.ParcelCodec
import remote.RemoteClient
import remote.RemoteServiceProxy
import app.config.Task as ScheduledTask
import tasks.PendingTask
import tasks.TaskCompleteListener
import tasks.TaskCompletion
import widget.ItemHoverListener
import widget.OverflowMenuPresenter
import widget.RemoteCall
import widget.ToolbarMenuClickListener
import java.io.EOFException
import java.io.IOException
import java.net.InetAddress
import java.net.URI
import java.util.Arrays
import java.util.Calendar
import java.util.Collections
import java.util.Currency
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicIntegerArray

class FailedRouteStore : TaskCompleteListener, ViewCommand, PageListener, DelegateCreatedListener, S0_2, L_2,
        ItemHoverListener, PresenterCallback, MenuCallback, RemoteCall {
    /**
     * Its runtime type decides which methods can run without a ClassCastException; the no-argument
     * constructor leaves it null.
     */
    var delegate: Any? = null

    constructor(delegate: Any?) {
        this.delegate = delegate
    }

    // The variant selects which delegate this instance wraps.
    constructor(variant: Int, flag: Boolean) {
        // Each case builds the delegate some methods expect: 7 gives the 10-byte buffer that
        // parseId3Tag peeks headers into, 21 a single-thread scheduled executor for isClosed, k, s
        // and submit, and any unlisted variant the LinkedHashSet that markConnected removes from.
        delegate = when (variant) {
            7 -> ParsableBytes(10)
            19 -> if (!io.sentry.util.d_2.a && io.sentry.util.d_2.b) {
                m0_2(9)
            } else {
                m0_2(10)
            }
            21 -> Executors.newSingleThreadScheduledExecutor(io.sentry.w_2(1))
            23 -> A_2(o0_2.c)
            24 -> io.sentry.transport.m_2()
            else -> LinkedHashSet<Any?>()
        }
    }

    constructor()

    fun flushCallbacks(handle: DelegateHandle) {
        // The handle is installed before the queued operations run in the list's iteration order;
        // the list and saved state are cleared only afterwards, so an operation that throws leaves
        // both untouched.
        val helper = delegate as DeferredLifecycle
        DeferredLifecycle.setDelegate(helper, handle)
        for (operation in DeferredLifecycle.pendingOperations(helper)) {
            DeferredLifecycle.delegateOf(helper)
            operation.execute()
        }
        DeferredLifecycle.pendingOperations(helper).clear()
        DeferredLifecycle.setSavedState(helper, null)
    }

    // Skips over consecutive ID3 tags at the start of the input, decoding only the first one.
    @Throws(IOException::class)
    fun parseId3Tag(input: PeekableInput, framePredicate: D1_2): TagMetadata? {
        // The buffer must hold at least 10 bytes, the size of each header peeked below.
        val buffer = delegate as ParsableBytes
        var metadata: TagMetadata? = null
        var peekedLength = 0

        while (true) {
            try {
                // Running out of input while peeking a header ends the scan the same way a non-ID3
                // header does.
                input.peek(0, 10, buffer.data)
            } catch (e: EOFException) {
                break
            }

            // Rewinds the read position because every loop reuses buffer.data for the next header.
            buffer.setPosition(0)

            // 0x494433 is the ID3 tag marker
            if (buffer.readUnsignedInt24() != 4801587) {
                break
            }

            // Skips the two version bytes and the flags byte of the ID3v2 header so the synchsafe
            // size is read next.
            buffer.skipBytes(3)
            val framesLength = buffer.readSynchSafeInt()
            // The synchsafe size counts only the frames, so the 10 header bytes are added back: a
            // size of 1000 gives a tagLength of 1010.
            val tagLength = framesLength + 10

            // Only the first tag is decoded; its header, already in buffer.data, is copied to the
            // front of a tagLength array and the frames are peeked in after it from index 10, so
            // the decoder receives the whole tag.
            if (metadata == null) {
                val bytes = ByteArray(tagLength)
                System.arraycopy(buffer.data, 0, bytes, 0, 10)
                input.peek(10, framesLength, bytes)

                metadata = Id3TagDecoder(framePredicate).decode(bytes, tagLength)
            } else {
                // Later tags are passed over by moving the peek position past their frames without
                // reading them.
                input.advancePeekPosition(framesLength)

            }
            // Totals every tag seen, e.g. two tags of 1010 and 522 bytes give 1532.
            peekedLength += tagLength
        }

        // Resetting and then advancing by peekedLength leaves the peek position just past all tags
        // found, or at the reset point when none were found, in which case null is returned.
        input.resetPeekPosition()
        input.advancePeekPosition(peekedLength)
        return metadata
    }

    /**
     * Checks run in order and the first match wins, so a JsonSerializable uses its own serialize
     * even if it is also a collection or map, and Collection is tested before the generic array
     * check. Chars, Strings, Locales, URIs, InetAddresses, UUIDs, Currencies and enums all reach
     * writer.H as their toString form, so an enum with an overridden toString is written that way;
     * Numbers go to writer.G, Booleans and AtomicBooleans to writer.I.
     */
    @Throws(IOException::class)
    fun serializeValue(writer: c_2, logger: ILogger, `object`: Any?) {
        val jsonWriter = writer.r as io.sentry.vendor.gson.stream.c_2
        // Null, and a Date or TimeZone whose conversion throws after being logged at ERROR, all
        // end in the same jsonWriter.u() call.
        if (`object` == null) {
            jsonWriter.u()
        } else if (`object` is Char) {
            writer.H(`object`.toString())
        } else if (`object` is String) {
            writer.H(`object`)
        } else if (`object` is Boolean) {
            writer.I(`object`)
        } else if (`object` is Number) {
            writer.G(`object`)
        } else if (`object` is Date) {
            try {
                writer.H(DateFormatter.toTimestamp(`object`))
            } catch (e2: Exception) {
                logger.log(SentryLevel.ERROR, "Error when serializing Date", e2)
                jsonWriter.u()
            }

        } else if (`object` is TimeZone) {
            try {
                writer.H(`object`.id)
            } catch (e2: Exception) {
                logger.log(SentryLevel.ERROR, "Error when serializing TimeZone", e2)
                jsonWriter.u()
            }

        } else if (`object` is JsonSerializable) {
            `object`.serialize(writer, logger)
        } else if (`object` is Collection<*>) {
            serializeCollection(writer, logger, `object`)
        } else if (`object`.javaClass.isArray) {
            serializeCollection(writer, logger, Arrays.asList(*`object` as Array<Any?>))
        } else if (`object` is Map<*, *>) {
            serializeMap(writer, logger, `object`)
        } else if (`object` is Locale) {
            writer.H(`object`.toString())
        } else if (`object` is AtomicIntegerArray) {
            io.sentry.util.a_2.a
            // The atomic array is copied one element at a time into a List<Int> for
            // serializeCollection, so the values are not read as one atomic snapshot.
            val len = `object`.length()
            val items = ArrayList<Int>(len)
            for (i in 0 until len) {
                items.add(`object`.get(i))
            }
            serializeCollection(writer, logger, items)
        } else if (`object` is AtomicBoolean) {
            writer.I(`object`.get())
        } else if (`object` is URI || `object` is InetAddress || `object` is UUID || `object` is Currency) {
            writer.H(`object`.toString())
        } else if (`object` is Calendar) {
            // The Calendar is passed through io.sentry.util.a_2.a and the result is written by
            // serializeMap.
            serializeMap(writer, logger, io.sentry.util.a_2.a(`object`))
        } else if (`object`.javaClass.isEnum) {
            writer.H(`object`.toString())
        } else {
            // Any other type needs delegate to be an ObjectReflector; its toSerializable result
            // goes back through serializeValue, and any exception, a failed cast included, is
            // logged at ERROR and replaced by the string "[OBJECT]".
            try {
                serializeValue(writer, logger, (delegate as reflection.ObjectReflector).toSerializable(logger, `object`))
            } catch (e2: Exception) {
                logger.log(SentryLevel.ERROR, "Failed serializing unknown object.", e2)
                writer.H("[OBJECT]")
            }

        }
    }

    // Opens the JSON array directly on the underlying writer, then closes it after the items.
    @Throws(IOException::class)
    fun serializeCollection(writer: c_2, logger: ILogger, collection: Collection<*>) {
        val jsonWriter = writer.r as io.sentry.vendor.gson.stream.c_2
        jsonWriter.N()
        jsonWriter.a()
        val stackSize = jsonWriter.s
        val stack = jsonWriter.r
        // When jsonWriter.s has reached the length of jsonWriter.r, r is replaced by a copy twice
        // as long, e.g. 32 becomes 64, so the store at index s below stays in bounds; s is then
        // incremented past the new entry.
        if (stackSize == stack.size) {
            jsonWriter.r = Arrays.copyOf(stack, stackSize * 2)
        }
        jsonWriter.r[jsonWriter.s++] = 1
        jsonWriter.c.write(91)
        // Each element goes back through serializeValue, so nulls, maps and nested collections
        // inside the list use the same dispatch.
        for (`object` in collection) {
            serializeValue(writer, logger, `object`)
        }
        // Closes with ']' after the last element, matching what was opened above.
        jsonWriter.e(1, 2, ']')
    }

    /**
     * Keys that are not Strings are skipped along with their values, so a map keyed only by
     * Integers writes nothing between writer.e() and writer.h().
     */
    @Throws(IOException::class)
    fun serializeMap(writer: c_2, logger: ILogger, map: Map<*, *>) {
        writer.e()
        for (key in map.keys) {
            if (key is String) {
                writer.t(key)
                serializeValue(writer, logger, map[key])
            }
        }
        writer.h()
    }


    companion object {
        @JvmStatic
        fun hasMethod(className: String, methodName2: String): Boolean {
            try {
                val aClass = Class.forName(className)
                val methods = aClass.declaredMethods

                for (method in methods) {
                    val methodName = method.getName()
                    if (methodName == methodName2) {
                        return true
                    }
                }
            } catch (t: Exception) {
                return false
            } catch (t: NoClassDefFoundError) {
                return false
            }

            return false
        }

        @JvmStatic
        fun hasField(className: String, fieldName: String): Boolean {
            try {
                val aClass = Class.forName(className)
                val fields = aClass.declaredFields

                for (field in fields) {
                    val fieldName2 = field.getName()
                    if (fieldName2 == fieldName) {
                        return true
                    }
                }
            } catch (t: Exception) {
                return false
            } catch (t: NoClassDefFoundError) {
                return false
            }

            return false
        }

        /**
         * Creates an exception entry with
         * - Exception Type (class name without its package)
         * - Exception Value (the message)
         * - Module (the package name)
         * - Thread id and mechanism
         * - Stack Frames - if there are any
         *
         * @param throwable digestible exception
         */
        @JvmStatic
        fun createExceptionInfo(
                throwable: Throwable,
                mechanism: Mechanism?,
                threadId: Long?,
                frames: List<SentryStackFrame>?,
                isFrozen: Boolean
        ): SentryException {
            // Type and module are split from the class name: java.lang.IllegalStateException gives
            // type IllegalStateException and module java.lang, while a class with a null package
            // keeps its full name as type and gets no module.
            val exceptionPackage = throwable.javaClass.`package`
            val fullClassName = throwable.javaClass.name
            val exceptionInfo = SentryException()
            exceptionInfo.value = throwable.message

            if (exceptionPackage != null) {
                val className = fullClassName.replace(exceptionPackage.name + ".", "")
                exceptionInfo.type = className
                exceptionInfo.module = exceptionPackage.name
            } else {
                exceptionInfo.type = fullClassName
            }

            // A null or empty frame list leaves stacktrace unset; with frames, isFrozen also marks
            // the trace as a snapshot.
            if (frames != null && !frames.isEmpty()) {
                val stackTrace = SentryStackTrace(frames)
                if (isFrozen) {
                    stackTrace.snapshot = true
                }
                exceptionInfo.stacktrace = stackTrace
            }
            exceptionInfo.threadId = threadId
            exceptionInfo.mechanism = mechanism

            return exceptionInfo
        }

        @JvmStatic
        fun isDependencyPresent(dependency: Dependency): Boolean {
            // Presence is decided only by a lookup of the dependency's className.
            return dependencies.FailedRouteStore.isClassAvailable(dependency.className)
        }
    }

    fun collectExtras(): ConfigSnapshot {
        // Every snapshot gets a new default ConfigOptions; only the values come from the
        // ConfigSource delegate.
        val extras = (delegate as ConfigSource).values()
        val options = ConfigOptions()
        val snapshot = ConfigSnapshot()
        snapshot.values = extras
        snapshot.options = options
        return snapshot
    }

    override fun sendTransaction(client: Any?, completion: Any?) {
        val serviceClient: ServiceClient = client as RemoteClient
        val taskCompletion = completion as TaskCompletion
        val proxy: F_2 = serviceClient.obtainService() as RemoteServiceProxy
        // The parcel carries the interface token, then 0 when there are no RequestOptions, or 1
        // followed by the options, so the receiving side can tell a missing value from a present
        // one.
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(proxy.e)
        ParcelCodec.flag
        val options = delegate as RequestOptions?
        if (options == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            options.writeToParcel(parcel, 0)
        }
        try {
            // one-way binder call
            proxy.d.transact(1, parcel, null, 1)
        } finally {
            // recycle runs in finally so the parcel returns to the pool even when transact throws;
            // in that case setResult is never reached and the exception propagates.
            parcel.recycle()
        }
        taskCompletion.setResult(null)
    }

    fun isSessionsEnabled(): Boolean? {
        // Returns null when the key is absent, so callers can tell an unset value from an explicit
        // false.
        val bundle = delegate as Bundle
        return if (bundle.containsKey("firebase_sessions_enabled")) {
            bundle.getBoolean("firebase_sessions_enabled")
        } else {
            null
        }
    }





    /**
     * Frames are ordered from the caller to the crash location.
     */
    fun buildFrames(stackTraceElements: Array<out StackTraceElement?>?, isFrozenFrame: Boolean): ArrayList<SentryStackFrame>? {
        // A null or empty array returns null, while an array holding only null entries returns an
        // empty list.
        if (stackTraceElements == null || stackTraceElements.isEmpty()) {
            return null
        }

        val sentryFrames = ArrayList<SentryStackFrame>()
        for (frame in stackTraceElements) {
            if (frame == null) {
                continue
            }
            val className = frame.getClassName()

            // Frames from io.sentry. classes are dropped unless they are under io.sentry.samples.
            // or io.sentry.mobile., or isFrozenFrame is set, which keeps every frame; e.g.
            // io.sentry.Hub is skipped and app.Main is kept.
            if (isFrozenFrame || !className.startsWith("io.sentry.") || className.startsWith("io.sentry.samples.") || className.startsWith("io.sentry.mobile.")) {
                val sentryFrame = SentryStackFrame()
                sentryFrame.setInApp(isInApp(className))
                sentryFrame.module = className
                sentryFrame.function = frame.getMethodName()

                sentryFrame.filename = frame.getFileName()
                // Negative line numbers, which StackTraceElement uses for unknown or native
                // positions, are left unset.
                if (frame.getLineNumber() >= 0) {
                    sentryFrame.lineno = frame.getLineNumber()
                }
                sentryFrame.setNative(frame.isNativeMethod)

                sentryFrames.add(sentryFrame)

                // The cap applies while walking from the innermost frame outward, so at most 100
                // frames are kept and they are the ones nearest the crash; the reversal below then
                // puts the outermost caller first.
                if (sentryFrames.size >= 100) {
                    break
                }
            }
        }
        Collections.reverse(sentryFrames)
        return sentryFrames
    }

    /**
     * Checks if a Class belongs to the InApp filters; an empty or missing class name counts as `true`.
     *
     * @param className Class to check if belongs to inApp filters
     * @return true for inApp, false for not inApp and null if undefined
     */
    fun isInApp(className: String?): kotlin.Boolean? {
        if (className == null || className.isEmpty()) {
            return true
        }

        val options = delegate as SentryOptions

        // Includes are checked before excludes, so a prefix in both lists makes the class in-app:
        // with include app.core and exclude app, app.core.Main gives true, app.util.Log gives
        // false, and a class matching neither gives null.
        for (prefix in options.inAppIncludes) {
            if (className.startsWith(prefix)) {
                return true
            }
        }

        for (prefix in options.inAppExcludes) {
            if (className.startsWith(prefix)) {
                return false
            }
        }

        return null
    }

    // The VIDEO-job dependency check stands in dependency.DependenciesChecker.
    fun hasRequiredJobs(task: ScheduledTask): Boolean = dependency.DependenciesChecker().areDependenciesMet(task)

    // Outside API levels 26 to 28 no check is made.
    fun checkCallingPackage(provider: E_2) {
        delegate as A_2
        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= 26 && sdkInt <= 28) {
            val callingPackage = provider.callingPackage
            val packageName = provider.context!!.packageName
            // Throws when the caller's package is unknown or differs from the provider's own
            // context package; a null provider context fails earlier at the !! above with
            // NullPointerException.
            if (callingPackage == null || callingPackage != packageName) {
                throw SecurityException("Provider does not allow for granting of Uri permissions")
            }
        }
    }

    /**
     * Locks on this instance; removing a route that is not in the set does nothing.
     */
    @Synchronized
    @Suppress("UNCHECKED_CAST")
    fun markConnected(route: G_2) {
        (delegate as LinkedHashSet<Any?>).remove(route)
    }

    // In-app frames of the current call stack; if none are marked in-app, all frames outside system packages.
    fun inAppCallStack(): List<SentryStackFrame> {
        // The Exception is created here, so its trace starts inside this method; buildFrames
        // returns null only for an empty trace, which becomes an empty list.
        val frames = buildFrames(Exception().stackTrace, false) ?: return Collections.emptyList()
        var result = ArrayList<SentryStackFrame>(frames.size)
        for (frame in frames) {
            // Compared with Boolean.TRUE because isInApp may return null, which counts as not
            // in-app here.
            if (java.lang.Boolean.TRUE == frame.isInApp()) {
                result.add(frame)
            }
        }
        if (result.isEmpty()) {
            result = ArrayList(frames.size)
            for (frame in frames) {
                val module = frame.module
                // Frames with a null module are kept in the fallback list.
                if (module != null && (module.startsWith("sun.") || module.startsWith("java.") || module.startsWith("android.")
                                || module.startsWith("com.android."))) {
                    continue
                }
                result.add(frame)
            }
        }
        return result
    }

    override fun onCloseMenu(menu: OptionsMenu, allMenusAreClosing: Boolean) {
        // Closing a submenu also calls close(false) on its parent's root menu before the
        // presenter's callback, if present, is told.
        if (menu is SubOptionsMenu) {
            menu.parentMenu.rootMenu().close(false)
        }
        val callback = (delegate as OverflowMenuPresenter).callback
        callback?.onCloseMenu(menu, allMenusAreClosing)
    }

    override fun onPageStateChanged(state: Int) {}

    override fun perform(view: View): Boolean {
        val drawer = delegate as DrawerLayout
        if (DrawerLayout.n(view) && drawer.i(view) != 2) {
            drawer.c(view, true)
            return true
        }
        return false
    }

    override fun onMenuModeChange(menu: OptionsMenu) {
        val callback = (delegate as ActionMenuView).L
        callback?.onMenuModeChange(menu)
    }

    override fun onOpenSubMenu(menu: OptionsMenu): Boolean {
        val presenter = delegate as OverflowMenuPresenter
        // The presenter's own top-level menu returns false; any other menu must be a
        // SubOptionsMenu, whose item id is recorded before the callback is asked, and with no
        // callback the result is false.
        if (menu === presenter.menu) {
            return false
        }
        presenter.openSubMenuId = (menu as SubOptionsMenu).item.id
        return presenter.callback?.onOpenSubMenu(menu) ?: false
    }

    /**
     * Cancels only work posted with this menu as token, which is how onItemHoverEnter posts its
     * delayed action, so the pending hover for this menu is dropped.
     */
    override fun onItemHoverExit(menu: OptionsMenu, item: OptionsMenuItem) {
        (delegate as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    override fun onMenuItemSelected(menu: OptionsMenu, item: MenuItem): Boolean {
        // No listener means not handled; otherwise each provider in the toolbar's list is asked in
        // order and the first returning true stops the search, before the toolbar's item listener
        // gets the item with 0 as first argument.
        val listener = (delegate as ActionMenuView).Q ?: return false
        val toolbar = (listener as ToolbarMenuClickListener).toolbar
        for (provider in toolbar.W.s as CopyOnWriteArrayList<*>) {
            if ((provider as androidx.fragment.app.S_2).a.o(item)) {
                return true
            }
        }
        val itemListener = toolbar.b0
        return if (itemListener != null) {
            (itemListener as ToolbarItemHandler).owner.callback.target.onMenuItemSelected(0, item)
        } else {
            false
        }
    }

    override fun onPageSelected(position: Int) {}

    override fun onPageScrolled(position: Int, offset: Float) {}

    override fun isClosed(): Boolean {
        val executor = delegate as ScheduledExecutorService
        // isClosed and k both lock on the executor, so isClosed waits while k holds the lock
        // through shutdown and awaitTermination.
        synchronized(executor) {
            return executor.isShutdown
        }
    }

    override fun k(timeoutMillis: Long) {
        val executor = delegate as ScheduledExecutorService
        synchronized(executor) {
            // An executor already shut down is left as is; otherwise new tasks are refused,
            // running ones get up to timeoutMillis to finish, and shutdownNow is called if they do
            // not.
            if (!executor.isShutdown) {
                executor.shutdown()
                try {
                    if (!executor.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
                        executor.shutdownNow()
                    }
                } catch (e: InterruptedException) {
                    // On interrupt the executor is forced down and the thread's interrupt flag is
                    // set again so callers further up can still see it.
                    executor.shutdownNow()
                    Thread.currentThread().interrupt()
                }
            }
        }
    }

    // Schedules the hover action for the menu after the hovered one, 200 ms from now.
    override fun onItemHoverEnter(menu: OptionsMenu, item: OptionsMenuItem) {
        val popup = delegate as CascadingPopup
        // Passes null as token here, whereas onItemHoverExit passes the menu, so this call is not
        // limited to one menu's pending work.
        popup.handler.removeCallbacksAndMessages(null)
        val showing = popup.showingMenus
        var index = -1
        for (i in 0 until showing.size) {
            // Menus are matched by identity; a menu that is not showing gets no action.
            if (menu === (showing[i] as MenuInfo).menu) {
                index = i
                break
            }
        }
        if (index == -1) {
            return
        }
        val nextIndex = index + 1
        // The last showing menu has no successor: with three menus showing and the hovered one at
        // index 2, next is null.
        val next = if (nextIndex < showing.size) showing[nextIndex] as MenuInfo else null
        val action = DelayedMenuAction(0, this, next, item, menu)
        // Posted with menu as token so onItemHoverExit can cancel it.
        val uptime = SystemClock.uptimeMillis() + 200L
        popup.handler.postAtTime(action, menu, uptime)
    }

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: PendingTask<*>) {
        // The error is checked before cancellation, so a failed task resumes with its exception
        // even if canceled is set; a canceled task without error calls cancel(null), and otherwise
        // the result is delivered.
        val exception = task.error()
        if (exception == null) {
            if (task.canceled) {
                (delegate as TaskContinuation<Any?>).cancel(null)
            } else {
                (delegate as TaskContinuation<Any?>).resumeWith(Result.success(task.result()))
            }
        } else {
            (delegate as TaskContinuation<Any?>).resumeWith(Result.failure(exception))
        }
    }

    /**
     * Runs the runnable once on the delegate executor after delayMillis milliseconds.
     */
    override fun s(runnable: Runnable, delayMillis: Long): Future<*> {
        return (delegate as ScheduledExecutorService).schedule(runnable, delayMillis, TimeUnit.MILLISECONDS)
    }

    override fun submit(runnable: Runnable): Future<*> {
        return (delegate as ScheduledExecutorService).submit(runnable)
    }

    override fun w(): R0 {
        return (delegate as S0_2).w()
    }
}
