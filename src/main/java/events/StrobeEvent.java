package events;

/**
 * Posted by the MIDI "Strobe" note. It is a ShutterEvent: the subscribers of ShutterEvent (the
 * move panel's shutter button) receive it.
 */
public class StrobeEvent extends ShutterEvent {
}
