/*
 * Holds five strings that Gson reads under the keys self, first, next, previous and last.
 */
package com.gartaro.djapp.core.user.responses

import com.google.gson.annotations.SerializedName

data class LinkResponse(
    @SerializedName("self") val self: String,
    @SerializedName("first") val first: String,
    @SerializedName("next") val next: String,
    @SerializedName("previous") val previous: String,
    @SerializedName("last") val last: String
)
