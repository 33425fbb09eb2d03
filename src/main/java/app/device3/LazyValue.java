/*
 * Creates the value once per instance on first request, using double-checked locking on the
 * volatile field. Later calls return the stored value and ignore their argument.
 */
package app.device3;

import kotlin.jvm.functions.Function1;

public abstract class LazyValue<A, T> {

  private Function1<A, T> initializer;
  private volatile T value;

  public LazyValue( Function1<A, T> creator ) {
    this.initializer = creator;
  }

  public final T getOrCreate( A argument ) {
    T current = this.value;
    // A null value counts as not yet created.
    if ( current != null ) {
      return current;
    } else {
      synchronized ( this ) {
        current = this.value;
        if ( current == null ) {
          Function1<A, T> creator = this.initializer;
          current = creator.invoke( argument );
          value = current;
          // the creator is no longer needed once the value exists
          initializer = null;
        }

        return current;
      }
    }
  }
}
