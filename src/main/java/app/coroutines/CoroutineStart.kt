/*
 * Picks how a suspend block with a receiver is started against a completion continuation. DEFAULT
 * hands the work to CoroutineStarters and ATOMIC starts it through the standard library.
 * UNDISPATCHED runs the block in the caller's thread until it first suspends, then passes a direct
 * result or a thrown error to the completion itself. LAZY starts nothing, so the caller has to
 * start the block later.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import app.coroutines.internal.ThreadContextUtils
import app.coroutines.intrinsics.CoroutineStarters
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.startCoroutine

public enum class CoroutineStart {
    DEFAULT,

    LAZY,

    ATOMIC,

    /**
     * Runs the block at once in the calling thread, with the completion's
     * thread context installed, until its first suspension point.
     */
    UNDISPATCHED;

    public val isLazy: Boolean
        get() = this === LAZY

    /**
     * Starts corresponding block according to this enumeration value.
     */
    public operator fun <R, T> invoke(block: suspend R.() -> T, receiver: R, completion: Continuation<T>) {
        when (this) {
            DEFAULT -> CoroutineStarters.startDefault(block, receiver, completion)
            ATOMIC -> block.startCoroutine(receiver, completion)
            UNDISPATCHED -> {
                // The continuation returned by the probe is used both to run the block and to
                // deliver its result, so the two always agree.
                val actualCompletion = probeCoroutineCreated(completion)
                val value = try {
                    val context = completion.context
                    // The completion's thread context is installed only while the block runs
                    // synchronously; the finally block puts the previous value back even when the
                    // block throws before suspending.
                    val oldValue = ThreadContextUtils.updateThreadContext(context, null)
                    try {
                        block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
                    } finally {
                        ThreadContextUtils.restoreThreadContext(context, oldValue)
                    }
                } catch (e: Throwable) {
                    // An error thrown before the first suspension completes the coroutine as
                    // failed, and the return keeps the success path below from also resuming it.
                    actualCompletion.resumeWith(Result.failure(e))
                    return
                }
                // COROUTINE_SUSPENDED means the block will resume the completion itself later; any
                // other value is the block's finished result and is delivered here.
                if (value !== COROUTINE_SUSPENDED) {
                    @Suppress("UNCHECKED_CAST")
                    actualCompletion.resumeWith(Result.success(value as T))
                }
            }
            LAZY -> Unit // not started here
        }
    }
}
