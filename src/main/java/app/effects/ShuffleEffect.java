/*
 * Lights the RGB controllers in a random order, reshuffled on each applyEffect. Each controller
 * cross-fades between neighbouring palette colors while a ramp signal, offset by its position,
 * sets its brightness. A second signal, fadeSignal, drives the color blend, and its cycle count
 * moves the colors along. Two index lists that persist across frames track positions that went
 * dark: removableIndices collects them while the amplitude is below 0.5, and activeIndices draws
 * from it to hold some positions dark. Both lists refer to positions in the shuffled list, so
 * applyEffect clears them whenever it reorders.
 */
package app.effects;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.HsvController;
import app.effect.Effect;
import signal.EffectBinding;
import signal.Envelope;
import signal.RampEnvelope;

public final class ShuffleEffect extends BaseEffect {
   public static final ShuffleEffect.InstanceHolder HOLDER = new ShuffleEffect.InstanceHolder((DefaultConstructorMarker)null);
   private static ShuffleEffect instance = new ShuffleEffect();
   /**
    * Positions forced dark. onFrame adds to it from removableIndices and drops a position once
    * that position's own signal falls to zero or below.
    */
   private final ArrayList activeIndices = new ArrayList();
   private int colorIndex;
   /**
    * Positions whose brightness signal was at or below zero while the amplitude was under 0.5; a
    * position is removed when its signal rises again.
    */
   private final ArrayList removableIndices = new ArrayList();
   private EffectBinding fadeSignal;

   public ShuffleEffect() {
      this.fadeSignal = new EffectBinding(this);
      this.fadeSignal.setOffset(1.0F);
      // fadeSignal's period comes from interpolateLog at 65% of the way between getMinBrightness()
      // and getRefreshInterval(), which this class fixes at 55 and 1250.
      this.fadeSignal.setPeriod((float)Effect.Companion.interpolateLog(this.getMinBrightness() + (this.getRefreshInterval() - this.getMinBrightness()) * 0.65F, this.getMinBrightness(), this.getRefreshInterval()));
      this.setSignal(new RampEnvelope(this));
      this.getSignal().setAmplitude(0.5F);
      this.getSignal().setOffset(1.0F);
      float newRefreshRateLog = (float)Effect.Companion.interpolateLog(this.getMinBrightness() + (this.getRefreshInterval() - this.getMinBrightness()) * 0.4F, this.getMinBrightness(), this.getRefreshInterval());
      // Starts the main signal's position at 40% of the same range.
      this.seekTo(newRefreshRateLog);
   }

   public static final ShuffleEffect access$getInstance$cp() {
      return instance;
   }

   /**
    * Keeps a palette index in range, wrapping past the end to 0 and below 0 to the last slot; with
    * 3 colors, 3 becomes 0 and -1 becomes 2. A single color allows index 1 as an extra slot, which
    * onFrame reads as black, so one color alternates with black.
    */
   private final int wrapIndex(int index) {
      if (this.getColors().length == 1) {
         return index < this.getColors().length + 1 ? (index < 0 ? this.getColors().length : index) : 0;
      } else {
         return index < this.getColors().length ? (index < 0 ? this.getColors().length - 1 : index) : 0;
      }
   }

