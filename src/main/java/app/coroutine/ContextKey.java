/*
 * Key that stores a root base key and a cast function: isSubKeyOf accepts this key or the root,
 * and tryCast runs the function on an element.
 */
package app.coroutine;

import app.callbacks.Transformer;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

public abstract class ContextKey implements CoroutineContext.Key {
    private final CoroutineContext.Key baseKey;
    private final Transformer safeCast;
    public ContextKey(CoroutineContext.Key baseKey, Transformer safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Nested keys are flattened to the root. If A has base K and B has base A, B stores K, so
        // B.isSubKeyOf(K) is true but B.isSubKeyOf(A) is false.
        this.baseKey = baseKey instanceof ContextKey ? ((ContextKey) baseKey).baseKey : baseKey;
    }
    public final boolean isSubKeyOf(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.baseKey == key;
    }
    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (CoroutineContext.Element) this.safeCast.transform(element);
    }
}
