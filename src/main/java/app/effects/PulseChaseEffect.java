/*
 * Runs a one-color pulse along the RGB controllers. A saw signal is evaluated once per controller,
 * with a phase offset that grows with the controller's position. A ramp envelope, restarted at
 * that shifted time, sets how far each controller is faded from black toward the current palette
 * color. applyEffect rebuilds the controller list and reverses it on every second rebuild, and
 * each cycle of the main signal reverses it again and advances to the next palette color.
 * setSignalPercentMax keeps the saw amplitude above a floor that depends on the controller count.
 */
package app.effects;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.HsvController;
import app.effect.Effect;
import signal.Envelope;
import signal.RampEnvelope;
import signal.SawModulator;

public final class PulseChaseEffect extends BaseEffect {
   public static final PulseChaseEffect.InstanceHolder HOLDER = new PulseChaseEffect.InstanceHolder((DefaultConstructorMarker)null);
   private static PulseChaseEffect instance = new PulseChaseEffect();
   /**
    * Palette slot used for every controller in a frame; onSignalUpdate advances it, and both it
    * and onFrame wrap it to zero if it reaches the palette length.
    */
   private int colorIndex;
   /**
    * Toggled on each applyEffect, so the chase direction alternates between rebuilds.
    */
   private boolean flipped;
   private final Envelope phaseSignal;
   /**
    * Last value passed to setSignalPercentMax, returned unclamped by getSignalProgressPercent even
    * when the amplitude was raised to the floor.
    */
   private float speed;

   public PulseChaseEffect() {
      this.setFirstPixels(new ArrayList());
      this.setSignal(new SawModulator(this));
      this.getSignal().setAmplitude(0.3F);
      this.getSignal().setOffset(1.0F);
      this.phaseSignal = new RampEnvelope(this);
      // Starts at 30, matching the 0.3 amplitude set above.
      this.speed = this.getSignal().getAmplitude() * 100.0F;
      // Starts the effect at the value interpolateLog gives for a point 49% of the way from
      // getMinBrightness() to getRefreshInterval().
      float newRefreshRateLog = (float)Effect.Companion.interpolateLog(this.getMinBrightness() + (this.getRefreshInterval() - this.getMinBrightness()) * 0.49F, this.getMinBrightness(), this.getRefreshInterval());
      this.seekTo(newRefreshRateLog);
   }

   public static final PulseChaseEffect access$getInstance$cp() {
      return instance;
   }

   @Override
   protected synchronized void onFrame(long time, boolean isRunning) {
      if (!(this.getColors().length == 0) && this.getFirstPixels().size() > 0) {
         // The ramp's period is the saw's period scaled by its amplitude, so a larger amplitude
         // gives a longer fade.
         this.phaseSignal.setPeriod(this.getSignal().getAmplitude() * this.getSignal().getPeriod());
         this.phaseSignal.setOffset(this.getSignal().getOffset());
         // Per-controller phase step: with amplitude 0.3 and 10 controllers it is (1 - 0.15) / 10
         // = 0.085, so the fifth controller runs 0.34 of a period behind the first.
         float delay = (1.0F - this.getSignal().getAmplitude() * 0.5F) / this.getFirstPixels().size();
         synchronized(this.getFirstPixels()) {
            Iterator iterator = this.getFirstPixels().iterator();
            int itemCount = 0;

            while(iterator.hasNext()) {
               HsvController flipflop = (HsvController)iterator.next();
               float offset = -itemCount * delay;
               float shim1 = this.getSignal().evaluate(time, offset);
               // Because offset is zero or negative, this moves the ramp's start later for
               // controllers further down the list, so each fade begins at that controller's own
               // saw phase.
               this.phaseSignal.setStartTime(this.getSignal().getStartTime() - (long)(offset * this.getSignal().getPeriod()));
               float shim2 = this.phaseSignal.evaluate(time, 0.0F);
               // While the saw is negative for this controller, the controller is held black.
               if (shim1 < 0.0F) {
                  shim2 = 0.0F;
               }

               if (this.colorIndex >= this.getColors().length) {
                  this.colorIndex = 0;
               }

               int newColor = this.getColors()[this.colorIndex];
               // Blends from black to the palette color by shim2, truncates, and multiplies each
               // channel by 255.
               flipflop.setRgbAndApply(
                  (int)(Color.red(Color.BLACK) + (Color.red(newColor) - Color.red(Color.BLACK)) * shim2) * 255,
                  (int)(Color.green(Color.BLACK) + (Color.green(newColor) - Color.green(Color.BLACK)) * shim2) * 255,
                  (int)(Color.blue(Color.BLACK) + (Color.blue(newColor) - Color.blue(Color.BLACK)) * shim2) * 255,
                  isRunning);
               ++itemCount;
            }
         }
      }

   }

   @Override
   public void setFadeInPercent(float percent) {
      super.setFadeInPercent(percent);
   }

   @Override
   public void setSignalPercentMax(float percent) {
      this.speed = percent;
      // Amplitude floor in percent is 100 divided by half the controller count, with the count
      // taken as at least 2. With 10 controllers the floor is 20, so setting 10 gives amplitude
      // 0.2 and setting 50 gives 0.5.
      float minSpeed = 100.0F / ((float)Math.max(2, this.getFirstPixels().size()) / 2.0F);
      percent = this.speed;
      if (!(percent < minSpeed)) {
         minSpeed = percent;
      }

      this.getSignal().setAmplitude(minSpeed / 100.0F);
   }

   @Override
   protected void applyEffect() {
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

      // Every second rebuild runs the chase in the opposite direction.
      if (this.flipped) {
         // The reversal is checked before the toggle, so the first rebuild keeps fixture order and
         // the second runs backwards.
         CollectionsKt.reverse(this.getFirstPixels());
      }

      this.flipped = true ^ this.flipped;
   }

   @Override
   public void onSignalUpdate(Envelope signal, long time) {
      super.onSignalUpdate(signal, time);
      // Only cycles of the main saw reverse the list and change the color, so the chase bounces
      // back with the next palette color; other signals only reach the base class.
      if (!(this.getSignal() != signal)) {
         CollectionsKt.reverse(this.getFirstPixels());
         ++this.colorIndex;
         if (this.colorIndex >= this.getColors().length) {
            this.colorIndex = 0;
         }
      }

   }

   @Override
   public float getFadeInPercentValue() {
      return -1.0F;
   }

   @Override
   public float getSignalProgressPercent() {
      return this.speed;
   }

   public static final class InstanceHolder {
      private InstanceHolder() {
      }

      public InstanceHolder(DefaultConstructorMarker $constructor_marker) {
         this();
      }

      public final PulseChaseEffect getInstance() {
         return PulseChaseEffect.access$getInstance$cp();
      }
   }
}
