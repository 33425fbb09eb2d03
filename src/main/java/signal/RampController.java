package signal;

/**
 * A one-shot ramp from a start value to an end value over the duration, on the clock the caller
 * passes in. The exponent bends the curve; reversed, the curve is mirrored so the fast part comes
 * first. The listener gets one report when the ramp reaches its end.
 */
public class RampController extends Envelope {
    private float start;
    private float end;
    private boolean reverse;
    private float currentValue;
    private boolean done;

    public RampController(SignalListener listener) {
        super(listener);
    }

    public float computeValue(long time, float exponent) {
        float t = getDuration() > 0.0F ? (time - getStartTime()) / getDuration() : 1.0F;
        if (t < 0.0F) {
            t = 0.0F;
        } else if (t > 1.0F) {
            t = 1.0F;
        }
        float curve = this.reverse ? 1.0F - (float) Math.pow(1.0F - t, exponent) : (float) Math.pow(t, exponent);
        this.currentValue = this.start + (this.end - this.start) * curve;
        if (t >= 1.0F && !this.done) {
            this.done = true;
            if (getListener() != null) {
                getListener().onSignalUpdate(this, time);
            }
        }
        return this.currentValue;
    }

    @Override
    public void setStartTime(long startTime) {
        super.setStartTime(startTime);
        this.done = false;
    }

    @Override
    protected float shape(float fraction) {
        return this.start + (this.end - this.start) * fraction;
    }

    public float getCurrentValue() {
        return this.currentValue;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
