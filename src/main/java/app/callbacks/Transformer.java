/*
 * Callback interface that maps one input value of type In to one output of type Out.
 */
package app.callbacks;

import kotlin.Function;

public interface Transformer<In, Out> extends Function {
    Out transform(In input);
}
