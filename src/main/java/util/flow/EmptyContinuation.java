/*
 * Shared continuation whose context is the empty coroutine context and whose resumeWith discards
 * its argument, so resuming it with a value or a failure has no effect.
 */
package util.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation instance = new EmptyContinuation();
    public static final EmptyCoroutineContext emptyContext = EmptyCoroutineContext.INSTANCE;

    @Override
    public final CoroutineContext getContext() {
        return emptyContext;
    }

    @Override
    public final void resumeWith(Object result) {
    }
}
