/*
 * Parameter map with a priority, ordered by ascending priority; priority and order both start at
 * -1.
 */
package app.core;

import java.util.HashMap;

public class PrioritizedItem implements Comparable {
   private int order = -1;
   private HashMap params;
   private int priority = -1;

   public HashMap getParams() {
      return this.params;
   }

   public int getPriority() {
      return this.priority;
   }

   public void setParams(HashMap params) {
      this.params = params;
   }

   @Override
   public int compareTo(Object obj) {
      PrioritizedItem item2 = (PrioritizedItem)obj;
      // Subtraction: priority 2 against 5 gives -3, so 2 sorts first; an argument that isn't a
      // PrioritizedItem throws ClassCastException.
      return this.getPriority() - item2.getPriority();
   }

   public void setPriority(int priority) {
      this.priority = priority;
   }

   public void setOrder(int order) {
      this.order = order;
   }
}
