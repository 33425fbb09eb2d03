package app.device3;

public abstract class LazyValue {

  private j5.l_2 initializer;
  private volatile Object value;

  public LazyValue( j5.l_2 creator ) {
    this.initializer = creator;
  }

  /**
   * Double-checked locking: the volatile read skips the lock once a value is set, and the second
   * read inside the lock stops two threads both running the creator.
   */
  public final Object getOrCreate( Object argument ) {
    Object current = this.value;
    if ( current != null ) {
      return current;
    } else {
      synchronized ( this ) {
        current = this.value;
        if ( current == null ) {
          j5.l_2 creator = this.initializer;
          current = creator.h( argument );
          value = current;
          // the creator is no longer needed once the value exists
          initializer = null;
        }

        return current;
      }
    }
  }
}
