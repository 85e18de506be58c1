/*
 * CoroutineContext wrapper that keeps a cause Throwable beside a context and delegates all four
 * operations to that context. As a result, plus and minusKey return values built from the inner
 * context without the wrapper. None of the methods reads the cause.
 */
package util.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

public final class CancelledContext implements CoroutineContext {

    public final Throwable cause;

    public final CoroutineContext result;

    public CancelledContext(Throwable cause, CoroutineContext result) {
        this.cause = cause;
        this.result = result;
    }

    @Override
    public final CoroutineContext plus(CoroutineContext context) {
        return this.result.plus(context);
    }

    @Override
    public final CoroutineContext.Element get(CoroutineContext.Key key) {
        return this.result.get(key);
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return this.result.fold(initial, operation);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key key) {
        return this.result.minusKey(key);
    }
}
