/*
 * Runs a pulse outward from the middle of the RGB controllers. applyEffect splits the list into
 * two halves, each ordered from the center outward. onFrame gives the controllers at the same
 * position in each half the same color and level. A saw signal, evaluated with a growing phase
 * offset per pair, decides when each pair is lit, and a pulse envelope restarted at that shifted
 * time shapes its fade from black to the current palette color. Each saw cycle moves to the next
 * palette color, and subclasses reach the halves through getLeftControllers and
 * getRightControllers after calling this class's applyEffect.
 */
package app.effects;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.HsvController;
import app.effect.Effect;
import signal.Envelope;
import signal.PulseEnvelope;
import signal.SawModulator;

public class SymmetricEffect extends BaseEffect {
   public static final SymmetricEffect.InstanceHolder HOLDER = new SymmetricEffect.InstanceHolder((DefaultConstructorMarker)null);
   private static SymmetricEffect instance = new SymmetricEffect();
   private int colorIndex;
   /**
    * After applyEffect both halves hold the same number of controllers, which onFrame relies on
    * when it indexes rightControllers with leftControllers' count.
    */
   private ArrayList rightControllers;
   private ArrayList leftControllers;
   private Envelope signal2;
   /**
    * Last value given to setSignalPercentMax, reported by getSignalProgressPercent even when the
    * amplitude was raised to the floor.
    */
   private float speed;

   /**
    * Protected so that subclasses can construct their own instances.
    */
   protected SymmetricEffect() {
      this.rightControllers = new ArrayList();
      this.leftControllers = new ArrayList();
      this.setSignal(new SawModulator(this));
      this.signal2 = new PulseEnvelope(this);
      this.getSignal().setAmplitude(0.8F);
      this.getSignal().setOffset(1.0F);
      // Starts at interpolateLog's value halfway from 125, this class's getMinBrightness(), to
      // getRefreshInterval().
      float newRefreshRateLog = (float)Effect.Companion.interpolateLog(this.getMinBrightness() + (this.getRefreshInterval() - this.getMinBrightness()) * 0.5F, this.getMinBrightness(), this.getRefreshInterval());
      this.seekTo(newRefreshRateLog);
      this.speed = this.getSignal().getAmplitude() * 100.0F;
   }

   public static final SymmetricEffect access$getInstance$cp() {
      return instance;
   }

   @Override
   protected void onFrame(long time, boolean isRunning) {
      if (!(this.getColors().length == 0) && this.leftControllers.size() > 0) {
         // The envelope period is half the saw's period, scaled by the amplitude.
         this.signal2.setPeriod(this.getSignal().getAmplitude() * this.getSignal().getPeriod() / 2.0F);
         this.signal2.setOffset(this.getSignal().getOffset());
         // Phase step per pair, based on half the full controller count: with amplitude 0.8 and 10
         // controllers it is (1 - 0.4) / 5 = 0.12.
         float delay2 = (1.0F - this.getSignal().getAmplitude() * 0.5F) / (this.getFirstPixels().size() / 2.0F);
         int count = this.leftControllers.size();

         for(int indexController = 0; indexController < count; ++indexController) {
            HsvController flipflop1 = (HsvController)this.leftControllers.get(indexController);
            HsvController flipflop2 = (HsvController)this.rightControllers.get(indexController);
            float shim1 = -indexController * delay2;
            float shim2 = this.getSignal().evaluate(time, shim1);
            // shim1 is zero or negative, so this moves the envelope's start later for pairs
            // further from the center.
            this.signal2.setStartTime(this.getSignal().getStartTime() - (long)(shim1 * this.getSignal().getPeriod()));
            float shim3 = this.signal2.evaluate(time, 0.0F);
            // A negative saw value keeps the pair dark.
            if (shim2 < 0.0F) {
               shim3 = 0.0F;
            }

            if (this.colorIndex >= this.getColors().length) {
               this.colorIndex = 0;
            }

            int newColor = this.getColors()[this.colorIndex];
            int red = (int)(Color.red(Color.BLACK) + (Color.red(newColor) - Color.red(Color.BLACK)) * shim3);
            int green = (int)(Color.green(Color.BLACK) + (Color.green(newColor) - Color.green(Color.BLACK)) * shim3);
            int blue = (int)(Color.blue(Color.BLACK) + (Color.blue(newColor) - Color.blue(Color.BLACK)) * shim3);
            int scaledRed = red * 255;
            int scaledGreen = green * 255;
            int scaledBlue = blue * 255;
            flipflop1.setRgbAndApply(scaledRed, scaledGreen, scaledBlue, isRunning);
            // Both controllers of a pair receive identical values; with an odd count, the first
            // pair is the middle controller twice.
            flipflop2.setRgbAndApply(scaledRed, scaledGreen, scaledBlue, isRunning);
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
      // Amplitude floor in percent is 100 over half the controller count, with the count taken as
      // at least 4: 50 for up to 4 controllers, 20 for 10.
      float minSpeed = 100.0F / ((float)Math.max(4, this.getFirstPixels().size()) / 2.0F);
      percent = this.speed;
      if (!(percent < minSpeed)) {
         minSpeed = percent;
      }

      this.getSignal().setAmplitude(minSpeed / 100.0F);
   }

   @Override
   protected void applyEffect() {
      this.getFirstPixels().clear();
      this.rightControllers.clear();
      this.leftControllers.clear();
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

      // The first half goes to one side, the second half to the other; an odd middle element lands in both.
      int size = this.getFirstPixels().size();
      for(int index = 0; index < size; ++index) {
         // Example with 5 controllers: index < 2.5 puts 0, 1 and 2 on the right, and index >= 2
         // puts 2, 3 and 4 on the left, so both halves have 3 entries.
         if (index < this.getFirstPixels().size() / 2.0F) {
            this.rightControllers.add(this.getFirstPixels().get(index));
         }

         if (index >= Math.floor(this.getFirstPixels().size() / 2.0F)) {
            this.leftControllers.add(this.getFirstPixels().get(index));
         }
      }

      // After reversing, the right half runs from the center outward like the left, so index 0 of
      // each list is the middle pair; with 6 controllers the pairs are 3 and 2, 4 and 1, 5 and 0.
      Collections.reverse(this.rightControllers);
   }

   @Override
   public int getMinBrightness() {
      return 125;
   }

   @Override
   public void onSignalUpdate(Envelope signal, long time) {
      super.onSignalUpdate(signal, time);
      // Only the saw returned by getSignal() advances the color; updates from any other signal
      // only reach the base class.
      if (!(this.getSignal() != signal)) {
         ++this.colorIndex;
         if (this.colorIndex >= this.getColors().length) {
            this.colorIndex = 0;
         }
      }

   }

   /**
    * Both getters return the lists themselves, so a subclass that reorders them in applyEffect
    * changes the order in which onFrame lights the pairs.
    */
   protected final ArrayList getLeftControllers() {
      return this.leftControllers;
   }

   protected final ArrayList getRightControllers() {
      return this.rightControllers;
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

      public final SymmetricEffect getInstance() {
         return SymmetricEffect.access$getInstance$cp();
      }
   }
}
