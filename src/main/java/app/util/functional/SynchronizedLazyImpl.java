/*
 * Holds a value that is computed on the first getValue call by invoking the Provider once, using
 * double-checked locking. A volatile read returns the value quickly once it is set; otherwise the
 * check is repeated under the lock before computing. After computing, the initializer is dropped
 * so it and whatever it references can be collected.
 */
package app.util.functional;

import app.callbacks.Provider;
import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

/**
 * Value computed at most once. UNINITIALIZED_VALUE marks the not-yet state, so null is a valid
 * result.
 */
final class SynchronizedLazyImpl implements Lazy, Serializable {
    private volatile Object _value;
    private Provider initializer;
   private final Object lock;



    public SynchronizedLazyImpl(Provider initializer, Object lock) {
        this.initializer = initializer;
        this._value = UNINITIALIZED_VALUE.INSTANCE;
        // A null lock makes the instance itself the monitor.
        this.lock = lock == null ? this : lock;
    }

    public boolean isInitialized() {
        return this._value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public Object getValue() {
        Object current = this._value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (current != uninitialized) {
            return current;
        }
        Object result;
        synchronized(this.lock) {
            // Re-read inside the lock because another thread may have finished initializing
            // between the unlocked check and acquiring the lock.
            result = this._value;
            if (result == uninitialized) {
                Provider provider = this.initializer;
                // If provider.get throws, _value stays uninitialized and the initializer is kept,
                // so a later call tries again.
                Intrinsics.checkNotNull(provider);
                result = provider.get();
                this._value = result;
                // The initializer is cleared only after _value is set, in the same locked block,
                // so a thread that finds the sentinel under the lock still finds the provider.
                this.initializer = null;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        // Reads the value only when it is already computed, so toString never runs the provider.
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

    public SynchronizedLazyImpl(Provider initializer, Object lock, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask replaces lock with null, which means self-locking; LazyJvmKt passes mask
        // 2.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }
}
