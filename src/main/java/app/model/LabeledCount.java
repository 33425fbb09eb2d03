/*
 * Mutable pair of a text label and an integer count, both public.
 */
package app.model;

public class LabeledCount {
   public String label;
   public int count;

   public LabeledCount(String label, int count) {
      this.label = label;
      this.count = count;
   }
}
