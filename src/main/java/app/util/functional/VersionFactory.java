/*
 * A singleton whose static createCurrent builds version 1.7.21, which Version uses for CURRENT.
 */
package app.util.functional;

final class VersionFactory {
   public static final VersionFactory INSTANCE;

   public static final Version createCurrent() {
      return new Version(1, 7, 21);
   }

   private VersionFactory() {
   }

   static {
       VersionFactory instance = new VersionFactory();
       INSTANCE = instance;
   }
}
