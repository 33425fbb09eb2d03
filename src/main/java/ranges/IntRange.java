/*
 * Models an inclusive int range with step 1 on top of IntProgression, and exposes its ends as
 * boxed values through ClosedRange. A range is empty when first exceeds last; all empty ranges
 * compare equal and hash to -1, and a shared EMPTY instance, 1..0, is reachable through COMPANION.
 */
package ranges;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression implements ClosedRange {
   public static final IntRange.Companion COMPANION = new IntRange.Companion((DefaultConstructorMarker)null);
   private static final IntRange EMPTY = new IntRange(1, 0);

   public IntRange(int start, int endInclusive) {
      super(start, endInclusive, 1);
   }

   public static final IntRange getEMPTY() {
      return EMPTY;
   }

   public boolean contains(int value) {
      // Both ends are included, so 2..5 contains 2 and 5; for any empty range no value passes both
      // checks.
      return this.getFirst() <= value && value <= this.getLast();
   }

   @Override
   public boolean equals(Object other) {
      if (other instanceof IntRange) {
         // Emptiness is checked first so that 1..0 and 5..3 count as equal despite their different
         // ends.
         return this.isEmpty() && ((IntRange)other).isEmpty() ? true : this.getFirst() == ((IntRange)other).getFirst() && this.getLast() == ((IntRange)other).getLast();
      } else {
         return false;
      }
   }

   @Override
   public Integer getEndInclusive() {
      return this.getLast();
   }

   @Override
   public Integer getStart() {
      return this.getFirst();
   }

   @Override
   public int hashCode() {
      return this.isEmpty() ? -1 : this.getFirst() * 31 + this.getLast();
   }

   @Override
   public boolean isEmpty() {
      return this.getFirst() > this.getLast();
   }

   @Override
   public String toString() {
      return this.getFirst() + ".." + this.getLast();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }

      public final IntRange getEMPTY() {
         return IntRange.getEMPTY();
      }
   }
}
