package app.device;

import app.core.BpmDetector;

import app.midi.MidiDeviceListener;

/**
 * Static setters for LiveFragment's package-private fields. Call setMidiHandler before onCreate
 * and setBpmDetector before onResume.
 */
public abstract class FragmentBinder {

    public static void setMidiHandler(LiveFragment f, MidiDeviceListener handler) {
        f.midiHandler = handler;
    }

    public static void setBpmDetector(LiveFragment f, BpmDetector detector) {
        f.bpmDetector = detector;
    }
}
