/*
 * Represents a major.minor.patch version whose components must each lie in 0 to 255. They are
 * packed into one int as major<<16 | minor<<8 | patch, and comparison, equality and hashing all
 * use that single number. CURRENT is built once in the static block through VersionFactory.
 */
package app.util.functional;

import kotlin.jvm.internal.DefaultConstructorMarker;
import ranges.IntRange;

public final class Version implements Comparable {
   public static final Version.Companion Companion = new Version.Companion((DefaultConstructorMarker)null);
   public static final Version CURRENT;
   private final int major;
   private final int minor;
   private final int patch;
   private final int packed;

   static {
      CURRENT = VersionFactory.INSTANCE.createCurrent();
   }

   private final int packVersion(int major, int minor, int patch) {
      // Each range check runs only if the previous one passed, so allInRange ends true only when
      // all three components are in 0..255.
      boolean inRange = (new IntRange(0, 255)).contains(major);
      boolean allInRange = false;
      if (inRange) {
         inRange = (new IntRange(0, 255)).contains(minor);
         allInRange = false;
         if (inRange) {
            allInRange = (new IntRange(0, 255)).contains(patch);
         }
      }

      if (!allInRange) {
         StringBuilder message = new StringBuilder();
         throw new IllegalArgumentException(message.append("Version components are out of range: ").append(major).append('.').append(minor).append('.').append(patch).toString().toString());
      } else {
         // For example, 1.7.21 packs to 65536 + 1792 + 21 = 67349.
         return major << 16 | minor << 8 | patch;
      }
   }

   public Version(int major, int minor, int patch) {
      this.major = major;
      this.minor = minor;
      this.patch = patch;
      // Packing happens in the constructor, so out-of-range components throw before the object
      // exists.
      this.packed = this.packVersion(this.major, this.minor, this.patch);
   }

   public final int compareVersion(Version other) {
      // The subtraction cannot overflow because packed values lie between 0 and 16777215. Its sign
      // orders versions by major, then minor, then patch.
      return this.packed - other.packed;
   }

   /**
    * Casts without checking, so a non-Version argument throws ClassCastException.
    */
   public int compareTo(Object other) {
      return this.compareVersion((Version)other);
   }

   public boolean equals(Object o) {
      boolean result = true;
      if (this == o) {
         return true;
      } else {
         Version that;
         // The labeled block leaves result true only when o is a Version with the same packed
         // value; every other path sets it to false.
         check: {
            that = null;
            if (o instanceof Version) {
               that = (Version)o;
            }

            if (that == null) {
               result = false;
            } else if (this.packed == that.packed) {
               break check;
            }

            result = false;
         }

         return result;
      }
   }

   public int hashCode() {
      return this.packed;
   }

   /**
    * Prints the components as given, for example 1.7.21.
    */
   public String toString() {
      StringBuilder sb = new StringBuilder();
      return sb.append(this.major).append('.').append(this.minor).append('.').append(this.patch).toString();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
