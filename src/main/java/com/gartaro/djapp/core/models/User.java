/*
 * Builds the app's account model from a User2 source and holds it behind plain getters and
 * setters. Companion.from copies the token, email and names, and converts each SSL2 entry into an
 * SSL through SSL.Companion.from, keeping only the non-null results. from does not copy userId or
 * refreshToken, so they keep their empty defaults until a setter changes them.
 */
package com.gartaro.djapp.core.models;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlin.collections.CollectionsKt;

/**
 * Account model. All string fields start empty and userSSL starts from CollectionsKt.emptyList(), so nothing is null
 * until a setter stores null.
 */
public final class User {
    /**
     * Companion plays the role of a Kotlin companion object, so callers reach from through
     * User.Companion.
     */
    public static final Companion Companion = new Companion(null);
    private String token = "";
    private String refreshToken = "";
    private String userId = "";
    private String email = "";
    private String firstName = "";
    private String lastName = "";
    private List<SSL> userSSL = CollectionsKt.emptyList();

    public static final class Companion {

        /**
         * The marker argument is ignored; this constructor only gives a public route to the
         * private no-argument constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }

        /**
         * Returns null when user2 is null, and a null SSL2 list yields a user with an empty,
         * mutable list instead of null. For example, three SSL2 entries where SSL.Companion.from
         * returns null for one give a userSSL of two entries in their original order.
         */
        public final User from(User2 user2) {
            User user = null;
            if (user2 != null) {
                ArrayList sslList = new ArrayList();
                Iterable<SSL2> userSSL = user2.getUserSSL();
                SSL ssl;
                if (userSSL != null) {
                    Iterator it = userSSL.iterator();
                    while (it.hasNext()) {
                        ssl = SSL.Companion.from((SSL2) it.next());
                        if (ssl != null) {
                            sslList.add(ssl);
                        }
                    }
                }
                User newUser = new User();
                // The User2 values are stored as they come, so a null from those getters replaces
                // the empty default.
                newUser.setToken(user2.getToken());
                newUser.setEmail(user2.getEmail());
                newUser.setFirstName(user2.getFirstName());
                newUser.setLastName(user2.getLastName());
                newUser.setUserSSL(sslList);
                user = newUser;
            }
            return user;
        }

        private Companion() {
        }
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

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getUserId() {
        return this.userId;
    }

    public final List<SSL> getUserSSL() {
        return this.userSSL;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public final void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public final void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setUserSSL(List<SSL> userSSL) {
        this.userSSL = userSSL;
    }
}
