/*
 * Colors every RGB controller, or every controller when no static colors are set, with a blend
 * between two neighbouring palette colors and no change in brightness. On each frame, the cycle
 * count of an EffectBinding signal steps forward from colorIndex to pick the color pair, and the
 * magnitude of the signal sets the blend. onSignalUpdate moves colorIndex on by one wrapped slot.
 * wrapIndex keeps every index inside the palette, with one extra black slot when the palette holds
 * a single color.
 */
package app.effects;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.HsvController;
import app.effect.Effect;
import signal.EffectBinding;
import signal.Envelope;

/**
 * Each controller cross-fades from one palette color to the next, with the signal offset by
 * getFadeIn() for each position in the list.
 */
public final class SlideEffect extends BaseEffect {
   public static final SlideEffect.InstanceHolder HOLDER = new SlideEffect.InstanceHolder((DefaultConstructorMarker)null);
   private static SlideEffect instance = new SlideEffect();
   /**
    * Base palette slot, changed only in onSignalUpdate through wrapIndex.
    */
   private int colorIndex;

   public SlideEffect() {
      // A fade-in of 0 gives every controller the same signal phase, so all show the same blend
      // until the fade-in is changed.
      this.setFadeIn(0.0F);
      this.setSignal(new EffectBinding(this));
      this.getSignal().setOffset(1.0F);
      float newRefreshRateLog = (float)Effect.Companion.interpolateLog(this.getMinBrightness() + (this.getRefreshInterval() - this.getMinBrightness()) * 0.49F, this.getMinBrightness(), this.getRefreshInterval());
      // Starts at the interpolateLog value for 49% of the way from getMinBrightness() to the 5000
      // returned by getRefreshInterval().
      this.seekTo(newRefreshRateLog);
   }

   public static final SlideEffect access$getInstance$cp() {
      return instance;
   }

   @Override
   protected void onFrame(long time, boolean isRunning) {
      if (!(this.getColors().length == 0)) {
         synchronized(this.getFirstPixels()) {
            Iterator iterator = (new ArrayList(this.getFirstPixels())).iterator();

            float itemCount;
            for(itemCount = 0.0F; iterator.hasNext(); itemCount += 1.0F) {
               HsvController flipflop = (HsvController)iterator.next();
               // itemCount is a float, so its product with getFadeIn() keeps fractional phase
               // delays.
               float shim2 = Math.abs(this.getSignal().evaluate(time, this.getFadeIn() * itemCount));
               int cycle = this.getSignal().getCycleCount();
               // With 3 colors, colorIndex 0 and a cycle count of 4, one step is taken and the
               // blend runs from colors[1] to colors[2]. A count of 7 is reduced only once, to 4
               // steps, and lands on index 1.
               if (this.getSignal().getCycleCount() >= this.getColors().length) {
                  cycle = this.getSignal().getCycleCount() - this.getColors().length;
               }

               int index = this.colorIndex;

               for(int step = 0; step < cycle; ++step) {
                  ++index;
                  index = this.wrapIndex(index);
               }

               int currentIndex = this.wrapIndex(index);
               int nextIndex = this.wrapIndex(index + 1);
               // With a single color, index 1 has no palette entry and reads as black, so the
               // controller alternates between fading to black and fading back in.
               int toColor = Color.BLACK;
               int fromColor;
               if (currentIndex < this.getColors().length) {
                  fromColor = this.getColors()[currentIndex];
               } else {
                  fromColor = Color.BLACK;
               }

               if (nextIndex < this.getColors().length) {
                  toColor = this.getColors()[nextIndex];
               }

               // Each blended 0-255 channel is truncated, then multiplied by 255.
               flipflop.setRgbAndApply(
                  (int)(Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * shim2) * 255,
                  (int)(Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * shim2) * 255,
                  (int)(Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * shim2) * 255,
                  isRunning);
            }
         }
      }

   }

   @Override
   public void setSignalPercentMax(float percent) {
      super.setSignalPercentMax(percent);
   }

   @Override
   protected void applyEffect() {
      this.getFirstPixels().clear();
      Iterator fixtureIterator = this.getItems().iterator();

      while(fixtureIterator.hasNext()) {
         Iterator controllerIterator = ((ArrayList)((Fixture)fixtureIterator.next()).getControllers(ControllerType.CONTROLLER_COLOR_CHANNELS)).iterator();

         while(controllerIterator.hasNext()) {
            HsvController controller = (HsvController)controllerIterator.next();
            // Controllers without RGB channels are kept only when no static colors are set.
            if (controller.hasRgbChannels() || this.getStaticColorsArray().length == 0) {
               this.getFirstPixels().add(controller);
            }
         }
      }

   }

   @Override
   public int getRefreshInterval() {
      return 5000;
   }

   @Override
   public int getChaseLength() {
      return 75;
   }

   @Override
   public void onSignalUpdate(Envelope signal, long time) {
      super.onSignalUpdate(signal, time);
      ++this.colorIndex;
      this.colorIndex = this.wrapIndex(this.colorIndex);
   }

   /**
    * Wraps past the end to 0 and below 0 to the last slot, and allows slot 1 when there is a
    * single color. An empty palette maps any non-negative index to 0.
    */
   public final int wrapIndex(int index) {
      if (this.getColors().length == 1) {
         return index < this.getColors().length + 1 ? (index < 0 ? this.getColors().length : index) : 0;
      } else {
         return index < this.getColors().length ? (index < 0 ? this.getColors().length - 1 : index) : 0;
      }
   }

   @Override
   public float getSignalProgressPercent() {
      return -1.0F;
   }

   public static final class InstanceHolder {
      private InstanceHolder() {
      }

      public InstanceHolder(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final SlideEffect getInstance() {
         return SlideEffect.access$getInstance$cp();
      }
   }
}
