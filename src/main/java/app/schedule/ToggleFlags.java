/*
 * Immutable pair of boolean flags fixed at construction.
 */
package app.schedule;

public class ToggleFlags {
   public final boolean first;
   public final boolean second;

   public ToggleFlags(boolean first, boolean second) {
      this.first = first;
      this.second = second;
   }
}
