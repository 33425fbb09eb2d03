/*
 * Builds a SynchronizedLazyImpl. Mask 2 drops the lock argument, so the lazy value locks on
 * itself.
 */
package app.util.functional;

import app.callbacks.Provider;
import kotlin.Lazy;

abstract class LazyJvmKt {
    public static Lazy createLazy(Provider initializer) {
        return new SynchronizedLazyImpl(initializer, null, 2, null);
    }
}
