/*
 * Callback interface that supplies a value of type T when get is called.
 */
package app.callbacks;

import kotlin.Function;

public interface Provider<T> extends Function {
    T get();
}
