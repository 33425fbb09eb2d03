package com.gartaro.djapp.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the asset midiConfig.json: the notes sent to the controller and the notes and
 * controller changes it sends. A list missing from the file is null.
 */
public final class Midi {

    @SerializedName("Output Notes On")
    private List<OutputNotesOn> outputNotesOn;

    @SerializedName("Input Notes On")
    private List<InputNotesOn> inputNotesOn;

    @SerializedName("Input Notes Off")
    private List<InputNotesOff> inputNotesOff;

    @SerializedName("Input Continous Control")
    private List<InputContinousControl> inputContinousControl;

    public final List<OutputNotesOn> getOutputNotesOn() {
        return outputNotesOn;
    }

    public final List<InputNotesOn> getInputNotesOn() {
        return inputNotesOn;
    }

    public final List<InputNotesOff> getInputNotesOff() {
        return inputNotesOff;
    }

    public final List<InputContinousControl> getInputContinousControl() {
        return inputContinousControl;
    }
}
