package com.gartaro.djapp.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one note-on output of midiConfig.json: the note and velocity sent to the
 * controller to show a state (an LED).
 */
public final class OutputNotesOn {

    @SerializedName("Action Type")
    private String actionType;

    @SerializedName("Index")
    private int index;

    @SerializedName("Note")
    private int note;

    @SerializedName("Velocity")
    private int velocity;

    public final String getActionType() {
        return actionType;
    }

    public final int getIndex() {
        return index;
    }

    public final int getNote() {
        return note;
    }

    public final int getVelocity() {
        return velocity;
    }
}
