package events;

/**
 * Posted when the user takes a control back from a preset, so automood stops.
 */
public class PresetResetEvent {
}
