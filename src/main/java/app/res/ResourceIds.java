/*
 * Holds one Android resource id, set in a static block.
 */
package app.res;

public abstract class ResourceIds {
   public static final int resourceId;

   static {
      resourceId = 2131755092;
   }
}
