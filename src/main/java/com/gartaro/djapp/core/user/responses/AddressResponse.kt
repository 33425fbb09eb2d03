package com.gartaro.djapp.core.user.responses

import y2.c_2

/**
 * Every field is nullable with a null default, so an instance can be built with none given.
 */
data class AddressResponse(
    @c_2("_id") val id: String? = null,
    @c_2("uid") val uid: String? = null,
    @c_2("line1") val line1: String? = null,
    @c_2("line2") val line2: String? = null,
    @c_2("city") val city: String? = null,
    @c_2("zip") val zip: Int? = null,
    @c_2("countryProvince") val countryProvince: String? = null,
    @c_2("country") val country: String? = null,
    @c_2("details") val details: String? = null
)
