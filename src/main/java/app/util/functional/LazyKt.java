package app.util.functional;

import app.callbacks.Provider;

public abstract class LazyKt extends LazyBase {
    /**
     * Returns a value that is computed once, under a lock, on the first getValue.
     */
    public static Lazy lazy(Provider p) {
        return LazyJvmKt.createLazy(p);
    }
}
