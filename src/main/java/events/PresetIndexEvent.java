package events;

/**
 * Posted by MIDI "Call Preset": the global preset index (page * 10 + position).
 */
public class PresetIndexEvent {
    private final int index;

    public PresetIndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
