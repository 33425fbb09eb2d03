package com.gartaro.djapp.core.user

import android.app.Application
import android.content.Context
import android.content.Intent
import com.gartaro.djapp.DJApplication
import com.gartaro.djapp.core.models.SSL
import com.gartaro.djapp.core.models.User
import com.gartaro.djapp.core.user.responses.DeviceRegisteredResponse
import com.gartaro.djapp.core.user.responses.GenericResponse
import com.gartaro.djapp.core.user.responses.UserBaseResponse
import com.gartaro.djapp.core.user.responses.UserSslBaseResponse
import com.gartaro.djapp.core.ws.responses.BaseCoreResponse
import com.google.gson.Gson
import rest.RestApiCallback
import restapi.RestApiCallbackBase
import retrofit2.Call
import retrofit2.Response
import retrofit2.Retrofit
import u3.TokenRequest
import java.util.UUID

/**
 * The signed-in user and the account calls. The user (tokens, e-mail, names and profile list) is
 * kept as JSON in private preferences, so it survives restarts; null means nobody is signed in,
 * and the calls that need a user then answer false without a request. Sign-in is the OAuth 2.0
 * code flow: getLoginUrl gives the authorize page with a fresh state, onLoginIntentReceived takes
 * the redirect back and exchanges its code for tokens.
 */
