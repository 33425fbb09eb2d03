package com.gartaro.djapp;

import app.midi.MidiDeviceListener;

/**
 * Sets MiddleFragment's midiListener field, which must therefore stay non-private.
 */
public abstract class MiddleFragmentInjector {
  public static void injectMidiListener(MiddleFragment target, MidiDeviceListener midiListener) {
    target.midiListener = midiListener;
  }
}
