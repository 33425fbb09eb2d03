package events;

/**
 * Posted by the MIDI "Start Special Effect" (stop false) and "Stop Special Effect" (stop true)
 * notes with the special effect's index: 0 smoke, 1 blackout, 2 wow, 3 blinder, 4 freeze. It is a
 * CircleButtonTouchEvent: the live screen replays it as a press (start) or a release (stop) of
 * that effect's button.
 */
public class SpecialEffectEvent extends CircleButtonTouchEvent {

    public SpecialEffectEvent(int index, boolean stop) {
        super(index, stop);
    }
}
