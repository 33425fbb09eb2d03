/*
 * Copies an SSL2's id, name and fixture brand into a mutable SSL; a null SSL2 yields null.
 */
package com.gartaro.djapp.core.models

data class SSL(
    var uid: String? = "",
    var name: String? = "",
    var brand: String? = ""
) {
    companion object {
        fun from(ssl: SSL2?): SSL? {
            return ssl?.let {
                SSL(ssl.id, ssl.name, ssl.fixture?.brand)
            }
        }
    }
}
