/*
 * Starts the app as the launcher does, with local HTTP services for accounts and the fixture
 * library, and follows several first-run paths. These are the microphone permission and its retry
 * dialog, the offer to import an old shared-storage folder, navigation through the drawer, and the
 * settings page with its login button. Before each test, setUp builds a library folder that the
 * local server serves. tearDown drains posted jobs, then closes the services and the hardware
 * library instance. AppLauncher runs the splash-to-main sequence, so each test answers the app's
 * prompts in the order they appear.
 */
package com.gartaro.djapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.gartaro.djapp.core.user.Accounts;
import com.gartaro.djapp.login.LoginWebView;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.channel.SslLibrary;
import app.device.LiveFragment;
import stubs.LibraryServer;
import stubs.ServiceStubs;
import testing.Jobs;
import testutil.AppLauncher;
import testutil.SharedStorage;

/**
 * The start from the launcher, as Android starts the app, with the stand-ins of the outside services (sign-in, account
 * API, fixture-library server) on this machine; saves a picture of each screen it reaches under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A new temporary folder for each test holds the account data and the served library, so runs
     * never share files.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ServiceStubs stubs;

    @Before
    public void setUp() throws Exception {
        stubs = Accounts.start(folder.newFolder("accounts"));
        File library = folder.newFolder("library");
        // One extra fixture file under its own brand folder, so the served catalogue has a brand
        // besides _Generic.
        Jobs.copyAsset("PAR 64.ssl2", new File(library, "Stagecraft/Par 64 RGB.ssl2"));
        for (String asset : DJApplication.instance.getAssets().list("")) {     // the bundled catalogue's _Generic
            // Only .ssl2 assets are copied; other files in the asset root are skipped.
            if (asset.endsWith(".ssl2")) {
                Jobs.copyAsset(asset, new File(library, "_Generic/" + asset));
            }
        }
        // Every request path under / is answered from the library folder.
        stubs.context("/", new LibraryServer(library)::handle);
    }

    @After
    public void tearDown() {
        Jobs.idle();                    // a click's debounce (ButterKnife) ends through a post
        stubs.close();
        // The hardware library instance is destroyed so the next test builds a new one.
        XHL.destroyInstance();
    }

    /**
     * The fragment in the main container is the current screen; tests identify it by its tag or
     * class.
     */
    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Opens the drawer from the screen's menu button and chooses an item. */
    private static void choose(MainActivity main, int item) {
        // settle runs after the click and again after the menu action, so queued UI work is done
        // before the next check.
        main.findViewById(R.id.button_menu).performClick();
        AppLauncher.settle(main);
        // The item is chosen only once the drawer is actually open.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        AppLauncher.settle(main);
    }

    @Test
    public void firstStartAsksForTheMicrophoneCopiesTheLibrariesAndOpensProject1OnTheLiveScreen() throws Exception {
        ActivityController<? extends Activity> splash = AppLauncher.launch();
        AppLauncher.snapshot(splash.get(), "splash");
        // Grants the first request; answerPermission returns the permission that was asked for,
        // here audio recording.
        assertEquals(Manifest.permission.RECORD_AUDIO, AppLauncher.answerPermission(splash.get(), true));
        assertTrue(AppLauncher.answerDialog(DialogInterface.BUTTON_NEGATIVE));      // the import offer
        MainActivity main = AppLauncher.mainFrom(splash.get()).get();

        File generic = new File(DJApplication.instance.getSslLibraryPath(), "_Generic");
        // The first start fills the _Generic folder of the app's library path with 15 entries.
        assertEquals(15, generic.list().length);
        // The brand list combines the served catalogue and the bundled library.
        assertTrue(SslLibrary.getBrandNames().contains("Stagecraft"));                 // the library server's catalogue
        assertTrue(SslLibrary.getBrandNames().contains("_Generic"));
        // The project file is set asynchronously, so it is polled before checking that Project
        // 1.dlm exists in the projects folder.
        assertTrue(AppLauncher.await(() -> main.getProjectFile() != null));
        assertEquals(new File(DJApplication.instance.getProjectsPath(), "Project 1.dlm"), main.getProjectFile());
        assertTrue(main.getProjectFile().isFile());
        LiveFragment live = (LiveFragment) screen(main);
        // Each of the five panels of the live screen must be attached and shown.
        for (String panel : new String[] {"TOP_FRAGMENT", "LEFT_FRAGMENT", "MIDDLE_FRAGMENT", "RIGHT_FRAGMENT", "BOTTOM_FRAGMENT"}) {
            assertTrue(panel, live.getChildFragmentManager().findFragmentByTag(panel).getView().isShown());
        }
        AppLauncher.snapshot(main, "live");
    }

    @Test
    public void aRefusedPermissionOffersRetryWhichAsksAgainAndGoesOn() throws Exception {
        Activity splash = AppLauncher.launch().get();
        // The first request is kept, so the retry can be shown to have made a new request object.
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        AppLauncher.answerPermission(splash, false);
        // Refusing shows a dialog whose message is the record-audio denial text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(splash.getString(R.string.toast_app_permission_record_audio_denied), message.getText().toString());
        assertTrue(AppLauncher.answerDialog(DialogInterface.BUTTON_POSITIVE));      // Retry
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
        assertEquals(Manifest.permission.RECORD_AUDIO, AppLauncher.answerPermission(splash, true));
        assertTrue(AppLauncher.answerDialog(DialogInterface.BUTTON_NEGATIVE));      // the import offer
        // Granting after the retry still leads on to the main activity.
        AppLauncher.mainFrom(splash);
    }

    @Test
    public void theOldFolderIsImportedIntoTheAppsFoldersOnceAndNotOfferedAgain() throws Exception {
        // Shared storage holds an old folder named after the app's log tag, with a project, a
        // settings file under Settings, and a text file with the same bytes.
        SharedStorage.mount();
        File old = new File(SharedStorage.root(), DJApplication.logTag);
        byte[] show = "<DLMFILE NAME=\"Show\"/>".getBytes(StandardCharsets.UTF_8);
        new File(old, "Settings").mkdirs();
        Files.write(new File(old, "Show.dlm").toPath(), show);
        Files.write(new File(old, "Settings/midi.xml").toPath(), new byte[] {'<', '/', '>'});
        Files.write(new File(old, "notes.txt").toPath(), show);                 // not a file the import takes
        // Permissions are granted ahead, so the first dialog is the import offer.
        AppLauncher.grantPermissions();
        Activity splash = AppLauncher.launch().get();
        assertTrue(AppLauncher.answerDialog(DialogInterface.BUTTON_POSITIVE));      // import: Yes
        // Two dialogs come in turn: Yes to importing, then OK before the folder picker opens.
        assertTrue(AppLauncher.answerDialog(DialogInterface.BUTTON_POSITIVE));      // the folder to pick: OK
        // OK starts the system tree picker for a result, and the result sent back points at the
        // old folder.
        ShadowActivity.IntentForResult picker = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        shadowOf(splash).receiveResult(picker.intent, Activity.RESULT_OK, SharedStorage.pick(DJApplication.logTag));
        ActivityController<MainActivity> main = AppLauncher.mainFrom(splash);

        // The project arrives byte-for-byte in the projects folder and midi.xml in the settings
        // folder, and both leave the old folder. notes.txt is left with its bytes unchanged.
        assertArrayEquals(show, Files.readAllBytes(new File(DJApplication.instance.getProjectsPath(), "Show.dlm").toPath()));
        assertTrue(new File(DJApplication.instance.getSettingsPath(), "midi.xml").isFile());
        assertFalse(new File(old, "Show.dlm").exists());
        assertArrayEquals(show, Files.readAllBytes(new File(old, "notes.txt").toPath()));
        assertFalse(new File(old, "Settings").exists());                           // emptied by the import

        // The first main activity is torn down so the launch below is a second, separate start.
        main.pause().stop().destroy();
        old.mkdirs();
        // A new project in the recreated folder is still there afterwards, so no import ran.
        // mainFrom is reached without answering any dialog.
        Files.write(new File(old, "Later.dlm").toPath(), show);
        AppLauncher.mainFrom(AppLauncher.launch().get());                      // no offer this time
        assertTrue(new File(old, "Later.dlm").exists());
    }

    @Test
    public void theDrawerShowsTheFixturesSettingsAndLiveScreensAndUpLeavesTheSettings() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        main.findViewById(R.id.button_menu).performClick();
        AppLauncher.settle(main);
        AppLauncher.snapshot(main, "drawer");
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_item_fixture, 0);
        AppLauncher.settle(main);
        assertEquals("DISPLAY_FIXTURES_FRAGMENT", screen(main).getTag());
        AppLauncher.snapshot(main, "fixtures");

        choose(main, R.id.menu_item_settings);
        assertEquals("DISPLAY_SETTINGS_FRAGMENT", screen(main).getTag());
        AppLauncher.snapshot(main, "settings");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's Up arrow is its ImageButton child, and clicking it leaves the settings
        // screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();     // Up
        }
        AppLauncher.settle(main);
        // Up returns to the screen shown before, fixtures, and not to the live screen.
        assertEquals("DISPLAY_FIXTURES_FRAGMENT", screen(main).getTag());

        choose(main, R.id.menu_item_live);
        assertTrue(screen(main) instanceof LiveFragment);
        assertTrue(screen(main).isVisible());
    }

    @Test
    public void settingsShowTheHardwareLibrarysSourceAndTheirLoginButtonOpensTheLoginPage() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        choose(main, R.id.menu_item_settings);
        // The preferences fragment is a child of the settings screen, held in its pref_container.
        PreferenceFragmentCompat preferences = (PreferenceFragmentCompat) screen(main).getChildFragmentManager()
                .findFragmentById(R.id.pref_container);
        CharSequence source = preferences.findPreference(main.getString(R.string.xhl_version_section_set_version_prefs)).getSummary();
        // The hardware library source summary names the native library.
        assertTrue(source.toString().contains("libXHardwareLibrary"));
        assertEquals("1.0.0 - 1", preferences.findPreference(main.getString(R.string.version_section_set_version_prefs))
                .getSummary().toString());

        Button login = main.findViewById(R.id.settings_btn_logout);
        // With no user signed in, the button carries the login text.
        assertEquals(main.getString(R.string.user_section_btn_login), login.getText().toString());
        login.performClick();
        // A one-element array lets the lambda keep the intent it found, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        assertTrue(AppLauncher.await(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null));   // the wait for the interfaces runs off the UI thread
        assertEquals(LoginWebView.class.getName(), next[0].getComponent().getClassName());
    }
}
