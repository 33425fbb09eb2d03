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

import k5.k_2;
import retrofit2.Retrofit;

/**
 * Builds app-level objects from the Application, so none of them is handed an Activity here. Every
 * provide method creates a new object on each call. Whether one instance is shared depends on how
 * DaggerAppComponent wraps the provider that calls it.
 */
public final class AppModule {
    private final Application application;

    public AppModule(Application application) {
        k_2.e(application, "application");
        this.application = application;
    }

    /**
     * Returns the Application itself, so this context lives as long as the process.
     */
    public final Context getContext() {
        return application;
    }

    public final BpmDetector provideHelper() {
        return new BpmDetector();
    }

    public final MidiDeviceListener provideRepository() {
        return new MidiController(application);
    }

    public final ProjectSource provideStorage() {
        return new LibraryLoader(application);
    }

    public final SslApiService provideSslApiService(Retrofit retrofit) {
        k_2.e(retrofit, "retrofit");
        // Retrofit builds an implementation of the interface from its annotations, bound to this
        // Retrofit's base URL and client.
        Object create = retrofit.create(SslApiService.class);
        k_2.d(create, "retrofit.create(SslApiService::class.java)");
        return (SslApiService) create;
    }

    /**
     * Needs a UserManager, so the user part of the graph must be built before this. See the order
     * in DaggerAppComponent.
     */
    public final SslManager provideSslManager(Retrofit retrofit, SslApiService sslApiService, UserManager userManager) {
        k_2.e(retrofit, "retrofit");
        k_2.e(sslApiService, "sslApiService");
        k_2.e(userManager, "userManager");
        return new SslManagerImpl(application, retrofit, sslApiService, userManager);
    }

    public final UserApiService provideUserApiService(Retrofit retrofit) {
        k_2.e(retrofit, "retrofit");
        Object create = retrofit.create(UserApiService.class);
        k_2.d(create, "retrofit.create(UserApiService::class.java)");
        return (UserApiService) create;
    }

    public final UserManager provideUserManager(Retrofit retrofit, UserApiService userApiService) {
        k_2.e(retrofit, "retrofit");
        k_2.e(userApiService, "userApiService");
        return new UserManagerImpl(application, retrofit, userApiService);
    }
}
