package com.gartaro.djapp.core.user.responses

import com.gartaro.djapp.core.ws.responses.ErrorResponse
import com.gartaro.djapp.core.ws.responses.MetadataResponse
import y2.c_2

/**
 * DeviceRegisteredResponse without data; "\$metadata" is a literal dollar, not a template.
 */
data class GenericResponse(
	@c_2("\$metadata") val metadata: MetadataResponse,
	@c_2("errors") val errors: List<ErrorResponse>
)
