/*
 * Holds one continuous-control input mapping made of an action type, an index, a controller and a
 * channel, which Gson reads and writes under the keys in the annotations. The constructor and
 * setActionType reject a null action type through the Kotlin null check, while the three int
 * fields accept any value.
 */
package com.gartaro.djapp.core.models;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class InputContinousControl {

    /**
     * The JSON key contains a space, so no Java field name can match it and only this annotation
     * links the two.
     */
    @SerializedName("Action Type")
    private String actionType;

    @SerializedName("Index")
    private int index;

    @SerializedName("Controller")
    private int controller;

    @SerializedName("Channel")
    private int channel;

    public InputContinousControl(String actionType, int index, int controller, int channel) {
        Intrinsics.checkNotNullParameter(actionType, "actionType");
        this.actionType = actionType;
        this.index = index;
        this.controller = controller;
        this.channel = channel;
    }

    public final String getActionType() {
        return actionType;
    }

    public final int getChannel() {
        return channel;
    }

    public final int getController() {
        return controller;
    }

    public final int getIndex() {
        return index;
    }

    public final void setActionType(String actionType) {
        Intrinsics.checkNotNullParameter(actionType, "<set-?>");
        this.actionType = actionType;
    }

    public final void setChannel(int channel) {
        this.channel = channel;
    }

    public final void setController(int controller) {
        this.controller = controller;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
