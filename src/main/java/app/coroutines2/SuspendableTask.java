package app.coroutines2;

import kotlin.coroutines.Continuation;

/**
 * Interface for executing tasks that require a suspending function (continuation).
 */
public interface SuspendableTask {
    /**
     * The continuation comes last, as in Kotlin's suspend calling convention.
     */
    Object execute(Object param, Continuation continuation);
}
