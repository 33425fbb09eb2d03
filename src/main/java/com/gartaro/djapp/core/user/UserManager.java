/*
 * Declares the operations a user-account backend provides: a login URL and handling of the login
 * result Intent, a token refresh that can throw IOException, storing and reading the current User,
 * and server queries that report through a RestApiCallback.
 */
package com.gartaro.djapp.core.user;

import android.content.Intent;

import com.gartaro.djapp.core.models.User;

import java.io.IOException;

import rest.RestApiCallback;

/**
 * Interface that manages user registration and credentials
 */

public interface UserManager {

    String getLoginUrl();
    void onLoginIntentReceived(Intent intent, RestApiCallback callback);

    String refreshToken() throws IOException;

    void saveUser(User user);
    User getCurrentUser();

    void getUserInfos(RestApiCallback callback);
    boolean getDeviceIsRegistered(String macAddress, RestApiCallback callback);
    boolean getUserSsl(RestApiCallback callback);
    boolean moveUnregisteredDevice(String macAddress, RestApiCallback callback);
}
