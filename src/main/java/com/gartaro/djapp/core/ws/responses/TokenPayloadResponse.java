/*
 * Gson maps the JSON keys name, message and expiredAt onto these private fields; the class
 * declares no accessors.
 */
package com.gartaro.djapp.core.ws.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class TokenPayloadResponse {
    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("expiredAt")
    @Expose
    private String expiredAt;
}
