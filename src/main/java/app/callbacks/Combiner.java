/*
 * Callback interface that combines two typed inputs into an untyped Object result.
 */
package app.callbacks;

import kotlin.Function;

public interface Combiner<A, B> extends Function {
    Object combine(A first, B second);
}
