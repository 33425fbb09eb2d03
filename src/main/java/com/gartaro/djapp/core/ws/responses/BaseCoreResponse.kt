/*
 * Wrapper that Gson fills with the literal "$metadata" key, a data payload and an errors list.
 */
package com.gartaro.djapp.core.ws.responses

import com.google.gson.annotations.SerializedName

data class BaseCoreResponse(
  @SerializedName("\$metadata") val metadata: MetadataResponse,
  @SerializedName("data") val data: DataResponse,
  @SerializedName("errors") val errors: List<ErrorResponse>
)
