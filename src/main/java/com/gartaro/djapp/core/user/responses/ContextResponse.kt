package com.gartaro.djapp.core.user.responses

import y2.c_2

/**
 * None of the five fields is nullable or has a default.
 */
data class ContextResponse(
    @c_2("limit") val limit: Int,
    @c_2("offset") val offset: Int,
    @c_2("page") val page: Int,
    @c_2("count") val count: Int,
    @c_2("sortOrder") val sortOrder: String
)
