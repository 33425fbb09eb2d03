package signal;

/**
 * One pulse per cycle from 0 up to 1 at mid-cycle and back to 0. The level sets how much of each
 * edge fades: 1 gives a triangle, less gives steeper edges.
 */
public class PulseEnvelope extends Envelope {

    public PulseEnvelope(SignalListener listener) {
        super(listener);
    }

    @Override
    protected float shape(float fraction) {
        return fade(1.0F - Math.abs(2.0F * fraction - 1.0F));
    }
}
