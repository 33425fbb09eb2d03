/*
 * Runs the main screen of a DMX lighting controller: onCreate builds the controllers, registers
 * for bus events and local login broadcasts, shows the live screen and handles the launch intent
 * as a login attempt. Storage callbacks are acted on here when their source is projectManager,
 * which keeps the project file name under "PREFS_PROJECT_FILE". They are then passed to the live
 * and fixtures fragments when present, and to the drawer. onValueWritten fills one buffer per
 * universe under the dmxBuffers lock, and each onFrame sends those buffers to the device and
 * writes DmxTimer universe 0 to dmxSender. Hardware enumeration waits until both onInitialized and
 * a projectManager onRootFolderReady have arrived.
 */
package com.gartaro.djapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import base.BaseActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.gartaro.djapp.core.user.UserManager;
import com.gartaro.djapp.core.user.responses.UserBaseResponse;
import com.gartaro.djapp.core.ws.responses.BaseCoreResponse;
import com.gartaro.djapp.fixtures.FixturesFragment;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.gartaro.xhl.XHL_Device;
import com.gartaro.xhl.XHL_DmxSecurisedBuffer;

import app.core.AppVersionReader;
import app.core.SoftwareInitializer;

import app.di.UiInjector;

import app.calibration.DmxTimer;

import events.BusEvent;

import app.device.DeviceRegistrationHelper;
import app.device.LiveFragment;
import app.device.MainHost;
import app.device.NavDrawerHandler;

import app.login.LoginDialog;

import project.gartaro.dassdk.core.DMXTimerException;

import rest.RestApiCallback;

import app.device2.AppStorage;
import app.device2.ProjectManager;
import app.device2.ProjectSource;
import app.device2.SettingsManager;
import app.device2.StorageListener;

