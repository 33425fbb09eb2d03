/*
 * Declares Retrofit calls for token login and refresh, partner card lookup and move, user details
 * and the profile library list, plus helpers building the authorize path and Bearer header. Calls
 * taking an Authorization header expect the string from getAuthHeaderValue; login and refresh post
 * a TokenRequest to default absolute @Url values.
 */
package com.gartaro.djapp.core.user

import android.content.Context

import com.gartaro.djapp.DJApplication
import com.gartaro.djapp.core.user.responses.DeviceRegisteredResponse
import com.gartaro.djapp.core.user.responses.GenericResponse
import com.gartaro.djapp.core.user.responses.UserBaseResponse
import com.gartaro.djapp.core.user.responses.UserSslBaseResponse
import com.gartaro.djapp.core.ws.responses.BaseCoreResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

import u3.TokenRequest

interface UserApiService {

    @POST
    fun loginUser(
        @Url url: String = "https://connect.vendor.example/oauth2/token/",
        @Body accessToken: TokenRequest
    ): Call<BaseCoreResponse>

    @POST
    fun refreshToken(
        @Url url: String = "https://connect.vendor.example/oauth2/token/refresh/",
        @Body refreshToken: TokenRequest
    ): Call<BaseCoreResponse>

    /**
     * An absolute annotation path bypasses the base URL; serialNumber fills the braced segment.
     */
    @GET("https://core.vendor.example/V2/ThirdParty/Partner/Card/{serialNumber}")
    fun getDeviceIsRegistered(
        @Header(AUTHORIZATION_HEADER) authToken: String,
        @Path("serialNumber") serialNumber: String
    ): Call<DeviceRegisteredResponse>

    @PUT("https://core.vendor.example/V2/ThirdParty/Partner/Card/{serialNumber}/Move")
    fun moveUnregisteredDevice(
        @Header(AUTHORIZATION_HEADER) authToken: String,
        @Path("serialNumber") serialNumber: String
    ): Call<GenericResponse>

    /**
     * Resolved against the Retrofit base URL and sent with no Authorization header.
     */
    @GET("Users/{userUid}")
    fun getUserInfos(
        @Path("userUid") userUid: String
    ): Call<UserBaseResponse>

    @GET("ProfileLibraries")
    fun getUserSSLList(
        @Header(AUTHORIZATION_HEADER) authToken: String
    ): Call<UserSslBaseResponse>

    companion object {
        // Returns a path relative to some base; state and the redirect URI are inserted as given,
        // without URL encoding.
        fun getLoginURL(context: Context, state: String): String {
            val client_id = "YOUR_CLIENT_ID"
            val responseType = "code"
            val scope = "profile"
            return "oauth2/authorize/?client_id=${client_id}&redirect_uri=${DJApplication.getRedirectUri(
                    context
            )}&response_type=${responseType}&scope=${scope}&state=${state}"
        }

        // Plain concatenation: token "abc" gives "Bearer abc", and a null token gives "Bearer
        // null".
        fun getAuthHeaderValue(token: String?): String {
            return AUTHORIZATION_HEADER_BEARER + token
        }

        // These repeat the annotation URLs above, so editing one place leaves the other unchanged.
        const val API_URL_DEVICE_IS_REGISTERED = "https://core.vendor.example/V2/ThirdParty/Partner/Card/{serialNumber}"
        const val API_URL_MOVE_DEVICE_REGISTRATION = "https://core.vendor.example/V2/ThirdParty/Partner/Card/{serialNumber}/Move"

        const val AUTHORIZATION_HEADER = "Authorization"
        const val AUTHORIZATION_HEADER_BEARER = "Bearer "
        const val REGISTRATION_CLIENT_SECRET = "0.0"
        const val CLIENT_SECRET_HEADER = "client_secret"
    }


}
