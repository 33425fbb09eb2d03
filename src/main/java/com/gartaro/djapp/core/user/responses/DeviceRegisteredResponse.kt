package com.gartaro.djapp.core.user.responses

import com.gartaro.djapp.core.ws.responses.ErrorResponse
import com.gartaro.djapp.core.ws.responses.MetadataResponse
import y2.c_2

/**
 * The backslash makes "\$metadata" a literal dollar sign, not a string template.
 */
data class DeviceRegisteredResponse(
    @c_2("\$metadata") val metadata: MetadataResponse,
    @c_2("data") val isRegistered: Boolean,
    @c_2("errors") val errors: List<ErrorResponse>
)
