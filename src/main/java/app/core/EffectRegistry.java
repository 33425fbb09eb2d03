/*
 * Static catalogue of effect singletons in three fixed-order arrays, built once when the class
 * loads: primary and secondary BaseEffects, and pan/tilt Effects as filters. The get methods map a
 * slot index to its effect, and indexOfEffect maps an effect back to its slot by identity. Stored
 * indexes therefore depend on the array order in the static block.
 */
package app.core;

import app.effects.BaseEffect;
import app.effects.BlendEffect;
import app.effects.ChaseEffect;
import app.effects.CycleEffect;
import app.effects.FadeEffect;
import app.effects.PulseChaseEffect;
import app.effects.ReversedSymmetricEffect;
import app.effects.ShuffleEffect;
import app.effects.SlideEffect;
import app.effects.SymmetricEffect;
import effect.pantilt.BounceEffect;
import effect.pantilt.Effect;
import effect.pantilt.RandomCircleEffect;
import effect.pantilt.RandomScatterEffect;
import effect.pantilt.SplitReverseEffect;
import effect.pantilt.SpreadEffect;
import effect.pantilt.SweepEffect;
import effect.pantilt.SymmetricSpreadEffect;
import effect.pantilt.WaveEffect;

public abstract class EffectRegistry {
   public static BaseEffect[] primaryEffects;
   public static BaseEffect[] secondaryEffects;
   public static Effect[] filters;

   public static BaseEffect getPrimaryEffect(int index) {
      BaseEffect effect = null;
      // An out-of-range index gives null, and so does slot 3, which holds null.
      if (index >= 0 && index < primaryEffects.length) {
         effect = primaryEffects[index];
      }

      return effect;
   }

   public static BaseEffect getSecondaryEffect(int index) {
      BaseEffect effect = null;
      if (index >= 0 && index < secondaryEffects.length) {
         effect = secondaryEffects[index];
      }

      return effect;
   }

   public static Effect getFilter(int index) {
      Effect effect = null;
      if (index >= 0 && index < filters.length) {
         effect = filters[index];
      }

      return effect;
   }

   /**
    * Returns 0 for null, for an effect found in no array and for the first slot alike, so a result
    * of 0 doesn't show a match.
    */
   public static int indexOfEffect(app.effect.Effect effect) {
      int index = 0;
      if (effect == null) {
         return 0;
      } else {
         int i;
         // Primary is searched before secondary and the index within the matching array is
         // returned, so CycleEffect and ChaseEffect both give 0.
         if (effect instanceof BaseEffect) {
            for(i = 0; i < primaryEffects.length; ++i) {
               if (effect == primaryEffects[i]) {
                  return i;
               }
            }

            for(i = 0; i < secondaryEffects.length; ++i) {
               if (effect == secondaryEffects[i]) {
                  return i;
               }
            }
         } else if (effect instanceof Effect) {
            for(i = 0; i < filters.length; ++i) {
               if (effect == filters[i]) {
                  return i;
               }
            }

            return 0;
         }

         return index;
      }
   }

   static {
      // Array positions are the indexes the lookups use; reordering them changes what a stored
      // index means.
      primaryEffects = new BaseEffect[]{ChaseEffect.Companion.getInstance(), FadeEffect.Companion.getInstance(), ShuffleEffect.HOLDER.getInstance(), null, SymmetricEffect.HOLDER.getInstance(), ReversedSymmetricEffect.HOLDER2.getInstance(), PulseChaseEffect.HOLDER.getInstance(), SlideEffect.HOLDER.getInstance()};
      secondaryEffects = new BaseEffect[]{CycleEffect.Companion.getInstance(), BlendEffect.HOLDER.getInstance()};
      filters = new Effect[]{SpreadEffect.Companion.getInstance(), SweepEffect.Companion.getInstance(), SymmetricSpreadEffect.companion.getInstance(), RandomScatterEffect.companion.getInstance(), WaveEffect.Companion.getInstance(), RandomCircleEffect.Companion.getInstance(), SplitReverseEffect.companion.getInstance(), BounceEffect.Companion.getInstance()};
   }
}
