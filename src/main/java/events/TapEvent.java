package events;

/**
 * Posted by the MIDI "TapTempo" note: one tap of the tap-tempo button.
 */
public class TapEvent {
}
