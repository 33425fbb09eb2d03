/*
 * Application subclass that, when the process starts, records itself in a static instance, copies
 * preference keys and default flags from string resources into static fields, and builds the
 * dependency-injection component returned by getClient. Every storage path helper starts from
 * getBasePath. That method prefers the app-specific external files directory and ends each result
 * with a separator. The static fields hold their initial empty strings and false values until
 * onCreate runs, so any code that reads them earlier sees those initial values.
 */
package com.gartaro.djapp;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import app.core.IndexRegistry;
import app.di.AppComponent;
import app.di.AppModule;
import app.di.DaggerAppComponent;
import app.di.NetworkModule;

import com.gartaro.mydmxgo.R;

import java.io.File;

public class DJApplication extends androidx.multidex.MultiDexApplication {

    /**
     * Stays empty until onCreate replaces it with a resource string. setIpPrefKey and setIpDefault
     * below work the same way.
     */
    public static String activatedPrefKey = "";
    public static boolean udpSectionActivated = false;

    public static String setIpPrefKey = "";
    public static String setIpDefault = "";

    public static boolean blockFixturesActivated = false;

    public static String LAST_PRESET_INDEX_KEY = "LAST_PRESET_INDEX";
    public static String PREFS_PROJECT_CREATED = "DEFAULT_PROJECT_CREATED";
    public static String channelsOverrideKey = "CHANNELS_OVERRIDE";
    public static String showTipsKey = "SHOW_TIPS";
    public static String fixturePrefix = "FIXTURE_";

    /**
     * Assigned in onCreate and null before that.
     */
    public static DJApplication instance;
    /**
     * These two registries are created when the class loads, so they exist before onCreate runs
     * and are shared across the whole process.
     */
    public static IndexRegistry primaryStore = new IndexRegistry();
    public static IndexRegistry secondaryStore = new IndexRegistry();

    public static String logTag = "DJApp";

    public static String projectsDirName = "Projects";
    public static String settingsDirName = "Settings";
    public static String sslLibraryDirName = "SSLLibrary";
    public static String userSslLibraryDirName = "UserSSLLibrary";

    /**
     * Built by initClient during onCreate, so getClient returns null if it is called before then.
     */
    private AppComponent client;

    /**
     * Disabling the view as well as hiding it means it ignores input. A null view is ignored.
     */
    public static void hide(View view) {
        if (view == null) { return; }

        view.setVisibility(View.GONE);
        view.setEnabled(false);
    }

    public static void show(View view) {
        if (view == null) { return; }

        view.bringToFront();
        view.setEnabled(true);
        // The alpha is set to half before the view becomes visible, so its first frame draws at
        // 0.5 and then animates to fully opaque.
        view.setAlpha(0.5f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1.0f);
    }

    public AppComponent getClient() {
        return client;
    }

    private String getBasePath() {

        // Fallback root used only when getExternalFilesDir returns null.
        String defPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Android" + File.separator + "data" + File.separator + "com.gartaro.mydmxgo" + File.separator + "files";
        File externalFilesDir = getExternalFilesDir(null);

        // Fall back to the conventional app data folder when external storage is unavailable
        return (externalFilesDir != null ? externalFilesDir.getPath() : defPath) + File.separator;
    }

    public File getBaseDir() {
        return new File(getBasePath());
    }

    /**
     * Each helper joins the base, a folder name and a separator, so callers can append a file name
     * directly. For example, a base of ".../files/" gives ".../files/Projects/".
     */
    public String getProjectsPath() {
        return getBasePath() + projectsDirName + File.separator;
    }

    public String getSslLibraryPath() {
        return getBasePath() + sslLibraryDirName + File.separator;
    }

    public String getSettingsPath() { return getBasePath() + settingsDirName + File.separator; }

    public String getUserSslLibraryPath() {
        return getBasePath() + userSslLibraryDirName + File.separator;
    }

    public static DJApplication getInstance(Context context) {
        // The cast throws ClassCastException if the application context is not a DJApplication.
        return (DJApplication) context.getApplicationContext();
    }

    /**
     * Get the redirect URI
     *
     * @param context Context used to read the resources
     * @return The redirect URI built from the configured scheme and host
     */
    public static String getRedirectUri(Context context) {
        final String scheme = context.getString(R.string.lc_redirect_uri_scheme);
        final String host = context.getString(R.string.lc_redirect_uri_host);
        // The format resource receives scheme and host as its two arguments.
        return context.getString(R.string.lc_redirect_uri_format, scheme, host);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        activatedPrefKey = getResources().getString(R.string.udp_section_activated_prefs);
        // parseBoolean returns true only for "true", ignoring case. Any other resource text yields
        // false.
        udpSectionActivated = Boolean.parseBoolean(getResources().getString(R.string.udp_section_activated_default));

        setIpPrefKey = getResources().getString(R.string.udp_section_set_ip_prefs);
        setIpDefault = getResources().getString(R.string.udp_section_set_ip_default);

        blockFixturesActivated = Boolean.parseBoolean(getResources().getString(R.string.block_fixtures_activated_default));

        // Runs after the static configuration is filled in. The AppModule is given this
        // application instance.
        initClient();
    }

    private void initClient() {
        client = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .networkModule(new NetworkModule("https://services.example/V2/"))
                .build();
    }
}
