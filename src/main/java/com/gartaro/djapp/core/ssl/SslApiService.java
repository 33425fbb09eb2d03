/*
 * Declares the Retrofit call that downloads one profile library by its uid and asks the server for
 * base64-encoded content.
 */
package com.gartaro.djapp.core.ssl;

import com.gartaro.djapp.core.ssl.responses.SslBaseResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface SslApiService {
    @GET("ProfileLibraries/{sslUid}/Download?format=base64")
    Call<SslBaseResponse> downloadSslFile(@Path("sslUid") String sslUid);
}
