package com.gartaro.djapp;

import app.midi.MidiDeviceListener;

/**
 * Sets RightFragment's analytics field, which must therefore stay non-private.
 */
public abstract class RightFragmentInjector {
  public static void injectController(RightFragment target, MidiDeviceListener analytics) {
    target.analytics = analytics;
  }
}
