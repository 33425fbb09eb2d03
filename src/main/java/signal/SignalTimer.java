package signal;

/**
 * The plain timer every effect starts with. Its sample is a sine over the cycle, -1..1.
 */
public class SignalTimer extends Envelope {

    public SignalTimer(SignalListener listener) {
        super(listener);
    }

    @Override
    protected float shape(float fraction) {
        return (float) Math.sin(2.0 * Math.PI * fraction);
    }
}
