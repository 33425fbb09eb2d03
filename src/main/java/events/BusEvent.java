package events;

/**
 * A bus event MainActivity subscribes to; nothing in the app posts it.
 */
public class BusEvent {
}
