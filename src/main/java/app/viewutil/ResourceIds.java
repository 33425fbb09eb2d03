/*
 * Integer keys that ViewDisposer passes to View.setTag and getTag.
 */
package app.viewutil;

public abstract class ResourceIds {
   public static final int holderTagId = 2131296658;
   public static final int flagTagId = 2131296553;
}
