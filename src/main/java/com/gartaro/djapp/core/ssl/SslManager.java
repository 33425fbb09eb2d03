/*
 * Contract for the current user's fixture libraries: listing brands and fixture names, finding the
 * local file for one library, and downloading one asynchronously with a callback.
 */
package com.gartaro.djapp.core.ssl;

import rest.RestApiCallback;

public interface SslManager {
    java.util.ArrayList<java.lang.String> getBrandFromUserSsl();

    java.util.ArrayList<java.lang.String> getFixturesFromBrand(java.lang.String brand);

    java.io.File getLastSslFileDownloaded();

    java.io.File getLocalUserFileFromName(java.lang.String brand, java.lang.String name);

    java.util.Date getSslFileRemoteDate();

    void getSslFromId(java.lang.String sslId, java.lang.String fixtureBrand, RestApiCallback restApiCallback);
}
