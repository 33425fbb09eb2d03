/*
 * Holds an address record read from JSON by Gson, with the JSON key "_id" stored as id. Every
 * field is nullable and defaults to null, so a key missing from the JSON leaves that property
 * null.
 */
package com.gartaro.djapp.core.user.responses

import com.google.gson.annotations.SerializedName

data class AddressResponse(
    @SerializedName("_id") val id: String? = null,
    @SerializedName("uid") val uid: String? = null,
    @SerializedName("line1") val line1: String? = null,
    @SerializedName("line2") val line2: String? = null,
    @SerializedName("city") val city: String? = null,
    @SerializedName("zip") val zip: Int? = null,
    @SerializedName("countryProvince") val countryProvince: String? = null,
    @SerializedName("country") val country: String? = null,
    @SerializedName("details") val details: String? = null
)
