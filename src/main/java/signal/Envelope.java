package signal;

import android.os.SystemClock;

/**
 * A periodic wave shared by the effects. A sample at time t with an offset given in periods sits
 * at position (t - startTime) / period + offset + phase; its whole part is the cycle and the
 * fraction is handed to the shape. When the time since startTime passes a whole period, the start
 * moves on by whole periods and the listener gets a report, so an envelope reports once per own
 * cycle. The effect loop restarts the main signal of an effect itself before it samples it.
 *
 * The effects name the same fields in several ways: the period is the duration, period or length;
 * the level (FADE, 0..1) is also the offset; the width (SIZE, 0..1, read back as progress) is
 * also the max level, amplitude, scale, width or spread; a sample is getValue, evaluate or getLevel.
 */
public abstract class Envelope {
    private final SignalListener listener;
    /**
     * elapsedRealtime of the current cycle start; 0 means never started, and the first sample
     * then starts the envelope.
     */
    private long startTime;
    /**
     * Pending start reference set by a seek, applied once by getStartTime; -1 means none.
     */
    private long seekTime = -1L;
    private float duration;
    private float level = 1.0F;
    private float maxLevel = 1.0F;
    private float phase;
    private float center = 0.5F;
    private int cycle;

    public Envelope(SignalListener listener) {
        this.listener = listener;
    }

    /**
     * The wave over one cycle, for a fraction in 0..1.
     */
    protected abstract float shape(float fraction);

    /**
     * Samples the envelope at time, shifted by offset periods.
     */
    public float getValue(long time, float offset) {
        long start = getStartTime();
        if (start == 0L) {
            start = time;
            this.startTime = time;
        }
        long elapsed = time - start;
        // A zero period keeps the envelope at its offset and never reports.
        if (this.duration > 0.0F && elapsed >= this.duration) {
            long periods = (long) Math.floor(elapsed / this.duration);
            this.startTime = start + (long) (periods * this.duration);
            elapsed = time - this.startTime;
            if (this.listener != null) {
                this.listener.onSignalUpdate(this, time);
            }
        }
        float position = (this.duration > 0.0F ? elapsed / this.duration : 0.0F) + offset + this.phase;
        float whole = (float) Math.floor(position);
        this.cycle = (int) whole;
        float fraction = position - whole;
        if (Float.isNaN(fraction) || fraction < 0.0F || fraction >= 1.0F) {
            fraction = 0.0F;
        }
        return shape(fraction);
    }

    public float evaluate(long time, float offset) {
        return getValue(time, offset);
    }

    public float getLevel(long time, float offset) {
        return getValue(time, offset);
    }

    /**
     * Starts over: the next sample, or the effect loop, starts a new cycle.
     */
    public void reset() {
        this.startTime = 0L;
        this.seekTime = -1L;
        this.cycle = 0;
    }

    public SignalListener getListener() {
        return this.listener;
    }

    /**
     * Applies a pending seek first. A seek into the future is dropped.
     */
    public long getStartTime() {
        if (this.seekTime >= 0L) {
            if (this.seekTime <= SystemClock.elapsedRealtime()) {
                this.startTime = this.seekTime;
            }
            this.seekTime = -1L;
        }
        return this.startTime;
    }

    /**
     * An explicit start replaces any pending seek.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
        this.seekTime = -1L;
    }

    public void setSeekTime(long seekTime) {
        this.seekTime = seekTime;
    }

    public float getDuration() {
        return this.duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getPeriod() {
        return getDuration();
    }

    public void setPeriod(float period) {
        setDuration(period);
    }

    public float getLength() {
        return getDuration();
    }

    public void setLength(float length) {
        setDuration(length);
    }

    public float getLevel() {
        return this.level;
    }

    public void setLevel(float level) {
        this.level = level;
    }

    public float getOffset() {
        return getLevel();
    }

    public void setOffset(float offset) {
        setLevel(offset);
    }

    public float getProgress() {
        return this.maxLevel;
    }

    public void setMaxLevel(float maxLevel) {
        this.maxLevel = maxLevel;
    }

    public float getAmplitude() {
        return getProgress();
    }

    public void setAmplitude(float amplitude) {
        setMaxLevel(amplitude);
    }

    public float getScale() {
        return getProgress();
    }

    public float getWidth() {
        return getProgress();
    }

    public void setWidth(float width) {
        setMaxLevel(width);
    }

    /**
     * The cycle of the last sample. With an offset it can pass any palette size.
     */
    public int getCycle() {
        return this.cycle;
    }

    public int getCycleCount() {
        return getCycle();
    }

    public float getPhase() {
        return this.phase;
    }

    public void setPhase(float phase) {
        this.phase = phase;
    }

    /**
     * The fade's spread is the width too: the size control sets it.
     */
    public float getSpread() {
        return getProgress();
    }

    public void setSpread(float spread) {
        setMaxLevel(spread);
    }

    public float getCenter() {
        return this.center;
    }

    public void setCenter(float center) {
        this.center = center;
    }

    /**
     * The rising edge over the first level share of the span, then full: level 1 gives a
     * straight line and level 0 a step.
     */
    protected final float fade(float x) {
        if (this.level <= 0.0F) {
            return 1.0F;
        }
        return Math.min(1.0F, x / this.level);
    }
}
