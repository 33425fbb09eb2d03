package events;

/**
 * Posted sticky when a fixture has been patched, so the screens that show fixtures refresh.
 */
public class StickyEvent {
}
