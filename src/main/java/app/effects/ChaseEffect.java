/*
 * Singleton chase effect that collects color controllers and, on each frame, blends every
 * controller between two adjacent palette colors. The absolute signal value gives the mix. A
 * position counter, which advances on each signal update, and the signal's cycle count pick the
 * color pair. When the palette holds one color, the index range gains one extra slot that maps to
 * black, so the chase alternates between that color and black. The constructor binds the signal to
 * this effect and seeks to a log-interpolated point just below the middle of its speed range.
 */
package app.effects;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.HsvController;
import app.effect.Effect;
import signal.EffectBinding;
import signal.Envelope;

public final class ChaseEffect extends BaseEffect {
    public static final ChaseEffect.Companion Companion = new ChaseEffect.Companion();
    /**
     * Created eagerly when the class loads, so the constructor and its initial seek run at that
     * time.
     */
    private static ChaseEffect instance = new ChaseEffect();
    private int position;

    public static final ChaseEffect getInstance() {
        return instance;
    }

    public int getRefreshInterval() {
        // Also raises the constructor's seek bound and the reported max speed to 5000.
        return 5000;
    }

    protected void applyEffect() {
        // The list is rebuilt from scratch on each apply.
        this.getFirstPixels().clear();
        Iterator fixtures = this.getItems().iterator();

        while(fixtures.hasNext()) {
            Iterator controllers = ((Fixture)fixtures.next()).getControllers(ControllerType.CONTROLLER_COLOR_CHANNELS).iterator();

            while(controllers.hasNext()) {
                HsvController controller = (HsvController)controllers.next();
                // Without static colors every color controller is included; once static colors
                // exist, only controllers with RGB channels are.
                if (controller.hasRgbChannels() || this.getStaticColorsArray().length == 0) {
                    this.getFirstPixels().add(controller);
                }
            }
        }

    }

    public void onSignalUpdate(Envelope signal, long time) {
        super.onSignalUpdate(signal, time);
        // Wraps so that three colors step 0, 1, 2, 0, while a single color steps 0, 1, 0 because
        // slot 1 stands for black.
        ++this.position;
        if (this.getColors().length == 1) {
            if (this.position >= this.getColors().length + 1) {
                this.position = 0;
            }
        } else if (this.position >= this.getColors().length) {
            this.position = 0;
        }

    }

    protected synchronized void onFrame(long time, boolean init) {
        // An empty palette skips the frame, so controllers keep whatever they last showed.
        if (!(this.getColors().length == 0)) {
            synchronized(this.getFirstPixels()) {
                // Iterates a copy taken while holding the list's monitor, so the list can change
                // without disturbing the loop.
                Iterator iterator = new ArrayList<HsvController>(this.getFirstPixels()).iterator();
                float offsetIndex = 0.0F;

                while(iterator.hasNext()) {
                    HsvController controller = (HsvController)iterator.next();
                    // Each controller samples the signal fadeIn times its position later; with the
                    // constructor's fade-in of 0, all controllers read the same value until
                    // fade-in changes.
                    float value = this.getSignal().getValue(time, this.getFadeIn() * offsetIndex);
                    int iterations = this.getSignal().getCycle();
                    // The absolute value weights the blend: 0 gives the from color and 1 gives the
                    // to color.
                    float amount = Math.abs(value);
                    // The palette length is subtracted once rather than taken as a modulus: with
                    // three colors, cycle 5 gives 2 steps and cycle 7 gives 4, and the loop below
                    // wraps either way.
                    if (this.getSignal().getCycle() >= this.getColors().length) {
                        iterations = this.getSignal().getCycle() - this.getColors().length;
                    }

                    // advance from the current position by the number of completed cycles
                    int fromIndex = this.position;
                    // Each step wraps on its own, so from position 2 with three colors, two steps
                    // land on 0 and then 1.
                    for (int step = 0; step < iterations; ++step) {
                        ++fromIndex;
                        if (this.getColors().length == 1 ? fromIndex >= this.getColors().length + 1 : fromIndex >= this.getColors().length) {
                            fromIndex = 0;
                        }
                    }

                    // The to index is the following slot, wrapped separately, so the last color
                    // blends toward the first.
                    int toIndex = fromIndex + 1;
                    if (this.getColors().length == 1 ? fromIndex >= this.getColors().length + 1 : fromIndex >= this.getColors().length) {
                        fromIndex = 0;
                    }

                    if (this.getColors().length == 1 ? toIndex >= this.getColors().length + 1 : toIndex >= this.getColors().length) {
                        toIndex = 0;
                    }

                    int toColor = Color.BLACK;
                    int fromColor;
                    // An index past the palette (only the extra slot of a one-color palette) means
                    // black.
                    if (fromIndex < this.getColors().length) {
                        fromColor = this.getColors()[fromIndex];
                    } else {
                        fromColor = Color.BLACK;
                    }

                    if (toIndex < this.getColors().length) {
                        toColor = this.getColors()[toIndex];
                    }

                    // Each 0 to 255 channel is interpolated, truncated to int and then multiplied
                    // by 255: red from 0 to 200 at amount 0.5 gives 100, passed as 25500.
                    controller.setRgbAndApply((int)(Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * amount) * 255,
                            (int)(Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * amount) * 255,
                            (int)(Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * amount) * 255, init);
                    ++offsetIndex;
                }
            }
        }

    }

    public int getChaseLength() {
        // Also becomes the upper phase bound reported by getMaxPhase.
        return 75;
    }

    public float getSignalPercent() {
        // Fixed at -1, so getFade reports -1 here instead of the signal's percent; getSize
        // likewise reads the -1 below.
        return -1.0F;
    }

    public float getSignalProgressPercent() {
        return -1.0F;
    }

    public void setSignalPercentMax(float percent) {
        super.setSignalPercentMax(percent);
    }

    public void setSignalPercent(float percent) {
        super.setSignalPercent(percent);
    }

    public ChaseEffect() {
        // With zero fade-in every controller samples the same point of the signal.
        super.setFadeIn(0.0F);
        super.setSignal((Envelope)(new EffectBinding((Effect)this)));
        this.getSignal().setSpread(0.0F);
        this.getSignal().setPhase(0.0F);
        // The target is 25 + (5000 - 25) * 0.49 = 2462.75 between the bounds 25 and 5000; after
        // log interpolation the result goes through BaseEffect.seekTo, which multiplies it by
        // four.
        super.seekTo((float)Effect.companion.interpolateLog((float)this.getMinBrightness() + (float)(this.getRefreshInterval() - this.getMinBrightness()) * 0.49F, this.getMinBrightness(), this.getRefreshInterval()));
    }

    /**
     * Companion gives static-style access to the singleton.
     */
    public static final class Companion {
        public final ChaseEffect getInstance() {
            return ChaseEffect.getInstance();
        }

        private Companion() {
        }
    }
}