   @Override
   protected void onFrame(long time, boolean isRunning) {
      if (!(this.getColors().length == 0) && this.getFirstPixels().size() > 0) {
         // Spacer count grows with amplitude: with 9 controllers and amplitude 0.5 it is (int)(8 *
         // 0.5 + 1) = 5.
         int spacerIndexes = (int)((this.getFirstPixels().size() - 1) * this.getSignal().getAmplitude() + 1);
         float delay = 1.0F / this.getFirstPixels().size();

         // Moves dark positions into activeIndices while the set is below half the count minus the
         // spacer. With 21 controllers and amplitude 0.2 the spacer is 5 and the limit is 5.5, so
         // up to 6 positions are held dark. With 9 controllers and amplitude 0.5 the limit is
         // negative and none are added.
         for(int indexCounter = 0; this.activeIndices.size() < this.getFirstPixels().size() * 0.5F - spacerIndexes && indexCounter < this.removableIndices.size(); ++indexCounter) {
            int index = ((Number)this.removableIndices.get(indexCounter)).intValue();
            if (!this.activeIndices.contains(index)) {
               this.activeIndices.add(Integer.valueOf(index));
            }
         }

         synchronized(this.getFirstPixels()) {
            // A copy is iterated; indexCounter is the position in that copy, and it is the value
            // the two index lists store.
            Iterator iterator = (new ArrayList(this.getFirstPixels())).iterator();
            int indexCounter = 0;

            while(iterator.hasNext()) {
               Object item = iterator.next();
               int index = indexCounter + 1;
               // indexCounter only goes negative after integer overflow, which ends the loop with
               // an error.
               if (indexCounter < 0) {
                  CollectionsKt.throwIndexOverflow();
               }

               HsvController controller = (HsvController)item;
               // Each position samples fadeSignal delayed by its index times getFadeIn(); only the
               // magnitude of the result is used as the blend amount.
               float amount = this.fadeSignal.evaluate(time, indexCounter * this.getFadeIn());
               int amountCycle = this.fadeSignal.getCycleCount();
               float shim2 = Math.abs(amount);
               // A cycle count at or past the palette length is reduced by that length once before
               // stepping the color forward; with 3 colors and a count of 4, colorIndex moves 1
               // step.
               if (this.fadeSignal.getCycleCount() >= this.getColors().length) {
                  amountCycle = this.fadeSignal.getCycleCount() - this.getColors().length;
               }

               int cycleIndex = this.colorIndex;

               for(int step = 0; step < amountCycle; ++step) {
                  ++cycleIndex;
                  cycleIndex = this.wrapIndex(cycleIndex);
               }

               int cycleIndex1 = this.wrapIndex(cycleIndex);
               int cycleIndex2 = this.wrapIndex(cycleIndex + 1);
               int toColor = Color.BLACK;
               int fromColor;
               // The extra slot that a single color allows yields black as either end of the
               // blend.
               if (cycleIndex1 < this.getColors().length) {
                  fromColor = this.getColors()[cycleIndex1];
               } else {
                  fromColor = Color.BLACK;
               }

               if (cycleIndex2 < this.getColors().length) {
                  toColor = this.getColors()[cycleIndex2];
               }

               int red = (int)(Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * shim2);
               int green = (int)(Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * shim2);
               int blue = (int)(Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * shim2);
               float offset = -indexCounter * delay;
               float brightness = 0.0F;
               // At amplitudes of 0.75 and 0.5 or more, the signal is also sampled at extra phase
               // offsets and the highest of the three values is used. A larger amplitude therefore
               // keeps each controller lit over a wider part of the cycle; at 0.8 the extra
               // offsets are 0.05 and 0.3.
               float zoom = this.getSignal().getAmplitude() >= 0.75F ? this.getSignal().getAmplitude() - 0.75F : 0.0F;
               float poly = this.getSignal().getAmplitude() >= 0.5F ? this.getSignal().getAmplitude() - 0.5F : 0.0F;
               float value1 = this.getSignal().evaluate(time, offset);
               float value2 = this.getSignal().evaluate(time, zoom + offset);
               float value3 = this.getSignal().evaluate(time, offset + poly);
               float max = Math.max(Math.max(value1, value2), value3);
               // A dark position is recorded for later hold-down only at low amplitude, and is
               // always released from the held set; a lit position is dropped from
               // removableIndices.
               if (max <= 0.0F) {
                  if (this.getSignal().getAmplitude() < 0.5F && !this.removableIndices.contains(indexCounter)) {
                     this.removableIndices.add(Integer.valueOf(indexCounter));
                  }

                  if (this.activeIndices.contains(indexCounter)) {
                     this.activeIndices.remove(Integer.valueOf(indexCounter));
                  }

                  max = 0.0F;
               } else if (this.removableIndices.contains(indexCounter)) {
                  this.removableIndices.remove(Integer.valueOf(indexCounter));
               }

               // Held positions keep brightness 0 even while their own signal is positive.
               if (!this.activeIndices.contains(indexCounter)) {
                  brightness = max;
               }

               // Resets colorIndex to zero if the palette has shrunk below it.
               if (this.colorIndex >= this.getColors().length) {
                  this.colorIndex = 0;
               }

               // Channels are scaled by 255 and by brightness, then truncated to int.
               controller.setRgbAndApply((int)(red * 255 * brightness), (int)(green * 255 * brightness), (int)(blue * 255 * brightness), isRunning);
               indexCounter = index;
            }
         }

      }
   }

   @Override
   public void setFadeInPercent(float percent) {
      super.setFadeInPercent(percent);
   }

   @Override
   protected void applyEffect() {
      this.removableIndices.clear();
      this.activeIndices.clear();
      this.getFirstPixels().clear();
      Iterator fixtureIterator = this.getItems().iterator();

      while(fixtureIterator.hasNext()) {
         Iterator controllerIterator = ((ArrayList)((Fixture)fixtureIterator.next()).getControllers(ControllerType.CONTROLLER_COLOR_CHANNELS)).iterator();

         while(controllerIterator.hasNext()) {
            HsvController controller = (HsvController)controllerIterator.next();
            if (controller.hasRgbChannels() || this.getStaticColorsArray().length == 0) {
               this.getFirstPixels().add(controller);
            }
         }
      }

      // The random order means neighbouring controllers do not light in sequence. It also makes
      // positions stored for the previous order meaningless, which is why both index lists are
      // cleared above.
      Collections.shuffle(this.getFirstPixels());
   }

   @Override
   public int getRefreshInterval() {
      return 1250;
   }

   @Override
   public int getMinBrightness() {
      return 55;
   }

   @Override
   public void onSignalUpdate(Envelope signal, long time) {
      super.onSignalUpdate(signal, time);
      // Any signal update advances the base color by one wrapped slot, whichever signal sent it.
      ++this.colorIndex;
      this.colorIndex = this.wrapIndex(this.colorIndex);
   }

   @Override
   public float getFadeInPercentValue() {
      return -1.0F;
   }

   public static final class InstanceHolder {
      private InstanceHolder() {
      }

      public InstanceHolder(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final ShuffleEffect getInstance() {
         return ShuffleEffect.access$getInstance$cp();
      }
   }
}
