/*
 * Runs SymmetricEffect with both halves reversed after the parent builds them. Pairs therefore
 * light from the outer ends inward instead of from the middle outward. With 6 controllers, the
 * first pair lit becomes 0 and 5 instead of 2 and 3.
 */
package app.effects;

import java.util.Collections;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReversedSymmetricEffect extends SymmetricEffect {
   /**
    * Separate names keep this class's shared instance apart from the parent's HOLDER and instance.
    */
   public static final ReversedSymmetricEffect.InstanceHolder HOLDER2 = new ReversedSymmetricEffect.InstanceHolder((DefaultConstructorMarker)null);
   private static ReversedSymmetricEffect instance2 = new ReversedSymmetricEffect();

   public static final ReversedSymmetricEffect access$getInstance2$cp() {
      return instance2;
   }

   @Override
   protected void applyEffect() {
      super.applyEffect();
      Collections.reverse(this.getLeftControllers());
      Collections.reverse(this.getRightControllers());
   }

   public static final class InstanceHolder {
      private InstanceHolder() {
      }

      public InstanceHolder(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final ReversedSymmetricEffect getInstance() {
         return ReversedSymmetricEffect.access$getInstance2$cp();
      }
   }
}
