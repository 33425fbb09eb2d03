/*
 * Contract for views that expose an id and a state map and accept a map to apply.
 */
package app.core;

import java.util.HashMap;

public interface ViewStateHolder {
   String getUid();

   HashMap getViewState();

   void applyViewState(HashMap<String, String> state);
}
