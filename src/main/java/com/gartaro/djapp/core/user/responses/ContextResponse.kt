/*
 * Holds five values that Gson reads from JSON under matching key names.
 */
package com.gartaro.djapp.core.user.responses

import com.google.gson.annotations.SerializedName

data class ContextResponse(
    @SerializedName("limit") val limit: Int,
    @SerializedName("offset") val offset: Int,
    @SerializedName("page") val page: Int,
    @SerializedName("count") val count: Int,
    @SerializedName("sortOrder") val sortOrder: String
)
