package events;

/**
 * Posted on the EventBus when a MIDI fader moves a dimmer: the master dimmer (master true) or the
 * sub-dimmer of the channel column at index, with the new value.
 */
public class ColorEvent {
    private final boolean master;
    private final int value;
    private final int index;

    public ColorEvent(boolean master, int value, int index) {
        this.master = master;
        this.value = value;
        this.index = index;
    }

    public boolean isMaster() {
        return master;
    }

    public int getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }
}
