package signal;

/**
 * A falling saw that gates other envelopes: over the first width share of each cycle the sample
 * falls from 1 toward 0, and outside that window it is -1, which callers read as dark.
 */
public class SawModulator extends Envelope {

    public SawModulator(SignalListener listener) {
        super(listener);
    }

    @Override
    protected float shape(float fraction) {
        float width = getWidth();
        if (fraction >= width) {
            return -1.0F;
        }
        return 1.0F - fraction / width;
    }
}
