package events;

/**
 * Posted by the MIDI "Start Move Effect" (move true) and "Start Color Effect" (move false) notes
 * with the effect's index on its wheel. The move panel acts when isSelected() is true; the colour
 * panel when isConsumed() is false: both read the same flag.
 */
public class SelectionEvent {
    private final boolean move;
    private final int index;

    public SelectionEvent(boolean move, int index) {
        this.move = move;
        this.index = index;
    }

    public boolean isSelected() {
        return move;
    }

    public boolean isConsumed() {
        return move;
    }

    public int getIndex() {
        return index;
    }
}
