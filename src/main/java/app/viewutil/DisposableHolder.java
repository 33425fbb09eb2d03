package app.viewutil;

import java.util.ArrayList;

import z4.i_2;

/**
 * One instance lives in a view's tag under the holder key and is created by
 * ViewDisposer.getHolder.
 */
final class DisposableHolder {
   private final ArrayList disposables = new ArrayList();

   public DisposableHolder() {
   }

   public final void dispose() {
      int i = i_2.e(this.disposables);
      if (0 <= i) {
         android.support.v4.media.session.b_2.a(this.disposables.get(i));
         throw null;
      }
   }
}
