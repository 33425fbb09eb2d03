package com.gartaro.djapp;

import app.midi.MidiDeviceListener;

/**
 * Sets LeftFragment's midiListener field, which must therefore stay non-private.
 */
public abstract class LeftFragmentInjector {
  public static void injectMidiListener(LeftFragment target, MidiDeviceListener midiListener) {
    target.midiListener = midiListener;
  }
}
