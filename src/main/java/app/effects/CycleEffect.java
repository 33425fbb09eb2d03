/*
 * Singleton color-cycle effect that splits color controllers into two lists and, on each frame,
 * assigns palette colors to them in order. Controllers with RGB channels go to the first list, but
 * only while running; all others go to the second list. The second list takes the static palette
 * when one is set and otherwise the dynamic one, while the first list always takes the dynamic
 * palette. Signal-based readings report -1, and seekTo passes positions through without the base
 * class's scaling.
 */
package app.effects;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;

import app.calibration.Fixture;
import app.channels.ControllerType;
import app.channels.HsvController;

public final class CycleEffect extends BaseEffect {
    public static final CycleEffect.Companion Companion = new CycleEffect.Companion();
    private static CycleEffect instance = new CycleEffect();
    /**
     * Shared by both applyColors calls in a frame; each call resets it to 0 before use.
     */
    private int colorIndex;

    public static final CycleEffect getInstance() {
        return instance;
    }

    protected void applyEffect() {
        this.getFirstPixels().clear();
        this.getSecondPixels().clear();
        Iterator fixtures = this.getItems().iterator();

        while(fixtures.hasNext()) {
            Iterator controllers = ((Fixture)fixtures.next()).getControllers(ControllerType.CONTROLLER_COLOR_CHANNELS).iterator();

            while(controllers.hasNext()) {
                HsvController controller = (HsvController)controllers.next();
                if (!controller.hasRgbChannels()) {
                    this.getSecondPixels().add(controller);
                } else if (this.isEnabled()) {
                    this.getFirstPixels().add(controller);
                }
            }
        }

    }

    /**
     * Holds this object's monitor and the list's monitor while the controllers are assigned.
     */
    private final synchronized void applyColors(ArrayList<HsvController> items, int[] colors, boolean init) {
        this.colorIndex = 0;
        synchronized(items) {
            // Iterates a copy taken under the list's monitor.
            for (HsvController controller : new ArrayList<HsvController>(items)) {
                int color;
                if (colors.length == 1) {
                    this.colorIndex = 0;
                    color = colors[0];
                    controller.setRgbAndApply(Color.red(color) * 255, Color.green(color) * 255, Color.blue(color) * 255, init);
                } else if (colors.length >= 2) {
                    // The index increments before the read, so the first controller gets
                    // colors[1]: with three colors, controllers receive indices 1, 2, 0, 1 and so
                    // on.
                    ++this.colorIndex;
                    if (this.colorIndex >= colors.length) {
                        this.colorIndex = 0;
                    }

                    color = colors[this.colorIndex];
                    controller.setRgbAndApply(Color.red(color) * 255, Color.green(color) * 255, Color.blue(color) * 255, init);
                } else {
                    // An empty palette sends all-zero channels (black) to every controller.
                    color = 0;
                    controller.setRgbAndApply(color * 255, color * 255, color * 255, init);
                }
            }
        }
    }

    protected void onFrame(long time, boolean init) {
        // With static colors present, non-RGB controllers show the static palette; otherwise both
        // lists share the dynamic one.
        if (this.getStaticColorsArray().length != 0) {
            this.applyColors(this.getSecondPixels(), this.getStaticColorsArray(), init);
            this.applyColors(this.getFirstPixels(), this.getColors(), init);
        } else {
            this.applyColors(this.getSecondPixels(), this.getColors(), init);
            this.applyColors(this.getFirstPixels(), this.getColors(), init);
        }

    }

    public float getSignalDuration() {
        // Fixed at -1, so the inherited getSpeed also reports -1 for this effect.
        return -1.0F;
    }

    public float getSignalPercent() {
        return -1.0F;
    }

    public float getFadeInPercentValue() {
        return -1.0F;
    }

    public float getSignalProgressPercent() {
        return -1.0F;
    }

    public void setSignalPercentMax(float percent) {
        super.setSignalPercentMax(percent);
    }

    public void setFadeInPercent(float percent) {
        super.setFadeInPercent(percent);
    }

    public void setSignalPercent(float percent) {
        super.setSignalPercent(percent);
    }

    public void seekTo(float index) {
        // Passes the position through unchanged, skipping BaseEffect's multiplication by four.
        super.seekTo(index);
    }

    /**
     * Builds a new list on each call, with first pixels before second pixels.
     */
    public ArrayList getTargets() {

        ArrayList allTargets = new ArrayList<HsvController>();

        for(HsvController target : super.getFirstPixels()) {
            allTargets.add(target);
        }

        for(HsvController target : super.getSecondPixels()) {
            allTargets.add(target);
        }

        return allTargets;
    }

    public static final class Companion {
        public final CycleEffect getInstance() {
            return CycleEffect.getInstance();
        }

        private Companion() {
        }
    }
}
