/*
 * Holds one user record parsed from JSON by Gson, with each property tied to its JSON key through
 * @SerializedName, so a Kotlin property can be renamed without changing the key it reads.
 */
package com.gartaro.djapp.core.user.responses

import android.provider.ContactsContract
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable and defaults to null, so a key missing from the JSON leaves that
 * property null; dates and role stay raw strings, addresses map to AddressResponse and phones to
 * the Android contacts Phone type.
 */
data class UserResponse(
    @SerializedName("uid") val uid: String? = null,
    @SerializedName("firstName") val firstName: String? = null,
    @SerializedName("lastName") val lastName: String? = null,
    @SerializedName("displayName") val displayName: String? = null,
    @SerializedName("email") val email: String? = null,
    @SerializedName("isEnabled") val isEnabled: Boolean? = null,
    @SerializedName("emailIsVerify") val emailIsVerify: Boolean? = null,
    @SerializedName("creationDate") val creationDate: String? = null,
    @SerializedName("pictureUrl") val pictureUrl: String? = null,
    @SerializedName("role") val role: String? = null,
    @SerializedName("groups") val groups: List<String>? = null,
    @SerializedName("gender") val gender: String? = null,
    @SerializedName("languageCode") val languageCode: String? = null,
    @SerializedName("birthday") val birthday: String? = null,
    @SerializedName("addresses") val addresses: List<AddressResponse>? = null,
    @SerializedName("phones") val phones: List<ContactsContract.CommonDataKinds.Phone>? = null
)
