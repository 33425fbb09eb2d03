/*
 * Device and output callbacks that MidiController implements: device added and removed, manager
 * setup, and sending configured notes.
 */
package app.midi;

import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;

public interface MidiDeviceListener {
   void sendNote(String actionType, int index);

   void onDeviceAdded(MidiDeviceInfo device);

   void onDeviceRemoved(MidiDeviceInfo device);

   void setMidiManager(MidiManager midiManager);
}
