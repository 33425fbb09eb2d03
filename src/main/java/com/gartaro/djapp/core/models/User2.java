package com.gartaro.djapp.core.models;

import java.util.List;

/**
 * The user as the older account service sent it: tokens and names with the user's profiles as
 * SSL2 entries. User.Companion.from turns it into a User.
 */
public final class User2 {
    private String token;
    private String email;
    private String firstName;
    private String lastName;
    private List<SSL2> userSSL;

    public final String getToken() {
        return this.token;
    }

    public final String getEmail() {
        return this.email;
    }

    public final String getFirstName() {
        return this.firstName;
    }

    public final String getLastName() {
        return this.lastName;
    }

    public final List<SSL2> getUserSSL() {
        return this.userSSL;
    }
}
