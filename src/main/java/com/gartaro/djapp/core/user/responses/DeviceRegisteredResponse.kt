/*
 * Holds a reply envelope whose "data" value is a single Boolean, exposed as isRegistered, next to
 * metadata and an error list.
 */
package com.gartaro.djapp.core.user.responses

import com.gartaro.djapp.core.ws.responses.ErrorResponse
import com.gartaro.djapp.core.ws.responses.MetadataResponse
import com.google.gson.annotations.SerializedName

/**
 * The backslash escapes Kotlin string templating, so Gson reads the key literally as "$metadata".
 */
data class DeviceRegisteredResponse(
    @SerializedName("\$metadata") val metadata: MetadataResponse,
    @SerializedName("data") val isRegistered: Boolean,
    @SerializedName("errors") val errors: List<ErrorResponse>
)
