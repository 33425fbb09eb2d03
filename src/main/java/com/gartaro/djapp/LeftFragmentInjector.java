package com.gartaro.djapp;

import app.midi.MidiDeviceListener;

/**
 * Sets LeftFragment's eventLogger field, which must therefore stay non-private.
 */
public abstract class LeftFragmentInjector {
  public static void injectController(LeftFragment target, MidiDeviceListener eventLogger) {
    target.eventLogger = eventLogger;
  }
}
