/*
 * Holds a reply envelope with only metadata and errors and no "data" field, using the same
 * "$metadata" key.
 */
package com.gartaro.djapp.core.user.responses

import com.gartaro.djapp.core.ws.responses.ErrorResponse
import com.gartaro.djapp.core.ws.responses.MetadataResponse
import com.google.gson.annotations.SerializedName

data class GenericResponse(
	@SerializedName("\$metadata") val metadata: MetadataResponse,
	@SerializedName("errors") val errors: List<ErrorResponse>
)
