package u3

import com.google.gson.annotations.SerializedName

/**
 * Body of the OAuth 2.0 token calls (UserApiService.loginUser and refreshToken): grant_type
 * "authorization_code" with the code and the redirect URI it was issued for, or "refresh_token" with
 * the refresh token. Gson leaves null fields out of the JSON.
 */
data class TokenRequest(
    @SerializedName("grant_type") val grantType: String,
    @SerializedName("code") val code: String? = null,
    @SerializedName("redirect_uri") val redirectUri: String? = null,
    @SerializedName("refresh_token") val refreshToken: String? = null
)
