package ranges;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
   private final int end;
   private boolean hasNextElement;
   private int next;
   private final int step;

   public IntProgressionIterator(int start, int end, int step) {
      this.step = step;
      this.end = end;
      boolean hasElements = true;
      // With a positive step the range is empty when start > end; with step <= 0 it is empty when
      // start < end.
      if (step <= 0 ? start < end : start > end) {
         hasElements = false;
      }
      this.hasNextElement = hasElements;
      // When empty, next is set to end, so the first call to nextInt() throws.
      int first = hasElements ? start : end;
      this.next = first;
   }

   @Override
   public boolean hasNext() {
      return this.hasNextElement;
   }

   // Returns the next value of the progression.
   @Override
   public int nextInt() {
      int value = this.next;
      // end must be reachable from start in whole steps, because iteration stops only on an exact
      // match.
      if (value != this.end) {
         this.next = this.step + value;
      } else {
         if (!this.hasNextElement) {
            throw new NoSuchElementException();
         }
         this.hasNextElement = false;
      }
      return value;
   }
}
