/*
 * Implements small int and long helpers: max and min, clamping into a closed range, and building
 * descending and half-open progressions.
 */
package ranges;

import kotlin.ranges.IntProgression;

abstract class RangeUtilsBase {
   public static int max(int first, int second) {
      return first < second ? second : first;
   }

   public static int min(int first, int second) {
      return first > second ? second : first;
   }

   public static long min(long first, long second) {
      return first > second ? second : first;
   }

   public static int coerceIn(int value, int minimum, int maximum) {
      if (minimum <= maximum) {
         if (value < minimum) {
            return minimum;
         } else {
            return value > maximum ? maximum : value;
         }
      } else {
         // Reversed bounds throw instead of picking one: coerceIn(7, 0, 5) gives 5, but
         // coerceIn(7, 5, 0) throws.
         throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximum + " is less than minimum " + minimum + ".");
      }
   }

   public static IntProgression downTo(int from, int to) {
      return IntProgression.Companion.fromClosedRange(from, to, -1);
   }

   public static IntRange until(int from, int to) {
      // Computing to - 1 would overflow at Integer.MIN_VALUE, so that case returns the shared
      // empty range; until(2, 5) gives 2..4.
      return to <= Integer.MIN_VALUE ? IntRange.COMPANION.getEMPTY() : new IntRange(from, to - 1);
   }
}