import app.device3.DeviceCapabilities;
import app.device3.PreferencesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity implements MainHost, DmxTimer.DmxListener, StorageListener, SoftwareInitializer.InitCallback {

    /**
     * Returned to the host's callers through getDeviceStore.
     */
    private SettingsManager menuController;
    /**
     * Receives every storage callback after the fragments, and rebuilds the menu when the menu tag
     * is selected.
     */
    private NavDrawerHandler drawer;
    /**
     * Created in onCreate before initControllers flushes it. onFrame writes to it each tick, and
     * selectScreen flushes it when settings open.
     */
    private app.storage.AppStorage dmxSender;
    // Enumerated XHW device
    private XHL_Device device;

    // Preferences holder
    private SharedPreferences prefs;
    // Holder for last selected project
    private File projectFile;
    /**
     * Storage callbacks compare their source against this instance to decide whether the activity
     * updates its own state.
     */
    private ProjectManager projectManager;
    // One DMX buffer per universe of the current device
    private final ArrayList dmxBuffers = new ArrayList<>();
    /**
     * Package-private and not assigned in this class; onLicenseCheck dereferences it.
     */
    ProjectSource licenseManager;
    /**
     * Package-private and not assigned in this class; initControllers and requestLogin dereference
     * it, so it must be set before onCreate reaches initControllers.
     */
    UserManager userManager;

    /**
     * Holds the current device (see setDevice) and is refreshed after a successful login.
     */
    private DeviceRegistrationHelper liveController;
    // Broadcasts receiver
    private LoginReceiver loginReceiver = new LoginReceiver();
    // Flag for Activity visibility
    private boolean mIsVisible = false;

    /**
     * Enumeration needs both flags. deviceReady comes from onInitialized and enumerationPending
     * from onRootFolderReady. Whichever arrives second starts it.
     */
    private boolean deviceReady = false;
    /**
     * Cleared as soon as enumeration is attempted, so a later onInitialized alone does not start
     * it again until onRootFolderReady sets the flag anew.
     */
    private boolean enumerationPending = false;

    /**
     * Called from onCreate once dmxSender exists, because the first step flushes it. Registering
     * as a DmxTimer listener is what makes onFrame tick. SoftwareInitializer later calls back
     * onInitialized, which is one half of the enumeration gate.
     */
    private void initControllers() {
        dmxSender.flush();
        DmxTimer.addListener(this);
        drawer = new NavDrawerHandler(this, userManager.getCurrentUser());
        menuController = new SettingsManager(this, this);
        projectManager = new ProjectManager(this, this);
        liveController = new DeviceRegistrationHelper(this, userManager);

        SoftwareInitializer.initialize(this, drawer, drawer, this);

        checkAppVersion();
    }
    /**
     * Static accessors let the receiver and the anonymous login callbacks reach private state
     * through the outer instance.
     */
    static DeviceRegistrationHelper getLiveController(MainActivity mainActivity) {
        return mainActivity.liveController;
    }

    static boolean isVisible(MainActivity mainActivity) {
        return mainActivity.mIsVisible;
    }

    static void handleLoginIntent(MainActivity mainActivity, Intent intent) {
        mainActivity.requestLogin(intent);
    }

    /**
     * Runs only when both flags are set. It consumes the pending flag but leaves deviceReady set,
     * and it does not start a second enumeration while one is already running.
     */
    private void startEnumerationIfReady() {
        if (deviceReady && enumerationPending) {
            enumerationPending = false;
            if (!XHL.libXHW().enumerateAsyncIsRunning()) {
                XHL.libXHW().enumerateAsync();
            }
        }
    }

    /**
     * The major version is the text before the first dot of the release string. For example,
     * "13.0" gives 13, which is below 16, so no dialog is shown; "16" gives 16 and shows the
     * dialog in forced mode.
     */
    private void checkAppVersion() {
        int minSupportedAndroidVersion = Integer.parseInt("16");
        int currentMajorAndroidVersion = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);

        AppVersionReader appVersionReader = (AppVersionReader) AppVersionReader.companion.getOrCreate(this);
        appVersionReader.loadVersion();

        if (currentMajorAndroidVersion >= minSupportedAndroidVersion) {
            showUpdateDialog(true);
        }
    }

    /**
     * CLEAR_TOP makes an existing instance in the task come forward, with the activities above it
     * removed, instead of stacking a new one.
     */
    public static Intent newIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, MainActivity.class);
        return intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /**
     * The saved name and the projectFile field change only when projectManager renamed the project
     * that is currently open. Forwarding happens for every source.
     */
    @Override
    public void onProjectRenamed(final AppStorage source, File projectFile, File destFile) {
        if (source.equals(projectManager) && projectFile.equals(this.projectFile)) {
            PreferencesHelper.instance.putValue(prefs, "PREFS_PROJECT_FILE", destFile.getName());
            this.projectFile = destFile;
        }
        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        if (liveFragment != null) {
            liveFragment.onProjectRenamed(source, projectFile, destFile);
        }
        FixturesFragment fixturesFragment = (FixturesFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment != null) {
            fixturesFragment.onProjectRenamed(source, projectFile, destFile);
        }
        drawer.onProjectRenamed(source, projectFile, destFile);
    }

    @Override
    public void onProjectDeleted(final AppStorage source, File projectFile, Boolean ok) {
        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        if (liveFragment != null) {
            liveFragment.onProjectDeleted(source, projectFile, ok);
        }
        FixturesFragment fixturesFragment = (FixturesFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment != null) {
            fixturesFragment.onProjectDeleted(source, projectFile, ok);
        }
        drawer.onProjectDeleted(source, projectFile, ok);
    }

    /**
     * For projectManager, the name is persisted and the screen falls back to live unless the
     * fixtures screen is the one in the container. Then every listener is notified.
     */
    @Override
    public void onProjectOpened(final AppStorage source, File projectFile) {
        if (source.equals(projectManager)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor prefsEditor = prefs.edit();
            // Only the file name is stored. onRootFolderReady reopens the project by this name.
            prefsEditor.putString("PREFS_PROJECT_FILE", projectFile.getName());
            prefsEditor.apply();
            if (findViewById(R.id.main_container) != null) {
                // runOnUiThread runs the fragment switch at once on the main thread and posts it
                // otherwise, since fragment transactions must run there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Fragment fragment = null;
                        if (getSupportFragmentManager() != null) {
                            fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
                        }
                        if (fragment != null && !fragment.getTag().equals("DISPLAY_FIXTURES_FRAGMENT")) {
                            getFragmentByTag("DISPLAY_LIVE_FRAGMENT");
                        }
                    }
                });
            }
            // Assigned after the switch is posted, so the posted code runs with the field already
            // updated when the callback came from another thread.
            this.projectFile = projectFile;
        }
        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        if (liveFragment != null) {
            liveFragment.onProjectOpened(source, projectFile);
        }
        FixturesFragment fixturesFragment = (FixturesFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment != null) {
            fixturesFragment.onProjectOpened(source, projectFile);
        }
        drawer.onProjectOpened(source, projectFile);
    }

    /**
     * The dialog can't be cancelled, so one button must be pressed. In forced mode both buttons
     * finish the activity, even after the store page has been launched. Otherwise they only
     * dismiss the dialog.
     */
    private void showUpdateDialog(final boolean forceUpdate) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        dialogBuilder.setTitle(getString(forceUpdate ? R.string.update_dialog_force : R.string.update_dialog_available));
        dialogBuilder.setPositiveButton("Update",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store listing of the app through the market scheme.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.gartaro.djapp")));
                        if (forceUpdate) {
                            finish();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });
        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (forceUpdate) {
                            finish();
                        } else {
                            dialog.dismiss();
                        }
                    }
                });

        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /**
     * The age is converted to whole days, rounding down. A file 15 days old gives 15 and triggers
     * onOpen, while 14 days and 23 hours gives 14 and does not. A null last-modified date skips
     * the check.
     */
    @Override
    protected void onLicenseCheck() {
        super.onLicenseCheck();
        Date now = new Date();
        if (licenseManager.getLastModified() != null) {
            long diff = now.getTime() - licenseManager.getLastModified().getTime();
            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) > 14) {
                licenseManager.onOpen();
            }
        }

        // Only warns the user; startup continues either way.
        if (DeviceCapabilities.instance.isPhone()) {
            Toast.makeText(this, R.string.device_is_phablet, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Each buffer index is a universe index. The guard skips buffers beyond the universes the
     * device reports, and a device without a DMX interface sends nothing. dmxSender receives
     * universe 0 of DmxTimer whether or not a device is set.
     */
    @Override
    public void onFrame(int frameNumber) {
        if (device != null) {
            synchronized (dmxBuffers) {
                for (int i = 0; i < dmxBuffers.size(); i++) {
                    if (device != null && device.getInterface_DmxIo() != null && i < device.getInterface_DmxIo().getUniversesCount()) {
                        device.getInterface_DmxIo().getDmxUniverse(i).sendDmx((XHL_DmxSecurisedBuffer) dmxBuffers.get(i));
                    }
                }
            }
        }
        if (dmxSender != null) {
            // Takes the first entry of DmxTimer.universeData and casts it to a byte array.
            dmxSender.write((byte[]) DmxTimer.universeData.get(0));
        }
    }

    /**
     * mIsVisible is cleared first so that late login callbacks don't show a dialog. An exception
     * from stopping the timer is printed and not rethrown, so the device, XHL and EventBus
     * teardown still runs.
     */
    @Override
    protected void onDestroy() {
        mIsVisible = false;
        Log.d("MainActivity", "Cloud: Unregistering receiver");
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        try {
            DmxTimer.stop();
        } catch (DMXTimerException e) {
            e.printStackTrace();
        }
        device = null;
        XHL.destroyInstance();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Registered in onCreate for the login-success action and the redirect scheme, and
     * unregistered in onDestroy.
     */
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            handleLoginIntent(MainActivity.this, intent);
        }
    }

    /**
     * A failed login (error or failure) opens the login dialog only while no user is signed in and
     * the activity is visible. On success the user info is fetched and the live controller is
     * refreshed. Errors from that second call are ignored.
     */
    private void requestLogin(Intent intent) {
        userManager.onLoginIntentReceived(intent, new RestApiCallback() {

            @Override
            public void onError(String code, String message) {
                if (userManager.getCurrentUser() == null) {
                    // The visibility check keeps the dialog from being shown after the state is
                    // saved, when committing a fragment would throw.
                    if (isVisible(MainActivity.this)) {
                        LoginDialog.Companion.newInstance().show(getSupportFragmentManager(), "LoginDialogFragment");
                    }
                }
            }

            @Override
            public void onFailure(String error) {
                if (userManager.getCurrentUser() == null) {
                    if (isVisible(MainActivity.this)) {
                        LoginDialog.Companion.newInstance().show(getSupportFragmentManager(), "LoginDialogFragment");
                    }
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResponse((BaseCoreResponse) result);
            }

            public void handleResponse(BaseCoreResponse response) {
                userManager.getUserInfos(new RestApiCallback() {

                    @Override
                    public void onError(String code, String message) {

                    }

                    @Override
                    public void onFailure(String error) {

                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleResponse((UserBaseResponse) result);
                    }

                    public void handleResponse(UserBaseResponse response) {
                        getLiveController(MainActivity.this).refresh();
                    }
                });
            }
        });
    }

    /**
     * The lifecycle methods keep mIsVisible true between start/resume and pause/stop/state save.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mIsVisible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsVisible = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Cleared because a fragment transaction committed after the state is saved throws
        // IllegalStateException.
        mIsVisible = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        mIsVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsVisible = false;
    }

    @Override
    protected void injectDependencies(UiInjector component) {
        component.injectMain(this);
    }

    /**
     * Order matters: the content view comes first, because fragments replace R.id.main_container.
     * dmxSender and prefs are created before initControllers. The live screen is shown before the
     * launch intent is passed to requestLogin.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        //Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsVisible = true;

        EventBus.getDefault().register(this);

        dmxSender = new app.storage.AppStorage(this);
        prefs = PreferencesHelper.instance.getDefaultPrefs(this);
        // The channel override stored under DJApplication.channelsOverrideKey is dropped on every
        // creation, so it doesn't outlive the activity.
        prefs.edit().remove(DJApplication.channelsOverrideKey).apply();

        initControllers();
        getFragmentByTag("DISPLAY_LIVE_FRAGMENT");

        IntentFilter cloudFilter = new IntentFilter();
        cloudFilter.addAction(getString(R.string.lc_login_successful_action));
        cloudFilter.addDataScheme(getString(R.string.lc_redirect_uri_scheme));
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app reach
        // LoginReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, cloudFilter);
        requestLogin(getIntent());
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // Not handled: always ends in a NullPointerException
        throw null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus, because other windows can bring the bars
        // back. IMMERSIVE_STICKY needs KitKat.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUi();
        }
    }

    /**
     * Lays the content out behind the bars and hides both the status and navigation bars. The
     * sticky immersive flag lets a swipe reveal them for a short time.
     */
    private void hideSystemUi() {
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        );
    }

    @Override
    public void onProjectsListed(final AppStorage source, String[] names) {
        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        if (liveFragment != null) {
            liveFragment.onProjectsListed(source, names);
        }
        FixturesFragment fixturesFragment = (FixturesFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment != null) {
            fixturesFragment.onProjectsListed(source, names);
        }
        drawer.onProjectsListed(source, names);
    }

    /**
     * A projectManager error while any fragment is in the container sends the screen back to live
     * before the listeners are told.
     */
    @Override
    public void onError(AppStorage source, File projectFile, Exception exception) {
        if (source.equals(projectManager) && getSupportFragmentManager().findFragmentById(R.id.main_container) != null) {
            getFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        }
        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        if (liveFragment != null) {
            liveFragment.onError(source, projectFile, exception);
        }
        FixturesFragment fixturesFragment = (FixturesFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment != null) {
            fixturesFragment.onError(source, projectFile, exception);
        }

        drawer.onError(source, projectFile, exception);

    }

    @Override
    public void onDlmLoaded(AppStorage source, File projectFile) {
        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        if (liveFragment != null) {
            liveFragment.onDlmLoaded(source, projectFile);
        }
        FixturesFragment fixturesFragment = (FixturesFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment != null) {
            fixturesFragment.onDlmLoaded(source, projectFile);
        }
        drawer.onDlmLoaded(source, projectFile);
    }

    /**
     * The device argument picks the universe buffer, and channel is the slot in it. Out-of-range
     * writes are dropped: with two universes of 512 slots, device 2 or channel 512 changes
     * nothing.
     */
    @Override
    public void onValueWritten(int device, int channel, byte data) {
        synchronized (dmxBuffers) {
            if (device < dmxBuffers.size() && channel < ((XHL_DmxSecurisedBuffer) dmxBuffers.get(device)).getSize()) {
                ((XHL_DmxSecurisedBuffer) dmxBuffers.get(device)).setValue(channel, data);
            }
        }
    }

    /**
     * As with rename, only projectManager creations become the current project and are persisted
     * by file name.
     */
    @Override
    public void onProjectCreated(final AppStorage source, File projectFile) {
        if (source.equals(projectManager)) {
            PreferencesHelper.instance.putValue(prefs, "PREFS_PROJECT_FILE", projectFile.getName());
            this.projectFile = projectFile;
        }
        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        if (liveFragment != null) {
            liveFragment.onProjectCreated(source, projectFile);
        }
        FixturesFragment fixturesFragment = (FixturesFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment != null) {
            fixturesFragment.onProjectCreated(source, projectFile);
        }
        drawer.onProjectCreated(source, projectFile);
    }

    /**
     * The saved name is read before any first-run work. On the first run, "Project 1.dlm" is
     * created and opened, and a flag stops this from happening again. The projects are then
     * listed. A saved name is reopened; with none, the live screen is shown.
     */
    @Override
    public void onRootFolderReady(AppStorage source, File projectFile) {
        String prev = prefs.getString("PREFS_PROJECT_FILE", "");
        if (source.equals(projectManager)) {
            PreferencesHelper preferencesHelper = PreferencesHelper.instance;
            boolean firstRun = !preferencesHelper.getDefaultPrefs(this).getBoolean(DJApplication.PREFS_PROJECT_CREATED, false);
            if (firstRun) {
                projectManager.createProject("Project 1.dlm", true);
                projectManager.openProject("Project 1.dlm", true);
                preferencesHelper.putValue(prefs, DJApplication.PREFS_PROJECT_CREATED, Boolean.TRUE);
            }
            projectManager.listProjects();
            if (!prev.equals("")) {
                projectManager.openProject(prev, false);
            } else if (findViewById(R.id.main_container) != null) {
                getFragmentByTag("DISPLAY_LIVE_FRAGMENT");
            }
        }
        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        if (liveFragment != null) {
            liveFragment.onRootFolderReady(source, projectFile);
        }
        FixturesFragment fixturesFragment = (FixturesFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
        if (fixturesFragment != null) {
            fixturesFragment.onRootFolderReady(source, projectFile);
        }
        drawer.onRootFolderReady(source, projectFile);

        // Marks enumeration as wanted, once: both storages report ready. It starts here only if
        // onInitialized has already arrived.
        if (source.equals(projectManager) && !XHL.libXHW().enumerateAsyncIsRunning()) {
            enumerationPending = true;
            startEnumerationIfReady();
        }
    }

    @Override
    public SettingsManager getDeviceStore() {
        return menuController;
    }

    @Override
    public void onInitialized() {
        deviceReady = true;
        startEnumerationIfReady();
    }

    /**
     * Null until projectManager opens or creates a project.
     */
    public File getProjectFile() {
        return projectFile;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public XHL_Device getDevice() {
        return device;
    }

    /**
     * When no live fragment exists, a new one is built with the launch extras but not added; the
     * caller must attach it.
     */
    @Override
    public LiveFragment getLiveFragment() {
        LiveFragment liveFragment = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
        if (liveFragment == null) {
            liveFragment = LiveFragment.newInstance();
            liveFragment.setArguments(getIntent().getExtras());
        }
        return liveFragment;
    }

    @Override
    public ProjectManager getSettingsStore() {
        return projectManager;
    }

    /**
     * The buffers are emptied, then a non-null device gets one 512-slot buffer per universe, the
     * size of a DMX512 universe. A device without a DMX interface, or null, leaves none.
     */
    @Override
    public void setDevice(XHL_Device dev) {
        device = dev;
        liveController.setDevice(dev);
        synchronized (dmxBuffers) {
            dmxBuffers.clear();
            if (dev != null) {
                if (dev.getInterface_DmxIo() != null) {
                    int universesCount = dev.getInterface_DmxIo().getUniversesCount();
                    for (int i = 0; i < universesCount; ++i) {
                        // A device reporting 2 universes gets buffers 0 and 1, which are the
                        // indexes that onValueWritten and onFrame use.
                        dmxBuffers.add(new XHL_DmxSecurisedBuffer(512));
                    }
                }
            } else {
                dmxBuffers.clear();
            }
        }
    }

    /**
     * Builds the fragment for the tag or reuses it, and replaces the container with it using the
     * same animations each time. The menu tag and unknown tags change no fragment and return null.
     */
    @Override
    public Fragment getFragmentByTag(String fragmentTag) {

        switch (fragmentTag) {
            case "DISPLAY_LIVE_FRAGMENT": {
                LiveFragment live = (LiveFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
                // Coming back from fixtures or settings, one back-stack entry is popped at once,
                // before the live fragment is put back.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0 && !live.isAdded()) {
                    getSupportFragmentManager().popBackStackImmediate();
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (live == null) {
                    live = LiveFragment.newInstance();
                    live.setArguments(getIntent().getExtras());
                }
                fragmentTransaction.setCustomAnimations(R.anim.in_animation, R.anim.out_animation, R.anim.in_animation, R.anim.out_animation);
                fragmentTransaction.replace(R.id.main_container, live, "DISPLAY_LIVE_FRAGMENT").commit();
                return live;
            }
            case "MENU_DIALOG_FRAGMENT": {
                drawer.onUserChanged(userManager.getCurrentUser());
                return null;
            }
            // At most one extra screen stays stacked: when more than one entry exists, the top one
            // is popped first.
            case "DISPLAY_FIXTURES_FRAGMENT": {
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                }
                FixturesFragment fixtures = (FixturesFragment)
                        getSupportFragmentManager().findFragmentByTag("DISPLAY_FIXTURES_FRAGMENT");
                LiveFragment liveFragment = (LiveFragment)
                        getSupportFragmentManager().findFragmentByTag("DISPLAY_LIVE_FRAGMENT");
                if (liveFragment == null) {
                    liveFragment = LiveFragment.newInstance();
                    liveFragment.setArguments(getIntent().getExtras());
                }
                // The fixtures screen is built around the live fragment's child "LEFT_FRAGMENT",
                // or a new one if live has none yet.
                LeftFragment leftFragment = (LeftFragment)
                        liveFragment.getChildFragmentManager().findFragmentByTag("LEFT_FRAGMENT");
                if (leftFragment == null) {
                    leftFragment = LeftFragment.newInstance();
                    leftFragment.setArguments(getIntent().getExtras());
                }
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (fixtures == null) {
                    fixtures = FixturesFragment.newInstance(leftFragment);
                    fixtures.setArguments(getIntent().getExtras());
                }
                // Pushed onto the back stack only when it is not already showing, so selecting it
                // twice doesn't stack duplicates.
                if (!fixtures.isAdded()) {
                    fragmentTransaction.addToBackStack("DISPLAY_FIXTURES_FRAGMENT");
                }
                fragmentTransaction.setCustomAnimations(R.anim.in_animation, R.anim.out_animation, R.anim.in_animation, R.anim.out_animation);
                fragmentTransaction.replace(R.id.main_container, fixtures, "DISPLAY_FIXTURES_FRAGMENT").commit();
                return fixtures;
            }
            case "DISPLAY_SETTINGS_FRAGMENT": {
                SettingsFragment frag = (SettingsFragment) getSupportFragmentManager().findFragmentByTag("DISPLAY_SETTINGS_FRAGMENT");
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                if (frag == null) {
                    frag = new SettingsFragment();
                    frag.setArguments(getIntent().getExtras());
                }
                // Always pushed, so back returns to the previous screen.
                fragmentTransaction.addToBackStack("DISPLAY_SETTINGS_FRAGMENT");
                fragmentTransaction.setCustomAnimations(R.anim.in_animation, R.anim.out_animation, R.anim.in_animation, R.anim.out_animation);
                fragmentTransaction.replace(R.id.main_container, frag, "DISPLAY_SETTINGS_FRAGMENT").commit();
                return frag;
            }
            default:
                return null;
        }
    }

    /**
     * An open drawer closes first; otherwise the default back handling runs. Either way the live
     * item is checked afterwards.
     */
    @Override
    public void onBackPressed() {
        if (drawer != null) {
            if (drawer.getDrawerLayout().isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer();
            } else {
                super.onBackPressed();
            }
        }
        if (drawer != null && drawer.getNavigationView() != null) {
            drawer.getNavigationView().setCheckedItem(R.id.menu_item_live);
        }
    }

    /**
     * Shows the screen of the tag through getFragmentByTag. Switching to settings also flushes
     * dmxSender.
     */
    @Override
    public void selectScreen(String fragmentTag) {

        if (fragmentTag.equals("DISPLAY_SETTINGS_FRAGMENT")) {
            dmxSender.flush();
        }
        getFragmentByTag(fragmentTag);
    }
}
