/*
 * Splash screen that checks whether the device is supported and, if so, starts a chain of
 * asynchronous steps that ends in MainActivity. onCreate builds a PermissionHelper and an
 * OldFileImporter, each with a callback, and registers this activity as listener of the injected
 * ProjectSource. The PermissionHelper callback starts the import, and the importer callback calls
 * onOpen on the ProjectSource. Either ConfigListener callback then opens MainActivity, one after a
 * Toast. Injection through injectDependencies must fill both @Inject fields before
 * getPublicSSLManager is called.
 */
package com.gartaro.djapp.splashScreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.core.user.UserManager;
import com.gartaro.mydmxgo.R;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

import app.core.PermissionHelper;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import app.device3.DeviceCapabilities;
import app.device3.OldFileImporter;
import app.device3.PreferencesHelper;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import app.device2.ConfigListener;
import app.device2.ProjectSource;

import app.di.UiInjector;

import base.BaseActivity;

/**
 * Entry screen that checks device compatibility before opening {@link MainActivity}.
 */
public final class SplashScreenActivity extends BaseActivity implements ConfigListener {
    /**
     * Shown only when DeviceCapabilities rejects the device.
     */
    private TextView deviceNotCompatibleText;
    /**
     * Created in onCreate; the permission result callback forwards to it.
     */
    private PermissionHelper permissionManager;
    /**
     * Created in onCreate; onActivityResult and closeResultHandler forward to it, and both skip
     * the call while it is null.
     */
    private OldFileImporter resultHandler;
    public static final Companion Companion = new Companion(null);

    /**
     * Filled by activityComponent.injectSplash in injectDependencies.
     */
    @Inject
    public UserManager userManager;

    /**
     * Read through getPublicSSLManager, which throws if injection has not filled this field yet.
     */
    @Inject
    public ProjectSource publicSSLManager;

    // Starts the main activity and removes the splash screen from the back stack
    private final void startMainActivity() {
        startActivity(MainActivity.newIntent(this));
        // Finishing removes the splash from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    // Callback of the old file importer
    private final void retrySslSetup() {
        // Reached from RetryCallback, the callback handed to the OldFileImporter, so the
        // ProjectSource step follows the import.
        startSslManager();
    }

    // Callback of the permission helper
    private final void onDismissResultHandler() {
        // Reached from DismissCallback, the callback handed to the PermissionHelper, so the import
        // follows the permission step.
        closeResultHandler();
    }

    // Shows an error message and starts the main activity
    private final void showErrorAndStartMain(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        startMainActivity();
    }

    // Starts the public SSL manager
    private final void startSslManager() {
        getPublicSSLManager().onOpen();
    }

    // Starts the old file import, if the importer exists
    private final void closeResultHandler() {
        // The field is null before onCreate runs.
        if (this.resultHandler != null) {
            OldFileImporter oldFileImporter = this.resultHandler;
            if (oldFileImporter != null) {
                oldFileImporter.startImport();
            }
        }
    }

    // Detaches from the SSL manager and opens the main activity
    private final void proceedWithoutSsl() {
        // The listener is cleared before leaving, so this finishing activity gets no further
        // ConfigListener calls.
        getPublicSSLManager().setListener(null);
        startMainActivity();
    }

    /**
     * @see ConfigListener
     */
    @Override
    public void onConfigSaved(@NotNull final String errorMessage) {
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        // Posted to the UI thread because the Toast and the activity start run there, whichever
        // thread the listener calls from.
        runOnUiThread(() -> showErrorAndStartMain(errorMessage));
    }

    /**
     * @see ConfigListener
     */
    @Override
    public void onConfigReset() {
        // Also posted to the UI thread, so proceedWithoutSsl runs there whichever thread the
        // listener calls from.
        runOnUiThread(this::proceedWithoutSsl);
    }

    @Override
    protected void injectDependencies(@NotNull UiInjector activityComponent) {
        Intrinsics.checkNotNullParameter(activityComponent, "activityComponent");
        // Fills userManager and publicSSLManager.
        activityComponent.injectSplash(this);
    }

    /**
     * @see BaseActivity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (this.resultHandler != null) {
            OldFileImporter oldFileImporter = this.resultHandler;
            if (oldFileImporter != null) {
                // Forwards every result to the importer, which handles its own request codes.
                oldFileImporter.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * @see BaseActivity
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_splash_screen);
        this.deviceNotCompatibleText = findViewById(R.id.activity_splash_screen_tv_device_not_compatible);
        // Registered before the callbacks exist, so the onOpen call that RetryCallback makes later
        // already has a listener to report to.
        getPublicSSLManager().setListener(this);
        SplashScreenActivity activity = this;
        this.permissionManager = new PermissionHelper(activity, new DismissCallback());
        this.resultHandler = new OldFileImporter(activity, new RetryCallback());
        DeviceCapabilities deviceCapabilities = DeviceCapabilities.instance;
        Context context = this;
        // On an unsupported device the permission request is skipped, so no callback runs and the
        // screen stays on the message.
        if (deviceCapabilities.isSupported(context)) {
            DeviceCapabilities.instance.updatePhoneFlag(context);
            PermissionHelper permissionHelper = this.permissionManager;
            if (permissionHelper != null) {
                permissionHelper.requestPermissions();
            }
            // The flag is written only on supported devices.
            PreferencesHelper.instance.getDefaultPrefs(context).edit().putBoolean("firstInitMain", true).apply();
        } else {
            TextView textView = this.deviceNotCompatibleText;
            if (textView != null) {
                textView.setVisibility(View.VISIBLE);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The flag value is applied only on API 19 and above.
            getWindow().getDecorView().setSystemUiVisibility(5638);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NotNull String[] permissions, @NotNull int[] grantResults) {
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper permissionHelper = this.permissionManager;
        if (permissionHelper != null) {
            // Forwarded so the PermissionHelper can act on the user's answer.
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @NotNull
    public final ProjectSource getPublicSSLManager() {
        ProjectSource projectSource = this.publicSSLManager;
        if (projectSource == null) {
            // This call throws, so the method never returns null.
            Intrinsics.throwUninitializedPropertyAccessException("publicSSLManager");
        }
        return projectSource;
    }

    public static final class Companion {
        /**
         * Public constructor that takes Kotlin's DefaultConstructorMarker; it only delegates to
         * the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    /**
     * Calling invoke() runs the step and returns Unit.INSTANCE.
     */
    private final class DismissCallback extends Lambda implements Function0 {

        DismissCallback() {
            // The argument 0 is the function's arity: invoke takes no parameters.
            super(0);
        }

        @Override
        public Object invoke() {
            run();
            // Function0 must return a value, so Unit.INSTANCE stands for "no result".
            return Unit.INSTANCE;
        }

        public final void run() {
            onDismissResultHandler();
        }
    }

    /**
     * Same shape as DismissCallback, but it leads to the ProjectSource step.
     */
    private final class RetryCallback extends Lambda implements Function0 {

        RetryCallback() {
            super(0);
        }

        @NotNull
        @Override
        public Object invoke() {
            run();
            return Unit.INSTANCE;
        }

        public final void run() {
            retrySslSetup();
        }
    }
}
