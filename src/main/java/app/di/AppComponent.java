package app.di;

import app.core.BpmDetector;
import app.device2.ProjectSource;
import app.midi.MidiDeviceListener;
import com.gartaro.djapp.core.api.TokenAuthenticator;
import com.gartaro.djapp.core.api.TokenInterceptor;
import com.gartaro.djapp.core.ssl.SslManager;
import com.gartaro.djapp.core.user.UserManager;

/**
 * App-wide graph read by every activity component. Despite their names, injectStorage fills a
 * TokenAuthenticator and injectInterceptor fills a TokenInterceptor.
 */
public interface AppComponent {
    UserManager getUserManager();

    BpmDetector getHelper();

    void injectStorage(TokenAuthenticator instance);

    void injectInterceptor(TokenInterceptor instance);

    ProjectSource getStorage();

    SslManager getSslManager();

    MidiDeviceListener getRepository();
}
