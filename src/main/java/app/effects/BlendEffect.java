/*
 * Paints every color-channel controller with a fixed palette color on each frame, with no
 * time-based animation. applyEffect sorts each item's controllers into two lists. onFrame hands
 * each list and a palette to assignColors, which spreads the colors in mirrored bands and pushes
 * them to the controllers. Controllers without RGB channels always go to the second list, and RGB
 * ones go to the first only while the effect is enabled. When a static color array is set, the
 * second list shows those static colors instead of the palette.
 */
package app.effects;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.HsvController;
import signal.Envelope;

public final class BlendEffect extends BaseEffect {
   /**
    * getInstance on this holder returns the single instance created when the class loads.
    */
   public static final BlendEffect.InstanceHolder HOLDER = new BlendEffect.InstanceHolder((DefaultConstructorMarker)null);
   private static BlendEffect instance = new BlendEffect();
   /**
    * Band counter used only inside assignColors; each call resets it to zero, so it carries
    * nothing between calls.
    */
   private int colorIndex;

   public static final BlendEffect access$getInstance$cp() {
      return instance;
   }

   // Fills the color order from both ends of the list towards the middle, mirroring the color indices.
   private final void assignColors(ArrayList pixels, int[] colors, boolean apply) {
      this.colorIndex = 0;
      int[] newOrder = new int[pixels.size()];
      // With fewer pixels than colors, passesLeft starts at zero, the loop is skipped and newOrder
      // stays all zeros, so every pixel takes colors[0].
      if (colors.length > 1) {
         int size = pixels.size();
         newOrder = new int[size];
         this.colorIndex = 0;
         int colorsLeft = colors.length;
         int passesLeft = size / colorsLeft;
         int remaining = size;
         int position = 0;

         // Worked example with 6 pixels and 3 colors: passesLeft is 2, so slots 0 and 1 get index
         // 0 and their mirrors 5 and 4 get index 2. Then one color and 2 slots remain, so slots 2
         // and 3 get index 1, giving 0,0,1,1,2,2.
         while(passesLeft > 0) {
            if (colorsLeft == 1) {
               for(int offset = 0; offset < remaining; ++offset) {
                  newOrder[position + offset] = this.colorIndex;
               }

               position += remaining;
            } else {
               int span = passesLeft * 2;
               if (span <= remaining) {
                  for(int offset = 0; offset < passesLeft; ++offset) {
                     int orderIndex = position + offset;
                     int value = newOrder[orderIndex] = this.colorIndex;
                     // The mirror slot takes the color counted from the end of the palette, so the
                     // first and last colors sit at the two outer ends of the list.
                     newOrder[size - 1 - orderIndex] = colors.length - 1 - value;
                  }

                  position += passesLeft;
                  ++this.colorIndex;
                  remaining -= span;
                  colorsLeft -= 2;
                  continue;
               }

               // When the next band would overflow the remaining slots, the band width is
               // recomputed from what remains. With no colors left the loop ends and the unfilled
               // middle keeps index 0, so 5 pixels and 2 colors give 0,0,0,1,1.
               if (colorsLeft != 0) {
                  passesLeft = remaining / colorsLeft;
                  continue;
               }
            }

            passesLeft = 0;
         }
      }

      int pixelIndex = 0;

      // Iterates a copy of the list; pixelIndex follows the copy's order, which is the order
      // newOrder was built for.
      for(Iterator iterator = (new ArrayList(pixels)).iterator(); iterator.hasNext();) {
         HsvController controller = (HsvController)iterator.next();
         int red;
         int green;
         int blue;
         if (colors.length == 1) {
            this.colorIndex = 0;
            int color = colors[0];
            red = Color.red(color);
            green = Color.green(color);
            blue = Color.blue(color);
         } else if (colors.length >= 2) {
            int color = colors[newOrder[pixelIndex]];
            red = Color.red(color);
            green = Color.green(color);
            blue = Color.blue(color);
         } else {
            // An empty palette turns the controller black.
            blue = 0;
            red = 0;
            green = 0;
         }

         ++pixelIndex;
         // Each 0-255 channel from Color is multiplied by 255 before being applied; apply carries
         // the isRunning flag from onFrame.
         controller.setRgbAndApply(red * 255, green * 255, blue * 255, apply);
      }

   }

   @Override
   protected void onFrame(long time, boolean isRunning) {
      // With static colors set, RGB controllers show the palette and the others show the static
      // colors; without them, both lists show the palette.
      if (!(this.getStaticColorsArray().length == 0)) {
         this.assignColors(this.getFirstPixels(), this.getColors(), isRunning);
         this.assignColors(this.getSecondPixels(), this.getStaticColorsArray(), isRunning);
      } else {
         this.assignColors(this.getSecondPixels(), this.getColors(), isRunning);
         this.assignColors(this.getFirstPixels(), this.getColors(), isRunning);
      }

   }

   @Override
   public void seekTo(float seektoPercent) {
      super.seekTo(seektoPercent);
   }

   @Override
   public void setSignalPercent(float valuePercent) {
      super.setSignalPercent(valuePercent);
   }

   @Override
   public void setFadeInPercent(float percent) {
      super.setFadeInPercent(percent);
   }

   @Override
   public void setSignalPercentMax(float percent) {
      super.setSignalPercentMax(percent);
   }

   @Override
   protected void applyEffect() {
      this.getFirstPixels().clear();
      this.getSecondPixels().clear();
      Iterator fixtureIterator = this.getItems().iterator();

      while(fixtureIterator.hasNext()) {
         Iterator controllerIterator = ((ArrayList)((Fixture)fixtureIterator.next()).getControllers(ControllerType.CONTROLLER_COLOR_CHANNELS)).iterator();

         while(controllerIterator.hasNext()) {
            HsvController controller = (HsvController)controllerIterator.next();
            // Controllers lacking RGB channels are always kept. RGB ones are left out while the
            // effect is disabled, so onFrame never paints them.
            if (!controller.hasRgbChannels()) {
               this.getSecondPixels().add(controller);
            } else if (this.isEnabled()) {
               this.getFirstPixels().add(controller);
            }
         }
      }

   }

   @Override
   public void onSignalUpdate(Envelope signal, long time) {
      super.onSignalUpdate(signal, time);
   }

   /**
    * This getter and the three after it return a constant -1 for this effect instead of a value
    * taken from the signal.
    */
   @Override
   public float getSignalDuration() {
      return -1.0F;
   }

   @Override
   public float getSignalPercent() {
      return -1.0F;
   }

   @Override
   public float getFadeInPercentValue() {
      return -1.0F;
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

      public final BlendEffect getInstance() {
         return BlendEffect.access$getInstance$cp();
      }
   }
}
