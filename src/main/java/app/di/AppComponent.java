/*
 * Lists what the app graph exposes: five getters read by ActivityComponents, and two inject
 * methods that set the UserManager on token objects built elsewhere.
 */
package app.di;

import app.core.BpmDetector;
import app.device2.ProjectSource;
import app.midi.MidiDeviceListener;
import com.gartaro.djapp.core.api.TokenAuthenticator;
import com.gartaro.djapp.core.api.TokenInterceptor;
import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.djapp.core.user.UserManager;

/**
 * App-wide graph read by every activity component.
 */
public interface AppComponent {
    UserManager getUserManager();

    BpmDetector getBpmDetector();

    /**
     * Fills an existing instance rather than returning a new one.
     */
    void injectTokenAuthenticator(TokenAuthenticator instance);

    void injectTokenInterceptor(TokenInterceptor instance);

    ProjectSource getProjectSource();

    SslManager getSslManager();

    MidiDeviceListener getMidiListener();
}
