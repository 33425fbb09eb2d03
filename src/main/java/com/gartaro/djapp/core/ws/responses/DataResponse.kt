/*
 * Holds a token record read by Gson, where the short keys "at" and "rt" map to accessToken and
 * refreshToken.
 */
package com.gartaro.djapp.core.ws.responses

import com.google.gson.annotations.SerializedName

/**
 * There are no default values, so Gson may leave absent keys null despite the non-null types. The
 * properties are var, so they can be changed after parsing.
 */
data class DataResponse(
    @SerializedName("_id") var id: String,
    @SerializedName("uid") var uid: String,
    @SerializedName("userUid") var userUid: String,
    @SerializedName("clientUid") var clientUid: String,
    @SerializedName("consentId") var consentId: String,
    @SerializedName("type") var type: String,
    @SerializedName("at") var accessToken: String,
    @SerializedName("rt") var refreshToken: String,
    @SerializedName("exp") var exp: Int,
    @SerializedName("ip") var ip: String,
    @SerializedName("ua") var ua: String,
    @SerializedName("releaseDate") var releaseDate: String,
    @SerializedName("refreshDate") var refreshDate: String,
    @SerializedName("__v") var v: Int
)
