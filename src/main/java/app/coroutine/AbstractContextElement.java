package app.coroutine;

import app.callbacks.Combiner;

import app.internal.Intrinsics;

/**
 * Context made of a single element with a fixed key. Every operation goes to the shared defaults,
 * so subclasses only supply the key.
 */
public abstract class AbstractContextElement implements CoroutineContext.Element2 {
    private final CoroutineContext.Key key;
    public AbstractContextElement(CoroutineContext.Key key) {
        // A null key is rejected at construction.
        Intrinsics.checkNotNullParameter(key, "key");
        this.key = key;
    }
    @Override // app.coroutine.CoroutineContext.Element2
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element2.Defaults.minusKey(this, key);
    }
    @Override // app.coroutine.CoroutineContext.Element2
    public CoroutineContext.Element2 get(CoroutineContext.Key key) {
        return CoroutineContext.Element2.Defaults.get(this, key);
    }
    @Override
    public CoroutineContext.Key getKey() {
        return this.key;
    }
    @Override // app.coroutine.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element2.Defaults.plus(this, context);
    }

    @Override // app.coroutine.CoroutineContext.Element2
    public Object fold(Object initial, Combiner operation) {
        return CoroutineContext.Element2.Defaults.fold(this, initial, operation);
    }
}
