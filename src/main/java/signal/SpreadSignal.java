package signal;

/**
 * Sweeps out and back once per cycle around the center: the sample goes from center - width / 2
 * up to center + width / 2 at mid-cycle and back. Width 1 and center 0.5 cover 0..1.
 */
public class SpreadSignal extends Envelope {

    public SpreadSignal(SignalListener listener) {
        super(listener);
    }

    @Override
    protected float shape(float fraction) {
        float triangle = 1.0F - Math.abs(2.0F * fraction - 1.0F);
        return getCenter() + getWidth() * (triangle - 0.5F);
    }
}
