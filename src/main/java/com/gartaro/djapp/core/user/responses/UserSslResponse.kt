/*
 * Describes one record from JSON read with Gson; each @SerializedName gives the JSON key for its
 * property. Because every property is nullable with a null default, a key that is absent or null
 * in the JSON leaves that property null. Callers must null-check every property before use.
 */
package com.gartaro.djapp.core.user.responses

import com.google.gson.annotations.SerializedName

/**
 * Gson builds sharedTo elements as generic values such as maps, strings or doubles, because the
 * element type is Any. The owner key is read into a nested OwnerResponse object.
 */
data class UserSslResponse(
    @SerializedName("_id") val id: String? = null,
    @SerializedName("createdDate") val createdDate: String? = null,
    @SerializedName("updatedDate") val updatedDate: String? = null,
    @SerializedName("ownerUid") val ownerUid: String? = null,
    @SerializedName("isCertificated") val isCertificated: Boolean? = null,
    @SerializedName("isShared") val isShared: Boolean? = null,
    @SerializedName("isReferenced") val isReferenced: Boolean? = null,
    @SerializedName("removable") val removable: Boolean? = null,
    @SerializedName("isRemove") val isRemove: Boolean? = null,
    @SerializedName("removeDate") val removeDate: String? = null,
    @SerializedName("uid") val uid: String? = null,
    @SerializedName("name") val name: String? = null,
    @SerializedName("sharedTo") val sharedTo: List<Any>? = null,
    @SerializedName("brand") val brand: String? = null,
    @SerializedName("owner") val owner: OwnerResponse? = null,
    @SerializedName("isMine") val isMine: Boolean? = null
)
