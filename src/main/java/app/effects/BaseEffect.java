/*
 * Abstract base for lighting effects. It holds two lists of HSV controllers (first and second
 * pixels), a dynamic palette, a static palette and a running flag, and each change to that flag
 * requests a reset. Seek positions are multiplied by four on the way in, and the reported signal
 * duration is divided by four on the way out. A block of final adapter methods maps color-wheel
 * terms such as speed, size, fade, phase, their bounds, trigger and active onto the underlying
 * Effect calls. Its signal-update hook can move the main signal's start time onto the last beat of
 * an attached BPM detector.
 */
package app.effects;

import java.util.ArrayList;

import app.calibration.Fixture;
import app.core.BpmDetector;
import app.channels.HsvController;
import app.effect.Effect;
import app.effect.EffectListener;
import signal.Envelope;

public abstract class BaseEffect extends Effect {
    /**
     * Read by both isRunning and isEnabled; written only through setRunning, which also requests a
     * reset.
     */
    private boolean running;
    private ArrayList<HsvController> firstPixels = new ArrayList<HsvController>();
    private ArrayList<HsvController> secondPixels = new ArrayList();
    /**
     * Both palettes start as empty arrays, so length checks in subclasses work before any colors
     * are set.
     */
    private int[] staticColors = new int[0];
    private int[] colors = new int[0];
    /**
     * One beat clock per effect; it stays detached until attach is called.
     */
    private final BeatClock beatClock = new BeatClock();

    public void seekTo(float index) {
        // Scales the position by four before passing it up, so a speed of 10 seeks to 40.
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

    /**
     * Default bounds that subclasses may override; the color-wheel bound getters below reuse them,
     * so getMaxSpeed returns this 2500 unless a subclass changes it.
     */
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
        // The reference is swapped while holding the shared Effect.lock and the array is stored
        // without copying; getColors reads it without taking the lock.
        synchronized(Effect.lock) {
            this.colors = value;
        }

    }

    public final void setRunning(boolean running) {
        this.running = running;
        // A reset is requested on every call, even when the flag keeps its value.
        this.requestReset();
    }

    /**
     * Stores the given list itself, so later changes the caller makes to it show up in this
     * effect.
     */
    protected final void setFirstPixels(ArrayList firstPixels) {
        this.firstPixels = firstPixels;
    }

    public final void setStaticColors(int[] value) {
        synchronized(Effect.lock) {
            this.staticColors = value;
        }
    }

    /**
     * Builds a new list on each call, with first pixels before second pixels; a controller held in
     * both lists appears twice.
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
        // Quarters the inherited duration, so 400 is reported as 100.
        return super.getSignalDuration() / 4.0F;
    }

    /**
     * The names the color wheel uses: speed is the seek position, its bounds the min brightness
     * and refresh interval, size, fade and phase the signal progress, signal and fade-in
     * percents with the other bounds, the dynamic colors the palette, the dynamic colors'
     * enabling and activity the running flag, and a trigger a start with repeats.
     */
    public final float getSpeed() {
        // Follows getSignalDuration overrides, so a subclass that reports -1 there also reports a
        // speed of -1.
        return getSignalDuration();
    }

    public final void setSpeed(float speed) {
        seekTo(speed);
    }

    public final int getMinSpeed() {
        return getMinBrightness();
    }

    public final int getMaxSpeed() {
        // The upper speed bound reuses the refresh interval, so it becomes 5000 in an effect that
        // overrides that interval to 5000.
        return getRefreshInterval();
    }

    public final void setDynamicColors(int[] value) {
        setColors(value);
    }

    public final void trigger(int repeatCount) {
        startWithRepeat(repeatCount);
    }

    public final float getSize() {
        return getSignalProgressPercent();
    }

    public final void setSize(float percent) {
        setSignalPercentMax(percent);
    }

    public final float getFade() {
        return getSignalPercent();
    }

    public final void setFade(float percent) {
        setSignalPercent(percent);
    }

    public final float getPhase() {
        return getFadeInPercentValue();
    }

    public final void setPhase(float percent) {
        setFadeInPercent(percent);
    }

    public final int getMinSize() {
        return getStartOffset();
    }

    public final int getMaxSize() {
        return getFadeSteps();
    }

    public final int getMinFade() {
        return getEndOffset();
    }

    public final int getMaxFade() {
        return getMaxBrightness();
    }

    public final int getMinPhase() {
        return getGapSize();
    }

    public final int getMaxPhase() {
        return getChaseLength();
    }

    public final void setFixtures(ArrayList<Fixture> fixtures) {
        setItems(fixtures);
    }

    public final void setDynamicColorsEnabled(boolean enabled) {
        // Enabling dynamic colors and setActive both set the same running flag.
        setRunning(enabled);
    }

    public final void setActive(boolean active) {
        setRunning(active);
    }

    public final void refresh() {
        requestReset();
    }

    public final void setLiveFragment(EffectListener listener) {
        setListener(listener);
    }

    public final BeatClock getBeatClock() {
        return this.beatClock;
    }

    /**
     * While the beat clock is attached, each new cycle of the main signal starts on the tempo's
     * last beat, when that beat lies within one period.
     */
    @Override
    public void onSignalUpdate(Envelope signal, long time) {
        // Runs the inherited update first; the start time is moved only after it.
        super.onSignalUpdate(signal, time);
        BpmDetector source = this.beatClock.source;
        // Only the effect's own main signal is re-anchored; other envelopes pass through
        // unchanged.
        if (source != null && signal == getSignal()) {
            long beat = source.getLastBeat();
            // The beat must be positive, not in the future, and less than one signal duration old:
            // at time 1000 with duration 500, a beat at 700 (300 old) becomes the start, while one
            // at 400 (600 old) is ignored.
            if (beat > 0L && beat <= time && time - beat < signal.getDuration()) {
                signal.setStartTime(beat);
            }
        }
    }

    /**
     * Ties the effect's cycles to a tempo source (the BPM detector) while attached.
     */
    public static final class BeatClock {
        /**
         * Volatile, so an attach or detach made on one thread is seen by the thread running
         * onSignalUpdate.
         */
        private volatile BpmDetector source;

        public void attach(BpmDetector source) {
            this.source = source;
        }

        public void detach() {
            // With the source cleared, onSignalUpdate stops moving start times.
            this.source = null;
        }
    }
}
