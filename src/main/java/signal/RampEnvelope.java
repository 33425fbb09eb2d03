package signal;

/**
 * A ramp inside a window: over the first width share of each cycle the sample rises from 0 to 1,
 * and outside the window it is -1.
 */
public class RampEnvelope extends Envelope {

    public RampEnvelope(SignalListener listener) {
        super(listener);
    }

    @Override
    protected float shape(float fraction) {
        float width = getWidth();
        if (fraction >= width) {
            return -1.0F;
        }
        return fade(fraction / width);
    }
}
