/*
 * Re-exposes the helpers of RangeUtilsBase as public static methods, each forwarding its arguments
 * unchanged and returning the base result. RangeUtilsBase itself is package-private, so code
 * outside the package reaches these helpers through this class.
 */
package ranges;

import kotlin.ranges.IntProgression;

public abstract class Ranges extends RangeUtilsBase {
   public static int max(int first, int second) {
      return RangeUtilsBase.max(first, second);
   }

   public static int min(int first, int second) {
      return RangeUtilsBase.min(first, second);
   }

   public static long min(long first, long second) {
      return RangeUtilsBase.min(first, second);
   }

   public static int coerceIn(int value, int minimum, int maximum) {
      return RangeUtilsBase.coerceIn(value, minimum, maximum);
   }

   public static IntProgression downTo(int from, int to) {
      return RangeUtilsBase.downTo(from, to);
   }

   public static IntRange until(int from, int to) {
      return RangeUtilsBase.until(from, to);
   }
}
