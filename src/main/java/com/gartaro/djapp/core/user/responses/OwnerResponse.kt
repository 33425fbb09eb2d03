/*
 * Holds a display name, picture URL and uid that Gson reads from JSON.
 */
package com.gartaro.djapp.core.user.responses

import com.google.gson.annotations.SerializedName

data class OwnerResponse(
    @SerializedName("displayName") val displayName: String,
    @SerializedName("pictureUrl") val pictureUrl: String,
    @SerializedName("uid") val uid: String
)
