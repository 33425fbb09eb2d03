package com.gartaro.djapp;

import app.midi.MidiDeviceListener;

/**
 * Sets TopFragment's MIDI listener, which it needs before tap notes are sent.
 */
public abstract class TopFragmentInjector {
  public static void injectMidiListener(TopFragment target, MidiDeviceListener midiListener) {
    target.midiListener = midiListener;
  }
}
