/*
 * Singleton fade effect that collects color controllers and crossfades them frame by frame using
 * the signal value. Runs of adjacent pixels alternate between two fades, one from the current
 * color to the next and one from the next color to a third. Each signal update moves the palette
 * index on by one and flips a direction flag; with a single color that flag makes cycles fade out
 * of the color and then back into it through black. The signal's spread sets each segment's length
 * as a share of half the pixel count.
 */
package app.effects;

import android.graphics.Color;

import java.util.Iterator;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.HsvController;
import app.effect.Effect;
import signal.EffectBinding;
import signal.Envelope;

public final class FadeEffect extends BaseEffect {
    public static final FadeEffect.Companion Companion = new FadeEffect.Companion();
    private static FadeEffect instance = new FadeEffect();
    private int colorIndex;
    /**
     * Flipped on every signal update and read only when the palette holds exactly one color.
     */
    private boolean forward = true;

    public static final FadeEffect getInstance() {
        return instance;
    }

    public int getRefreshInterval() {
        // Also the upper bound for the constructor's seek and for the reported max speed.
        return 1193;
    }

    protected void applyEffect() {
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
        // Pre-increment, so index holds the new value; with three colors it runs 0, 1, 2 and back
        // to 0.
        int index = ++colorIndex;
        forward ^= true;
        if (index >= this.getColors().length) {
            colorIndex = 0;
        }

    }

    protected void onFrame(long time, boolean init) {
        // Re-wraps in case the palette shrank since the last update; an empty palette leaves the
        // index at 0.
        if (colorIndex >= this.getColors().length) {
            colorIndex = 0;
        }

        int nextIndex = colorIndex + 1;
        if (nextIndex >= this.getColors().length) {
            nextIndex = 0;
        }

        int thirdIndex = nextIndex + 1;
        if (thirdIndex >= this.getColors().length) {
            thirdIndex = 0;
        }

        // The constructor sets spread to 0, which would give a segment length of 0 and only the
        // first toggle; at 0.001 a segment is at least one pixel once halfCount is 1 or more.
        if (this.getSignal().getSpread() == 0.0F) {
            this.getSignal().setSpread(0.001F);
        }

        int fromColor;
        int toColor;
        int thirdColor;
        // With two or more colors, the fade runs from the current color to the next, and the third
        // color defaults back to the current one.
        if (this.getColors().length > 1) {
            fromColor = this.getColors()[colorIndex];
            toColor = this.getColors()[nextIndex];
            thirdColor = fromColor;
        } else {
            fromColor = Color.BLACK;
            if (this.getColors().length == 1) {
                // a single color fades in and out of black
                if (!this.forward) {
                    toColor = this.getColors()[colorIndex];
                } else {
                    fromColor = this.getColors()[colorIndex];
                    toColor = Color.BLACK;
                }
            } else {
                toColor = Color.BLACK;
            }
            thirdColor = Color.BLACK;
        }

        // With three or more colors the third is the one after next; with exactly [A, B] at index
        // 0, the fades are A to B and B to A.
        if (this.getColors().length > 2) {
            thirdColor = this.getColors()[thirdIndex];
        }

        float progress = this.getSignal().getValue(time, 0.0F);
        // A value of exactly 0 skips the frame, so controllers keep their last output.
        if (progress == 0.0F) {
            return;
        }

        // Integer division happens before ceil, so 5 pixels give 2, not 3; a single pixel gives 0.
        double halfCount = Math.ceil(this.getFirstPixels().size() / 2);
        double spread = this.getSignal().getSpread();
        // For example, spread 0.5 with 10 pixels gives halfCount 5 and segments of ceil(2.5) = 3.
        int segmentLength = (int)Math.ceil(spread * halfCount);
        int size = this.getFirstPixels().size();
        int segmentEnd = 0;
        boolean firstSegment = false;

        for(int i = 0; i < size; ++i) {
            // Both blends are computed from the same progress, one from the current color to the
            // next and one from the next color to the third.
            int red1 = (int)(Color.red(fromColor) + (Color.red(toColor) - Color.red(fromColor)) * progress);
            int green1 = (int)(Color.green(fromColor) + (Color.green(toColor) - Color.green(fromColor)) * progress);
            int blue1 = (int)(Color.blue(fromColor) + (Color.blue(toColor) - Color.blue(fromColor)) * progress);
            int red2 = (int)(Color.red(toColor) + (Color.red(thirdColor) - Color.red(toColor)) * progress);
            int green2 = (int)(Color.green(toColor) + (Color.green(thirdColor) - Color.green(toColor)) * progress);
            int blue2 = (int)(Color.blue(toColor) + (Color.blue(thirdColor) - Color.blue(toColor)) * progress);
            // A clamped end equals the size, which i never reaches, so the remaining pixels stay
            // in the current segment.
            if (segmentEnd >= this.getFirstPixels().size()) {
                segmentEnd = this.getFirstPixels().size();
            }

            // pixels alternate between the two fades, one segment at a time
            if (i == segmentEnd) {
                // With segments of 3, pixel 0 turns the first fade on until 3, and pixel 3
                // switches to the second fade until 6, so pixels 0 to 2 and 3 to 5 differ.
                firstSegment = !firstSegment;
                segmentEnd = i + segmentLength;
            }

            if (firstSegment) {
                ((HsvController)this.getFirstPixels().get(i)).setRgbAndApply(red1 * 255, green1 * 255, blue1 * 255, init);
            } else {
                ((HsvController)this.getFirstPixels().get(i)).setRgbAndApply(red2 * 255, green2 * 255, blue2 * 255, init);
            }
        }

    }

    public float getFadeInPercentValue() {
        // Fixed at -1, so getPhase reports -1 for this effect.
        return -1.0F;
    }

    public void setFadeInPercent(float percent) {
        super.setFadeInPercent(percent);
    }

    public FadeEffect() {
        // Unlike the chase effect, fade-in is not set here.
        super.setSignal((Envelope)(new EffectBinding((Effect)this)));
        this.getSignal().setSpread(0.0F);
        this.getSignal().setPhase(0.0F);
        // The target is 25 + (1193 - 25) * 0.5 = 609 between the bounds 25 and 1193; after log
        // interpolation the result goes through BaseEffect.seekTo, which multiplies it by four.
        super.seekTo((float)Effect.companion.interpolateLog((float)this.getMinBrightness() + (float)(this.getRefreshInterval() - this.getMinBrightness()) * 0.5F, this.getMinBrightness(), this.getRefreshInterval()));
    }

    /**
     * Companion gives static-style access to the singleton.
     */
    public static final class Companion {
        public final FadeEffect getInstance() {
            return FadeEffect.getInstance();
        }

        private Companion() {
        }
    }
}
