/*
 * Public entry point that forwards to LazyJvmKt to build a synchronized lazy value.
 */
package app.util.functional;

import app.callbacks.Provider;
import kotlin.Lazy;

public abstract class LazyKt {
    public static Lazy lazy(Provider p) {
        return LazyJvmKt.createLazy(p);
    }
}
