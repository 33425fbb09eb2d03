/*
 * Stores the MIDI listener that PresetsFragment uses for preset selection notes.
 */
package com.gartaro.djapp.presets;

public abstract class PresetsFragmentSetters {

  public static void setMidiListener(PresetsFragment target,
      app.midi.MidiDeviceListener midiListener) {
    target.midiListener = midiListener;
  }
}
