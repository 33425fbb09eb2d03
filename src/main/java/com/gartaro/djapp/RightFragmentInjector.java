package com.gartaro.djapp;

import app.midi.MidiDeviceListener;

/**
 * Sets RightFragment's midiListener field, which must therefore stay non-private.
 */
public abstract class RightFragmentInjector {
  public static void injectMidiListener(RightFragment target, MidiDeviceListener midiListener) {
    target.midiListener = midiListener;
  }
}
