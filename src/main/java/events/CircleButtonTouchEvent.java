package events;

/**
 * Replays a touch on a special effect button: pressed, or released when released is true. The
 * index is 0 smoke, 1 blackout, 2 wow, 3 blinder, 4 freeze.
 */
public class CircleButtonTouchEvent {
    private final int effectIndex;
    private final boolean released;

    public CircleButtonTouchEvent(int effectIndex, boolean released) {
        this.effectIndex = effectIndex;
        this.released = released;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    public boolean isReleased() {
        return released;
    }
}
