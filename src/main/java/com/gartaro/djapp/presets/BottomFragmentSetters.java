/*
 * Stores the MIDI listener that BottomFragment uses to send preset notes.
 */
package com.gartaro.djapp.presets;

public abstract class BottomFragmentSetters {

  public static void setMidiListener(BottomFragment target,
      app.midi.MidiDeviceListener midiListener) {
    target.midiListener = midiListener;
  }
}
