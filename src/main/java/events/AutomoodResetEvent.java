package events;

/**
 * Posted when a mood preset set has been loaded, so the beat syncer starts over with it.
 */
public class AutomoodResetEvent {
}
