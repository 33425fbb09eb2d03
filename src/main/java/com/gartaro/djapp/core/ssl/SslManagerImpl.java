/*
 * Lists the current user's fixture libraries and downloads one into a per-brand folder on local
 * storage. The list methods fetch the user from UserManager on every call and filter its SSL
 * entries. getSslFromId picks one entry and enqueues a Retrofit download; on a successful response
 * it writes the decoded base64 body to the library path plus the brand, then the name plus .ssl2.
 * The chosen entry and the written file are kept in sslFileRemote and userSslFileLocal, so
 * getLastSslFileDownloaded shows the new file only after the response has been handled. Paths
 * built from a brand or name are checked with isInsideLibraryDirectory before they are returned or
 * written.
 */
package com.gartaro.djapp.core.ssl;

import kotlin.text.StringsKt;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.core.models.SSL;
import com.gartaro.djapp.core.models.User;
import com.gartaro.djapp.core.ssl.responses.SslBaseResponse;
import com.gartaro.djapp.core.user.UserManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;

import rest.RestApiCallback;
import restapi.RestApiCallbackBase;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import kotlin.collections.CollectionsKt;

public final class SslManagerImpl implements SslManager {
    private final Context context;
    private final Retrofit retrofit;
    /**
     * Last entry chosen by getSslFromId, or null when nothing matched; each call overwrites it.
     */
    private SSL sslFileRemote;
    private final SslApiService sslApiService;
    /**
     * File that the last successful response wrote to; it is set to null when the path fails the
     * containment check or the response has no content.
     */
    private File userSslFileLocal;
    private final UserManager userManager;
    /**
     * This is a prefix, not necessarily a directory: brand names are appended to it directly, with
     * no separator added.
     */
    private final String userDirectoryPath;

    public SslManagerImpl(Context context, Retrofit retrofit, SslApiService sslApiService, UserManager userManager) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        Intrinsics.checkNotNullParameter(sslApiService, "sslApiService");
        Intrinsics.checkNotNullParameter(userManager, "userManager");

