package app.preset;

/**
 * Posted (sticky) when a project's presets have been loaded, so the preset pages refresh their labels.
 */
public class PresetsChangedEvent {
}
