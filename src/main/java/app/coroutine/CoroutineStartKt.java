package app.coroutine;

import app.callbacks.Combiner;

import app.coroutine.intrinsics.ContinuationUtils;

import app.internal.Intrinsics;

import app.util.functional.Result;
import app.util.functional.Unit;

public abstract class CoroutineStartKt {
    public static final void startCoroutine(Combiner combiner, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(combiner, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // The coroutine is built first and then wrapped with whatever interceptor the completion's
        // context provides.
        Continuation c = ContinuationUtils.intercepted(ContinuationUtils.createCoroutineUnintercepted(combiner, receiver, completion));
        Result.Companion companion = Result.Companion;
        // Resuming with Unit starts the body from the beginning.
        c.resumeWith(Result.constructorImpl(Unit.INSTANCE));
    }
}
