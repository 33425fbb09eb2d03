package app.util.functional;

import app.callbacks.Provider;
import app.internal.ConstructorMarker;
import app.internal.Intrinsics;

import java.io.Serializable;

/**
 * Value computed at most once. UninitializedValue marks the not-yet state, so null is a valid
 * result.
 */
final class SynchronizedLazyImpl implements Lazy, Serializable {
    private volatile Object _value;
    private Provider initializer;
   private final Object lock;



    public SynchronizedLazyImpl(Provider initializer, Object lock) {
        this.initializer = initializer;
        this._value = UninitializedValue.INSTANCE;
        // With no lock given, the instance itself is the monitor.
        this.lock = lock == null ? this : lock;
    }

    public boolean isInitialized() {
        return this._value != UninitializedValue.INSTANCE;
    }

    @Override
    public Object getValue() {
        // The fast path reads the volatile field without locking. The check is repeated under the
        // lock so only one thread runs the provider.
        Object current = this._value;
        UninitializedValue uninitialized = UninitializedValue.INSTANCE;
        if (current != uninitialized) {
            return current;
        }
        Object result;
        synchronized(this.lock) {
            result = this._value;
            if (result == uninitialized) {
                Provider provider = this.initializer;
                Intrinsics.checkNotNull(provider);
                // If get() throws, nothing is stored and the provider is kept, so the next call
                // tries again.
                result = provider.get();
                this._value = result;
                // Dropping the provider releases whatever it captured.
                this.initializer = null;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        return this.isInitialized() ? String.valueOf(this.getValue()) : "Lazy value not initialized yet.";
    }

    public SynchronizedLazyImpl(Provider initializer, Object lock, int mask, ConstructorMarker marker) {
        // Bit 2 of mask selects the default lock by forcing null.
        this(initializer, (mask & 2) != 0 ? null : lock);
    }
}
