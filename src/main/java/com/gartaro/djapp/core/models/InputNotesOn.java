package com.gartaro.djapp.core.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one note-on input mapping of midiConfig.json: the note that triggers the action.
 */
public final class InputNotesOn {

    @SerializedName("Action Type")
    private String actionType;

    @SerializedName("Index")
    private int index;

    @SerializedName("Note")
    private int note;

    public final String getActionType() {
        return actionType;
    }

    public final int getIndex() {
        return index;
    }

    public final int getNote() {
        return note;
    }
}
