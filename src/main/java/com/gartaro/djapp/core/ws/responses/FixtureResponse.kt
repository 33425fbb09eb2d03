package com.gartaro.djapp.core.ws.responses

import com.google.gson.annotations.SerializedName

/**
 * The "fixture" object of an SSL2 profile; only its brand is read.
 */
data class FixtureResponse(
    @SerializedName("brand") val brand: String? = null
)
