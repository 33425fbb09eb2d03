/*
 * Describes a range by its inclusive start and end as comparables.
 */
package ranges;

public interface ClosedRange {
   Comparable getStart();

   Comparable getEndInclusive();
}