        this.context = context;
        this.retrofit = retrofit;
        this.sslApiService = sslApiService;
        this.userManager = userManager;
        DJApplication instance = DJApplication.getInstance(context);
        String userSslLibraryPath = instance.getUserSslLibraryPath();
        Intrinsics.checkNotNullExpressionValue(userSslLibraryPath, "sDJApplication.userSSLLibraryDirectoryPrefix");
        this.userDirectoryPath = userSslLibraryPath;
    }

    @Override  /* com.gartaro.djapp.core.ssl.SslManager */
    public ArrayList<String> getBrandFromUserSsl() {
        ArrayList brands = new ArrayList();
        User user = this.userManager.getCurrentUser();
        if (user != null) {
            Iterable<SSL> userSSL = user.getUserSSL();
            if (userSSL != null) {
                for (SSL ssl : userSSL) {
                    String brand = ssl.getBrand();
                    // isBlank is null for a null brand, so comparing it with false keeps only
                    // brands that are non-null and contain a non-whitespace character.
                    Boolean isBlank = brand != null ? StringsKt.isBlank(brand) : null;
                    if (Intrinsics.areEqual(isBlank, Boolean.valueOf(false))) {
                        brands.add(brand);
                    }
                }
            }
        }
        // distinct keeps the first occurrence of each value in order, so the brands A, blank,
        // null, A, B give [A, B].
        return new ArrayList<String>(CollectionsKt.distinct(brands));
    }

    @Override  /* com.gartaro.djapp.core.ssl.SslManager */
    public ArrayList<String> getFixturesFromBrand(String brand) {
        Intrinsics.checkNotNullParameter(brand, "brand");
        ArrayList<String> fixtures = new ArrayList();
        User user = this.userManager.getCurrentUser();
        if (user != null) {
            Iterable<SSL> userSSL = user.getUserSSL();
            if (userSSL != null) {
                for (SSL ssl : userSSL) {
                    // The comparison is case-sensitive and null-safe, so an entry with a null
                    // brand never matches the non-null argument.
                    if (StringsKt.equals(ssl.getBrand(), brand, false)) {
                        String name = ssl.getName();
                        if (name != null) {
                            fixtures.add(name);
                        }
                    }
                }
            }
        }
        return new ArrayList<String>(CollectionsKt.distinct(fixtures));
    }

    @Override  /* com.gartaro.djapp.core.ssl.SslManager */
    public File getLastSslFileDownloaded() {
        return this.userSslFileLocal;
    }

    @Override  /* com.gartaro.djapp.core.ssl.SslManager */
    public File getLocalUserFileFromName(String brand, String name) {
        Intrinsics.checkNotNullParameter(brand, "brand");
        Intrinsics.checkNotNullParameter(name, "name");
        // The brand is concatenated onto the prefix, and the brand folder must already exist;
        // otherwise null is returned before any path check runs.
        File file = new File(this.userDirectoryPath + brand);
        if (!file.exists()) {
            return null;
        }
        File file2 = new File(file.getPath() + File.separator + name + ".ssl2");
        // Canonical paths resolve any ".." segments or separators inside brand or name, so a name
        // such as "../x" that leads out of the library base is refused.
        if (!isInsideLibraryDirectory(file) || !isInsideLibraryDirectory(file2)) {
            return null;
        }
        if (file2.exists()) {
            return file2;
        }
        return null;
    }

    public final Retrofit getRetrofit() {
        return this.retrofit;
    }

    public final SSL getSslFileRemote() {
        return this.sslFileRemote;
    }

    @Override  /* com.gartaro.djapp.core.ssl.SslManager */
    public void getSslFromId(String sslId, String fixtureBrand, RestApiCallback restApiCallback) {
        Intrinsics.checkNotNullParameter(sslId, "sslId");
        Intrinsics.checkNotNullParameter(fixtureBrand, "fixtureBrand");
        Intrinsics.checkNotNullParameter(restApiCallback, "restApiCallback");

        SSL ssl = null;
        User user = this.userManager.getCurrentUser();
        if (user != null) {
            Iterable<SSL> userSSL = user.getUserSSL();
            if (userSSL != null) {
                for (SSL candidate : userSSL) {
                    // sslId is matched against each entry's name and fixtureBrand against its
                    // brand, and the first entry matching both is used.
                    if (Intrinsics.areEqual(candidate.getName(), sslId) && Intrinsics.areEqual(candidate.getBrand(), fixtureBrand)) {
                        ssl = candidate;
                        break;
                    }
                }
            }
        }
        // This is stored even when null, so a failed lookup clears the previous selection.
        this.sslFileRemote = ssl;
        String uid;
        // When no entry matches or the matched uid is null, no request is enqueued and
        // restApiCallback goes unused.
        if (ssl != null && (uid = ssl.getUid()) != null) {
            final SSL requestedSsl = ssl;
            // RestApiCallbackBase receives the caller's callback; this override does its file work
            // first and then passes the response on to super.onResponse.
            this.sslApiService.downloadSslFile(uid).enqueue(new RestApiCallbackBase<SslBaseResponse>(restApiCallback, this.retrofit, this.context) {
                @Override
                public void onResponse(Call<SslBaseResponse> call, Response<SslBaseResponse> response) {
                    Intrinsics.checkNotNullParameter(call, "call");
                    Intrinsics.checkNotNullParameter(response, "response");
                    if (response.isSuccessful()) {
                        // The brand and name are those of the entry captured when the request
                        // was sent, so an overlapping getSslFromId call does not change them.
                        File file1 = new File(SslManagerImpl.this.getUserDirectoryPath() + requestedSsl.getBrand());
                        File sslFile = new File(file1.getPath() + File.separator + requestedSsl.getName() + ".ssl2");
                        // A path that leads out of the library base is not written: the target
                        // becomes null, so the copy below is skipped.
                        if (!SslManagerImpl.this.isInsideLibraryDirectory(file1) || !SslManagerImpl.this.isInsideLibraryDirectory(sslFile)) {
                            Log.e("problem", "user ssl path outside library directory");
                            sslFile = null;
                        } else if (!file1.exists() && !file1.mkdirs()) {
                            Log.e("problem", "problem creation directory user ssl");
                        }
                        SslManagerImpl.this.setUserSslFileLocal(sslFile);

                        SslBaseResponse sslBaseResponse = response.body();
                        // A null body or null content clears userSslFileLocal, so no output stream
                        // is opened and nothing is written.
                        boolean hasContent = sslBaseResponse != null && sslBaseResponse.getSslContent() != null;
                        if (!hasContent) {
                            SslManagerImpl.this.setUserSslFileLocal(null);
                        }
                        // Flag value 2 is Base64.NO_WRAP. The whole decoded file is held in memory
                        // before it is copied.
                        ByteArrayInputStream rawInputStream = new ByteArrayInputStream(hasContent ? Base64.decode(sslBaseResponse.getSslContent(), 2) : new byte[0]);
                        SslManagerImpl sslManagerImpl = SslManagerImpl.this;
                        Throwable throwable = null;
                        try {
                            FileOutputStream outputStream = null;
                            Throwable outputThrowable = null;
                            try {
                                File uri = sslManagerImpl.getUserSslFileLocal();
                                // The output stream is opened only while a target file remains, so
                                // a refused path or an empty response creates no file.
                                if (uri != null) {
                                    outputStream = new FileOutputStream(uri);
                                }
                                if (outputStream != null) {
                                    // The copy uses an 8192-byte buffer and overwrites any
                                    // existing file, because FileOutputStream opens without
                                    // append.
                                    ByteStreamsKt.copyTo(rawInputStream, outputStream, 8192);
                                }
                            } catch (Throwable e) {
                                outputThrowable = e;
                                throw e;
                            } finally {
                                // closeFinally closes the stream, and when an error is already in
                                // flight it attaches any close failure to that error instead of
                                // replacing it.
                                CloseableKt.closeFinally(outputStream, outputThrowable);
                            }
                        } catch (Throwable e) {
                            throwable = e;
                            // Any write error leaves onResponse here after both streams are
                            // closed, so super.onResponse is never reached for it.
                            throw rethrowUnchecked(e);
                        } finally {
                            CloseableKt.closeFinally(rawInputStream, throwable);
                        }
                    }
                    // This runs for both successful and failed responses; only successful ones
                    // update the file state first.
                    super.onResponse(call, response);
                }
            });
        }
    }

    /**
     * Finds the base folder of the library prefix and checks that the file's canonical path lies
     * under it. An IOException during canonicalization counts as outside.
     */
    private boolean isInsideLibraryDirectory(File file) {
        try {
            File base = new File(this.userDirectoryPath).getAbsoluteFile();
            // When the prefix does not end with a separator, its last segment is a file-name
            // prefix, so its parent is the base. For the prefix /data/lib/user_, the brand folder
            // /data/lib/user_Acme is checked against /data/lib/.
            if (!this.userDirectoryPath.isEmpty() && !this.userDirectoryPath.endsWith(File.separator) && base.getParentFile() != null) {
                base = base.getParentFile();
            }
            String basePath = base.getCanonicalPath();
            // The trailing separator makes the check match whole folder names, so /data/libx does
            // not count as inside /data/lib, and neither does the base folder itself.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    // Rethrows any throwable unchanged, since the callback cannot declare checked exceptions
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final String getUserDirectoryPath() {
        return this.userDirectoryPath;
    }

    public final File getUserSslFileLocal() {
        return this.userSslFileLocal;
    }

    public final void setSslFileRemote(SSL ssl) {
        this.sslFileRemote = ssl;
    }

    public final void setUserSslFileLocal(File file) {
        this.userSslFileLocal = file;
    }

    @Override  /* com.gartaro.djapp.core.ssl.SslManager */
    public Date getSslFileRemoteDate() {
        return null;
    }
}
