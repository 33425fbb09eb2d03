/*
 * Shows the sign-in page in a WebView and closes as soon as the page navigates to the app's
 * redirect scheme. onCreate sets up the WebView, strips WebView markers from the user agent
 * through Companion.adjustUserAgent, and installs a client that intercepts redirect URLs. It then
 * loads the login URL from the UserManager, resolved through ServiceHosts. A redirect that matches
 * the full redirect URI is sent as a local broadcast carrying the URL, so a receiver elsewhere can
 * complete the login; any URL with the scheme closes the activity.
 */
package com.gartaro.djapp.login;

import kotlin.text.StringsKt;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.core.user.UserManager;
import com.gartaro.mydmxgo.R;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import base.BaseActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.di.UiInjector;
import app.http.ServiceHosts;

public final class LoginWebView extends BaseActivity {

   private WebView webView;

    /**
     * Must be set before onCreate asks for the login URL, since getUserManager throws while it is
     * null.
     */
    public UserManager userManager;

    public static final Companion Companion = new Companion( null ) ;

    @Override
    protected void injectDependencies( UiInjector activityComponent) {
        Intrinsics.checkNotNullParameter(activityComponent, "activityComponent");
        activityComponent.injectLoginWebView( this );

    }


    public final UserManager getUserManager() {
        UserManager manager = this.userManager;
        if (manager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("userManager");
        }

        return manager;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login_webview);
        this.webView = (WebView)this.findViewById(R.id.activity_login_wv);
        WebView foundView = this.webView;
        if (foundView != null) {
            final WebView webView = foundView;
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            if (VERSION.SDK_INT >= 21) {
                // From API 21, keeps the page from loading plain HTTP resources into a secure
                // page.
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            }

            webSettings.setDomStorageEnabled(true);
            String defaultUserAgentString = "Mozilla/5.0 (Linux; Android ) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.65 Safari/537.36";
            // From API 17 the platform default replaces the fixed fallback string; either way the
            // agent goes through adjustUserAgent before use.
            if (VERSION.SDK_INT >= 17) {
                defaultUserAgentString = WebSettings.getDefaultUserAgent(webView.getContext());
            }

            Companion companion = Companion;
            Intrinsics.checkNotNullExpressionValue(defaultUserAgentString, "defaultUserAgentString");
            webSettings.setUserAgentString(companion.adjustUserAgent(defaultUserAgentString));
            // Remote debugging of page contents is switched on only from API 19, and only when bit
            // value 2 is set in the application info flags.
            if (VERSION.SDK_INT >= 19 && (this.getApplicationInfo().flags & 2) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            webView.setWebViewClient(new WebViewClient() {
           @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
              Intrinsics.checkNotNullParameter(url, "url");
                    String redirectScheme = getString( R.string.lc_redirect_uri_scheme );
              Intrinsics.checkNotNullExpressionValue(redirectScheme, "getString( R.string.lc_redirect_uri_scheme )");
                    // Case-sensitive prefix test; URLs without the redirect scheme return false,
                    // so the WebView loads them itself.
                    if (StringsKt.startsWith( url, redirectScheme, false ) ) {
                        try {
                            // keeps the checked exception of the catch below declared
                            if (false) {
                                throw (URISyntaxException) null;
                            }
                 String redirectUri = DJApplication.getRedirectUri ( LoginWebView.this);
              Intrinsics.checkNotNullExpressionValue(redirectUri, "getLCRedirectURI( this@LoginWebView )");
                            // Only a URL that starts with the full redirect URI is broadcast, with
                            // the URL as the intent data; a URL that shares only the scheme closes
                            // the activity without a broadcast.
                            if (StringsKt.startsWith( url, redirectUri, false )) {
                                Intent loginIntent = new Intent( getString( R.string.lc_login_successful_action ), Uri.parse( url ) );
                                LocalBroadcastManager.getInstance( LoginWebView.this ).sendBroadcast( loginIntent);
                            }
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }

                        // Returning true keeps the WebView from navigating to the redirect URL
                        // after the activity is finished.
                        LoginWebView.this.finish();
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            String loginUrl = this.getUserManager().getLoginUrl();
           // Loaded only after the client is installed, so even the first redirect passes through
           // shouldOverrideUrlLoading.
           webView.loadUrl( ServiceHosts.resolve( loginUrl ));
        }
    }

    public static final class Companion {
        /**
         * Builds an explicit intent that starts this activity.
         */
        public final Intent createIntent( Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
        return new Intent( context, LoginWebView.class ) ;
        }

        /**
         * Removes the first "; wv)" marker and the first Version token, each at most once;
         * "(Linux; Android 10; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/80"
         * becomes "(Linux; Android 10; ) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80", and a
         * string without either pattern comes back unchanged.
         */
        public final String adjustUserAgent( String originalUserAgent) {
            Intrinsics.checkNotNullParameter(originalUserAgent, "originalUserAgent");
            Pattern pattern = Pattern.compile(";\\s*wv\\s*\\)");
            Matcher wvNeedleMatcher = pattern.matcher(originalUserAgent);
            String userAgent1 = wvNeedleMatcher.replaceFirst("; )");

            pattern = Pattern.compile("\\s+Version/\\S+\\s+");
            Matcher versionNeedleMatcher = pattern.matcher(userAgent1);
            String userAgent2 = versionNeedleMatcher.replaceFirst(" ");
            Intrinsics.checkNotNullExpressionValue(userAgent2, "userAgent2");
            return userAgent2;
        }

        private Companion() {
        }

        /**
         * Used by the static Companion field; the marker argument is ignored.
         */
        public Companion( DefaultConstructorMarker marker) {
            this();
        }
    }


}
