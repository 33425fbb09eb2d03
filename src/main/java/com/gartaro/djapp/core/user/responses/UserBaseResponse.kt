package com.gartaro.djapp.core.user.responses

import com.gartaro.djapp.core.ws.responses.ErrorResponse
import com.gartaro.djapp.core.ws.responses.MetadataResponse
import y2.c_2

/**
 * data holds one non-null UserResponse, not a list; no field has a default.
 */
data class UserBaseResponse(
	@c_2("_metadata") val metadata: MetadataResponse,
	@c_2("data") val data: UserResponse,
	@c_2("errors") val errors: List<ErrorResponse>,
)
