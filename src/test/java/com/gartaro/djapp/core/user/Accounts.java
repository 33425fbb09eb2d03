package com.gartaro.djapp.core.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.login.LoginWebView;
import com.gartaro.mydmxgo.R;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import rest.RestApiCallback;
import stubs.ServiceStubs;
import testing.Jobs;
import testutil.AppLauncher;

/**
 * Test helper: the account stand-ins with one user ("u1", ada@example.com), the sign-in as the
 * app runs it (LoginWebView, the page's redirect played by the host), and answers of the REST calls.
 */
public final class Accounts {
    public static final String UID = "u1";
    public static final String EMAIL = "ada@example.com";

    private Accounts() {
    }

    public static ServiceStubs start(File accountsDir) throws IOException {
        File user = new File(accountsDir, UID);
        user.mkdirs();
        try (FileWriter writer = new FileWriter(new File(user, "user.properties"))) {
            writer.write("email=" + EMAIL + "\nfirstName=Ada\nlastName=Lovelace\n");
        }
        return ServiceStubs.start(accountsDir);
    }

    public static UserManager userManager() {
        return DJApplication.getInstance(RuntimeEnvironment.getApplication()).getClient().getUserManager();
    }

    /** The login page as LoginWebView opens it from the app's intent; the host loads the page and plays its redirect. */
    public static LoginWebView answerLoginPage(Intent intent, boolean forgeCode) throws IOException {
        LoginWebView activity = Robolectric.buildActivity(LoginWebView.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.activity_login_wv);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(webView).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String location = page.getHeaderField("Location");
        page.disconnect();
        if (forgeCode) location = location.replaceFirst("code=[^&]*", "code=forged");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens the login page and plays its redirect; returns what the page broadcasts to the app. */
    public static Intent loginRedirect() throws IOException {
        List<Intent> received = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter(app.getString(R.string.lc_login_successful_action));
        filter.addDataScheme(app.getString(R.string.lc_redirect_uri_scheme)); // as MainActivity's
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        answerLoginPage(LoginWebView.Companion.createIntent(app), false);
        assertEquals(1, received.size());
        return received.get(0);
    }

    /** The drawer's header, the drawer opened from the screen's menu button. */
    public static View drawerHeader(MainActivity main) {
        main.findViewById(R.id.button_menu).performClick();
        AppLauncher.settle(main);
        return ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
    }

    /** Signs in from the drawer's header through the login page, until the user's e-mail is known. */
    public static void signInFromDrawer(MainActivity main) throws IOException {
        drawerHeader(main).findViewById(R.id.menu_header_btn_login).performClick();
        answerLoginPage(shadowOf(main).getNextStartedActivity(), false);
        Jobs.until(() -> userManager().getCurrentUser() != null && EMAIL.equals(userManager().getCurrentUser().getEmail()));
    }

    /** Signs in as the app does on the redirect (MainActivity.requestLogin). */
    public static Answer signIn() throws Exception {
        Answer answer = new Answer();
        userManager().onLoginIntentReceived(loginRedirect(), answer);
        return answer.await();
    }

    /** One call's answer: "success", or the error code, or "failure". */
    public static final class Answer implements RestApiCallback<Object> {
        public volatile Object data;
        public volatile String outcome;

        @Override
        public void onSuccess(Object data) {
            this.data = data;
            outcome = "success";
        }

        @Override
        public void onError(String errorCode, String errorMessage) {
            outcome = errorCode;
        }

        @Override
        public void onFailure(String errorMessage) {
            outcome = "failure";
        }

        /** Waits for the answer, running the main looper, where Retrofit delivers it on Android. */
        public Answer await() {
            Jobs.until(() -> outcome != null);
            return this;
        }
    }
}
