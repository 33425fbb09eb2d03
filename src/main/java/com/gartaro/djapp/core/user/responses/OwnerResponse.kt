package com.gartaro.djapp.core.user.responses

import y2.c_2

/**
 * All three fields are non-null with no defaults, so each must be supplied.
 */
data class OwnerResponse(
    @c_2("displayName") val displayName: String,
    @c_2("pictureUrl") val pictureUrl: String,
    @c_2("uid") val uid: String
)
