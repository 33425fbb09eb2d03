package app.viewutil;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

/**
 * One instance lives in a view's tag under the holder key and is created by
 * ViewDisposer.getHolder.
 */
final class DisposableHolder {
   private final ArrayList disposables = new ArrayList();

   public DisposableHolder() {
   }

   public final void dispose() {
      int i = CollectionsKt.getLastIndex(this.disposables);
      if (0 <= i) {
         // The shrinker left no listener type for the entries: nothing adds to the list, so it is
         // always empty.
      }
   }
}
