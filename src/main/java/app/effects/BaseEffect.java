package app.effects;

import java.util.ArrayList;

import app.channels.HsvController;
import app.effect.Effect;

/**
 * Shared base for color effects. It holds target controllers in two lists, plus the dynamic and
 * static color arrays.
 */
public abstract class BaseEffect extends Effect {
    private boolean running;
    private ArrayList<HsvController> firstPixels = new ArrayList<HsvController>();
    private ArrayList<HsvController> secondPixels = new ArrayList();
    private int[] staticColors = new int[0];
    private int[] colors = new int[0];

    public void seekTo(float index) {
        // Seek positions are scaled by 4 and getSignalDuration divides by 4, e.g. seekTo(0.5)
        // passes 2.0 to Effect.
        super.seekTo(index * 4.0F);
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final int[] getColors() {
        return this.colors;
    }

    protected final ArrayList<HsvController> getFirstPixels() {
        return this.firstPixels;
    }

    protected final ArrayList<HsvController> getSecondPixels() {
        return this.secondPixels;
    }

    protected final boolean isEnabled() {
        return this.running;
    }

    public int getRefreshInterval() {
        return 2500;
    }

    public int getFadeSteps() {
        return 100;
    }

    public int getChaseLength() {
        return 100;
    }

    public int getMaxBrightness() {
        return 100;
    }

    public int getMinBrightness() {
        return 25;
    }

    public int getStartOffset() {
        return 0;
    }

    public int getEndOffset() {
        return 0;
    }

    public int getGapSize() {
        return 0;
    }

    public final int[] getStaticColorsArray() {
        return this.staticColors;
    }

    public final void setColors(int[] value) {
        synchronized(Effect.lock) {
            // Swapped under Effect.lock; the array is stored as given, so callers must not modify
            // it afterwards.
            this.colors = value;
        }

    }

    public final void setRunning(boolean running) {
        this.running = running;
        // Any change of running requests a reset.
        this.requestReset();
    }

    protected final void setFirstPixels(ArrayList firstPixels) {
        this.firstPixels = firstPixels;
    }

    public final void setStaticColors(int[] value) {
        synchronized(Effect.lock) {
            this.staticColors = value;
        }
    }

    /**
     * Returns a new list, first pixels then second pixels.
     */
    public ArrayList getTargets() {

        ArrayList allTargets = new ArrayList<HsvController>();

        for(HsvController target : this.firstPixels) {
            allTargets.add(target);
        }

        for(HsvController target : this.secondPixels) {
            allTargets.add(target);
        }

        return allTargets;
    }

    public float getSignalDuration() {
        return super.getSignalDuration() / 4.0F;
    }
}
