/*
 * Wraps one mutable RectF, handed out by reference so callers edit it in place.
 */
package app.pantilt;

import android.graphics.RectF;

public class RectHolder {
   public static final RectHolder INSTANCE = new RectHolder();
   private RectF rect = new RectF();

   public RectF getRect() {
      return this.rect;
   }
}
