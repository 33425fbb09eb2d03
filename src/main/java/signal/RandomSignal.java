package signal;

import java.util.Random;

/**
 * Holds one random value in 0..1 for each cycle; a new one is drawn when the cycle changes.
 */
public class RandomSignal extends Envelope {
    private final Random random = new Random();
    private int heldCycle = Integer.MIN_VALUE;
    private float heldValue;

    public RandomSignal(SignalListener listener) {
        super(listener);
    }

    @Override
    public float getValue(long time, float offset) {
        super.getValue(time, offset);
        if (getCycle() != this.heldCycle) {
            this.heldCycle = getCycle();
            this.heldValue = this.random.nextFloat();
        }
        return this.heldValue;
    }

    @Override
    protected float shape(float fraction) {
        return this.heldValue;
    }
}
