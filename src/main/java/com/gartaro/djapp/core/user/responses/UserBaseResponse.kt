/*
 * Holds a reply envelope whose "data" value is a nested UserResponse. Unlike the other envelopes
 * here, it reads metadata from the key "_metadata" rather than "$metadata".
 */
package com.gartaro.djapp.core.user.responses

import com.gartaro.djapp.core.ws.responses.ErrorResponse
import com.gartaro.djapp.core.ws.responses.MetadataResponse
import com.google.gson.annotations.SerializedName

data class UserBaseResponse(
	@SerializedName("_metadata") val metadata: MetadataResponse,
	@SerializedName("data") val data: UserResponse,
	@SerializedName("errors") val errors: List<ErrorResponse>,
)
