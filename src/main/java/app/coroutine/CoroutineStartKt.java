/*
 * Starts a suspend lambda that has a receiver. It creates the coroutine without an interceptor,
 * wraps it with the interceptor from the completion's context, then resumes it once with Unit so
 * the body begins to run. The lambda's final result goes to completion.
 */
package app.coroutine;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import app.util.functional.Result;
import app.util.functional.Unit;

public abstract class CoroutineStartKt {
    public static final void startCoroutine(Function2 combiner, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(combiner, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation c = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(combiner, receiver, completion));
        Result.Companion companion = Result.Companion;
        c.resumeWith(Result.constructorImpl(Unit.INSTANCE));
    }
}
