package events;

/**
 * Asks the move panel to toggle the shutter (strobe), as its shutter button does.
 */
public class ShutterEvent {
}
