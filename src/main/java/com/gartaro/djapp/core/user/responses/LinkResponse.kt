package com.gartaro.djapp.core.user.responses

import y2.c_2

/**
 * All five links are non-null Strings with no defaults.
 */
data class LinkResponse(
    @c_2("self") val self: String,
    @c_2("first") val first: String,
    @c_2("next") val next: String,
    @c_2("previous") val previous: String,
    @c_2("last") val last: String
)