class UserManagerImpl(
    private val application: Application,
    private val retrofit: Retrofit,
    private val userApiService: UserApiService
) : UserManager {

    private val gson = Gson()
    private var currentUser: User? = null
    private var userLoaded = false

    private val preferences
        get() = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    override fun getLoginUrl(): String {
        val state = UUID.randomUUID().toString()
        preferences.edit().putString(KEY_STATE, state).apply()
        return LOGIN_BASE_URL + UserApiService.getLoginURL(application, state)
    }

    /**
     * Takes the redirect the login page ended on (code and state in its query). An intent without
     * such data, like a plain launch intent, is ignored. A refused sign-in or a state that is not
     * the one of the last login URL gives onError without a request.
     */
    override fun onLoginIntentReceived(intent: Intent?, callback: RestApiCallback<*>?) {
        val uri = intent?.data ?: return
        if (!uri.isHierarchical) return
        val code = uri.getQueryParameter("code")
        val error = uri.getQueryParameter("error")
        if (code == null && error == null) return
        val expectedState = preferences.getString(KEY_STATE, null)
        preferences.edit().remove(KEY_STATE).apply()
        if (error != null || code.isNullOrEmpty()) {
            callback.answerError(error ?: "invalid_request", uri.getQueryParameter("error_description") ?: "")
            return
        }
        if (expectedState == null || expectedState != uri.getQueryParameter("state")) {
            callback.answerError("invalid_state", "The login answer does not match the login request")
            return
        }
        val request = TokenRequest(
            grantType = "authorization_code",
            code = code,
            redirectUri = DJApplication.getRedirectUri(application)
        )
        userApiService.loginUser(accessToken = request).enqueue(
            object : RestApiCallbackBase<BaseCoreResponse>(callback, retrofit, application) {
                override fun onResponse(call: Call<BaseCoreResponse>, response: Response<BaseCoreResponse>) {
                    val data = response.body()?.data
                    if (response.isSuccessful && data != null) {
                        val user = User()
                        user.token = data.accessToken
                        user.refreshToken = data.refreshToken
                        user.userId = data.userUid
                        saveUser(user)
                    }
                    super.onResponse(call, response)
                }
            })
    }

    /**
     * Exchanges the refresh token for new tokens on the calling thread and stores them. Returns
     * the new access token, or null when nobody is signed in or the server refuses.
     */
    override fun refreshToken(): String? {
        val user = getCurrentUser() ?: return null
        val request = TokenRequest(grantType = "refresh_token", refreshToken = user.refreshToken)
        val response = userApiService.refreshToken(refreshToken = request).execute()
        val data = response.body()?.data
        if (!response.isSuccessful || data == null) return null
        user.token = data.accessToken
        user.refreshToken = data.refreshToken
        saveUser(user)
        return data.accessToken
    }

    @Synchronized
    override fun saveUser(user: User?) {
        currentUser = user
        userLoaded = true
        val editor = preferences.edit()
        if (user == null) editor.remove(KEY_USER) else editor.putString(KEY_USER, gson.toJson(user))
        editor.apply()
    }

    @Synchronized
    override fun getCurrentUser(): User? {
        if (!userLoaded) {
            userLoaded = true
            currentUser = preferences.getString(KEY_USER, null)?.let {
                try {
                    gson.fromJson(it, User::class.java)
                } catch (e: RuntimeException) {
                    null
                }
            }
        }
        return currentUser
    }

    /**
     * Fetches Users/{uid} and stores the e-mail and names into the user.
     */
    override fun getUserInfos(callback: RestApiCallback<*>?) {
        val user = getCurrentUser()
        if (user == null) {
            callback.answerFailure(NO_USER)
            return
        }
        userApiService.getUserInfos(user.userId).enqueue(
            object : RestApiCallbackBase<UserBaseResponse>(callback, retrofit, application) {
                override fun onResponse(call: Call<UserBaseResponse>, response: Response<UserBaseResponse>) {
                    val info = response.body()?.data
                    val current = getCurrentUser()
                    if (response.isSuccessful && info != null && current != null) {
                        current.email = info.email ?: ""
                        current.firstName = info.firstName ?: ""
                        current.lastName = info.lastName ?: ""
                        saveUser(current)
                    }
                    super.onResponse(call, response)
                }
            })
    }

    override fun getDeviceIsRegistered(macAddress: String, callback: RestApiCallback<*>?): Boolean {
        val user = getCurrentUser() ?: return false
        userApiService.getDeviceIsRegistered(UserApiService.getAuthHeaderValue(user.token), macAddress)
            .enqueue(RestApiCallbackBase<DeviceRegisteredResponse>(callback, retrofit, application))
        return true
    }

    /**
     * Fetches the user's profile libraries and keeps them in the user as uid, name and brand.
     */
    override fun getUserSsl(callback: RestApiCallback<*>?): Boolean {
        val user = getCurrentUser() ?: return false
        userApiService.getUserSSLList(UserApiService.getAuthHeaderValue(user.token)).enqueue(
            object : RestApiCallbackBase<UserSslBaseResponse>(callback, retrofit, application) {
                override fun onResponse(call: Call<UserSslBaseResponse>, response: Response<UserSslBaseResponse>) {
                    val list = response.body()?.data
                    val current = getCurrentUser()
                    if (response.isSuccessful && list != null && current != null) {
                        current.userSSL = list.map { SSL(it.uid, it.name, it.brand) }
                        saveUser(current)
                    }
                    super.onResponse(call, response)
                }
            })
        return true
    }

    override fun moveUnregisteredDevice(macAddress: String, callback: RestApiCallback<*>?): Boolean {
        val user = getCurrentUser() ?: return false
        userApiService.moveUnregisteredDevice(UserApiService.getAuthHeaderValue(user.token), macAddress)
            .enqueue(RestApiCallbackBase<GenericResponse>(callback, retrofit, application))
        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun RestApiCallback<*>?.answerError(code: String, message: String) {
        (this as RestApiCallback<Any?>?)?.onError(code, message)
    }

    @Suppress("UNCHECKED_CAST")
    private fun RestApiCallback<*>?.answerFailure(message: String) {
        (this as RestApiCallback<Any?>?)?.onFailure(message)
    }

    companion object {
        /** Host of the sign-in service; the login path and its query come from UserApiService. */
        const val LOGIN_BASE_URL = "https://connect.vendor.example/"
        private const val PREFS_NAME = "UserManagerPrefs"
        private const val KEY_USER = "user"
        private const val KEY_STATE = "login_state"
        private const val NO_USER = "No user signed in"
    }
}
