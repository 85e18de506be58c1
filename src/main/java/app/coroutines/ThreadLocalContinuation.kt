/*
 * Wraps a ContinuationImpl in a DispatchedContinuation whose context always holds
 * DispatcherKey.INSTANCE, and manages thread-context values around each resumption. The per-thread
 * slot savedContext pairs a context with the thread-context value to restore for it.
 * setThreadLocal fills that slot, afterResume empties it before resuming, and shouldRestore
 * empties it and reports whether its caller should still restore. While resuming, afterResume
 * installs the delegate's own context and puts it back afterwards, unless the wrapper from
 * ScopedContinuationFactory says not to.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import app.coroutines.internal.DispatchedContinuation
import app.coroutines.internal.ThreadContextUtils
import kotlin.Pair
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * DispatcherKey.INSTANCE is added only when the context lacks it, so an existing entry is kept as
 * given.
 */
class ThreadLocalContinuation(context: CoroutineContext, impl: ContinuationImpl) :
    DispatchedContinuation<Any?>(
        if (context[DispatcherKey.INSTANCE] == null) context + DispatcherKey.INSTANCE else context,
        impl) {

    /**
     * Set by setThreadLocal and never cleared. While false, afterResume never reads savedContext.
     */
    @Volatile
    private var threadLocalIsSet = false

    @JvmField
    val savedContext: ThreadLocal<Pair<CoroutineContext, Any?>> = ThreadLocal()

    init {
        val delegateContext = impl.context
        // Delegates whose interceptor is an UndispatchedMarker skip the recording, so afterResume
        // has nothing to restore for them.
        if (delegateContext[ContinuationInterceptor] !is UndispatchedMarker) {
            // Record the thread-context value of this context for later restoring
            val oldValue = ThreadContextUtils.updateThreadContext(context, null)
            // Updating and then restoring at once captures the thread's prior value without
            // leaving the change in place; that value is what gets saved.
            ThreadContextUtils.restoreThreadContext(context, oldValue)
            this.setThreadLocal(context, oldValue)
        }
    }

    /**
     * Returns false only when a value was once set and this thread's slot is now empty. For
     * example, after setThreadLocal and then afterResume on this thread, the answer is false. The
     * slot is cleared in every case.
     */
    fun shouldRestore(): Boolean {
        val ctx = this.threadLocalIsSet && savedContext.get() == null
        savedContext.remove()
        return !ctx
    }

    /**
     * Saves the context and its previous thread-context value in the thread local.
     */
    fun setThreadLocal(context: CoroutineContext, oldValue: Any?) {
        threadLocalIsSet = true
        savedContext.set(context to oldValue)
    }

    override fun afterResume(state: Any?) {
        // Restore the thread-context value saved in this thread, if any
        if (threadLocalIsSet) {
            // The slot is read per thread, so a value saved on another thread is not restored
            // here.
            val ctx = this.savedContext.get()
            if (ctx != null) {
                ThreadContextUtils.restoreThreadContext(ctx.first, ctx.second)
            }
            this.savedContext.remove()
        }

        val resumption = ResultUtils.unwrap(state)
        val continuation = this.continuation
        val context = continuation.context
        val threadLocal = ThreadContextUtils.updateThreadContext(context, null)
        // noUpdate means the context had nothing to install, so no wrapper is made and the finally
        // block always restores.
        val undispatchedCompletion = if (threadLocal !== ThreadContextUtils.noUpdate) {
            ScopedContinuationFactory.create(continuation, context, threadLocal)
        } else {
            null
        }
        try {
            this.continuation.resumeWith(resumption)
        } finally {
            // With a wrapper, the context is restored only when that wrapper's shouldRestore says
            // so.
            if (undispatchedCompletion == null || undispatchedCompletion.shouldRestore()) {
                ThreadContextUtils.restoreThreadContext(context, threadLocal)
            }
        }
    }

}
