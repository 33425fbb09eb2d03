package events;

/**
 * Posted when a preset has been applied to the live screen (automood step).
 */
public class PresetLoadedEvent {
}
