package signal;

/**
 * Binds one step of an effect to a cycle: the sample runs from 0 to 1 over each cycle, rising
 * over the level share of it (1 by default, a straight line).
 */
public class EffectBinding extends Envelope {

    public EffectBinding(SignalListener listener) {
        super(listener);
    }

    @Override
    protected float shape(float fraction) {
        return fade(fraction);
    }
}
