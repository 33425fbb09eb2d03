package com.gartaro.djapp.core.ws.responses

import com.google.gson.annotations.SerializedName

/**
 * One entry of an answer's "errors" list: a code and a readable message. Gson leaves a missing key
 * null.
 */
data class ErrorResponse(
    @SerializedName("code") val code: String? = null,
    @SerializedName("message") val message: String? = null
)
