package com.gartaro.djapp;

import app.midi.MidiDeviceListener;

/**
 * Sets MiddleFragment's analyticsLogger field, which must therefore stay non-private.
 */
public abstract class MiddleFragmentInjector {
  public static void injectController(MiddleFragment target, MidiDeviceListener analyticsLogger) {
    target.analyticsLogger = analyticsLogger;
  }
}
