/*
 * Wraps a list of UserSslResponse records in a JSON envelope that also carries metadata, errors,
 * context and links, all parsed by Gson.
 */
package com.gartaro.djapp.core.user.responses

import com.google.gson.annotations.SerializedName
import com.gartaro.djapp.core.ws.responses.ErrorResponse
import com.gartaro.djapp.core.ws.responses.MetadataResponse

/**
 * The backslash escapes the dollar sign in Kotlin strings, so the JSON keys really begin with $.
 */
data class UserSslBaseResponse(
   @SerializedName("\$metadata") val metadata: MetadataResponse,
   @SerializedName("data") val data: List<UserSslResponse>,
   @SerializedName("errors") val errors: List<ErrorResponse>,
   @SerializedName("\$context") val context: ContextResponse,
   @SerializedName("\$links") val links: LinkResponse
)
