/*
 * Gson fills this from a response body's "metadata" object and its "data" string field.
 */
package com.gartaro.djapp.core.ssl.responses

import com.gartaro.djapp.core.ws.responses.MetadataResponse

import com.google.gson.annotations.SerializedName

data class SslBaseResponse(
    @SerializedName("metadata")
    val metadata: MetadataResponse,
    @SerializedName("data")
    val sslContent: String
)
