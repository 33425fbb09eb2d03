package com.gartaro.djapp.presets;

/**
 * Assigns the injected tracker directly. Null is stored as-is.
 */
public abstract class PresetsFragmentSetters {

  public static void setAnalyticsTracker(PresetsFragment target,
      app.midi.MidiDeviceListener analyticsTracker) {
    target.analyticsTracker = analyticsTracker;
  }
}
