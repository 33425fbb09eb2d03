/*
 * Named group of settings that maps view keys to lists of PrioritizedItem entries and can push the
 * first entry's parameters onto matching views. addListener builds the lists. refresh walks the
 * keys in sorted order, asks the ViewProvider for each view and applies the state only to views
 * that are ViewStateHolders.
 */
package app.core;

import android.view.View;

import app.device2.ViewProvider;

import com.gartaro.djapp.design.other.DASPreviewColor;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeMap;

public class ControlGroup {
   private boolean expanded = false;
   private String title;
   private TreeMap listeners = new TreeMap();
   private String subtitle;

   /**
    * Null keys are dropped; repeated keys append, so one key can hold several items in insertion
    * order.
    */
   public void addListener(String key, PrioritizedItem item) {
      if (key != null) {
         ArrayList list = (ArrayList)this.listeners.get(key);
         if (list == null) {
            list = new ArrayList();
         }

         list.add(item);
         this.listeners.put(key, list);
      }
   }

   public void refresh(ViewProvider viewProvider) {
      DASPreviewColor.staticColorsOn = true;
      DASPreviewColor.dynamicColorsOn = true;

      for (String key : (Set<String>)this.listeners.keySet()) {
         if (((ArrayList)this.listeners.get(key)).size() > 0) {
            // Takes the item added first, not the one with the lowest priority; the list is not
            // sorted here.
            PrioritizedItem listener = (PrioritizedItem)((ArrayList)this.listeners.get(key)).get(0);
            View view = viewProvider.findView(key);
            if (view instanceof ViewStateHolder) {
               ((ViewStateHolder)view).applyViewState(listener.getParams());
            }
         }
      }

   }

   public String getTitle() {
      return this.title;
   }

   public String getSubtitle() {
      return this.subtitle;
   }

   public TreeMap getListeners() {
      return this.listeners;
   }

   public void setExpanded(boolean expanded) {
      this.expanded = expanded;
   }

   public boolean isExpanded() {
      return this.expanded;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public void setSubtitle(String subtitle) {
      this.subtitle = subtitle;
   }
}
