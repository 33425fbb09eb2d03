/*
 * Callback that exposes a coroutine's context and receives its result through resumeWith.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
