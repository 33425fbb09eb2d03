/*
 * Supplies the app-scoped objects from the Application given at construction. Each provide method
 * builds a new object on every call; the provider classes in this package call them and cache
 * nothing themselves. The SslManager and UserManager methods take Retrofit and their API services
 * as arguments, so the caller must resolve those first.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import app.core.BpmDetector;
import app.device2.LibraryLoader;
import app.device2.ProjectSource;
import app.midi.MidiController;
import app.midi.MidiDeviceListener;
import com.gartaro.djapp.core.ssl.SslApiService;
import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.djapp.core.ssl.SslManagerImpl;
import com.gartaro.djapp.core.user.UserApiService;
import com.gartaro.djapp.core.user.UserManager;
import com.gartaro.djapp.core.user.UserManagerImpl;

import kotlin.jvm.internal.Intrinsics;
import retrofit2.Retrofit;

public final class AppModule {
    /**
     * getContext returns this same Application, so the Context handed to the token classes through
     * ContextProvider is the application itself.
     */
    private final Application application;

    public AppModule(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        this.application = application;
    }

    public final Context getContext() {
        return application;
    }

    public final BpmDetector provideBpmDetector() {
        return new BpmDetector();
    }

    public final MidiDeviceListener provideMidiListener() {
        return new MidiController(application);
    }

    public final ProjectSource provideProjectSource() {
        return new LibraryLoader(application);
    }

    public final SslApiService provideSslApiService(Retrofit retrofit) {
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        // retrofit.create builds an implementation of the SslApiService interface whose methods
        // become HTTP calls against Retrofit's base URL.
        Object create = retrofit.create(SslApiService.class);
        Intrinsics.checkNotNullExpressionValue(create, "retrofit.create(SslApiService::class.java)");
        return (SslApiService) create;
    }

    /**
     * Three non-null checks run before construction; a null argument throws here instead of inside
     * SslManagerImpl.
     */
    public final SslManager provideSslManager(Retrofit retrofit, SslApiService sslApiService, UserManager userManager) {
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        Intrinsics.checkNotNullParameter(sslApiService, "sslApiService");
        Intrinsics.checkNotNullParameter(userManager, "userManager");
        return new SslManagerImpl(application, retrofit, sslApiService, userManager);
    }

    public final UserApiService provideUserApiService(Retrofit retrofit) {
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        Object create = retrofit.create(UserApiService.class);
        Intrinsics.checkNotNullExpressionValue(create, "retrofit.create(UserApiService::class.java)");
        return (UserApiService) create;
    }

    public final UserManager provideUserManager(Retrofit retrofit, UserApiService userApiService) {
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        Intrinsics.checkNotNullParameter(userApiService, "userApiService");
        return new UserManagerImpl(application, retrofit, userApiService);
    }
}
