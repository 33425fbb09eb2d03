/*
 * Covers the fixture screen's switch between local and cloud SSL sources. Signed in, the cloud
 * source lists the profiles found under the user's folder in the stubs' accounts directory.
 * Picking brand, device and mode downloads the file byte-for-byte into the user SSL library, and
 * the add button patches a fixture from it. Signed out, the same switch offers a login dialog
 * whose positive button starts LoginWebView. The helpers cover the steps between: tap sends raw
 * DOWN and UP events at an item's centre, pick waits for a list dialog by tag and clicks the row
 * it wants, and fixturesScreen opens the fixture page from the drawer.
 */
package com.gartaro.djapp.core.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.gartaro.djapp.DJApplication;
import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.core.user.Accounts;
import com.gartaro.djapp.design.components.dasButtonGroup.DASButtonGroup;
import com.gartaro.djapp.login.LoginWebView;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.calibration.Fixture;
import app.channel.SslLibrary;
import stubs.ServiceStubs;
import testing.Jobs;
import testutil.AppLauncher;

@RunWith(RobolectricTestRunner.class)
public class SslManagerImplTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ServiceStubs stubs;

    @Before
    public void setUp() throws Exception {
        stubs = Accounts.start(folder.newFolder("accounts"));
    }

    @After
    public void tearDown() {
        Jobs.idle();                    // a click's debounce (ButterKnife) ends through a post
        stubs.close();
        // getAllFixtures is read statically, so fixtures patched here would remain for the next
        // test without this removal.
        Fixture.removeAll();
        // Resets XHL's singleton, so the next test builds a new instance.
        XHL.destroyInstance();
    }

    /** Taps an item of a button group, where it is drawn. */
    private static void tap(DASButtonGroup group, int item) {
        RectF bounds = group.getItems().get(item).bounds;
        long now = SystemClock.uptimeMillis();
        // The DOWN and UP share one down time; the UP's event time is 50 ms later, which makes a
        // short press at the item's centre.
        group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        group.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
        // Runs the main looper's posted work, so the tap's effects are in place before the caller
        // goes on.
        Jobs.idle();
    }

    /** Chooses the row of the list dialog that starts with the text. */
    private static void pick(MainActivity main, String dialog, String text) {
        // The dialog fragment is added asynchronously, so the helper waits for its tag before
        // reading its view.
        Jobs.until(() -> main.getSupportFragmentManager().findFragmentByTag(dialog) != null);
        // Settling lays out the dialog, so the RecyclerView has bound rows to search.
        AppLauncher.settle(main);
        RecyclerView list = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(dialog)).requireView()
                .findViewById(R.id.dialog_list_rv);
        // Only rows the RecyclerView currently holds as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.name);
            // A prefix match: the first row whose name starts with the text wins.
            if (name.getText().toString().startsWith(text)) {
                list.getChildAt(i).performClick();
                Jobs.idle();
                return;
            }
        }
        // Fails the test when no visible row matches.
        throw new AssertionError(text + " is not listed");
    }

    private static MainActivity fixturesScreen() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        // Opens the drawer, where the fixture menu item below is triggered.
        Accounts.drawerHeader(main);
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_item_fixture, 0);
        AppLauncher.settle(main);
        return main;
    }

    @Test
    public void signedInTheCloudSourceListsTheUsersProfilesAndOneDownloadedPatchesLikeALibraryFixture() throws Exception {
        // The profile goes in the signed-in user's folder under the stubs' accounts directory, as
        // brand folder then file name; the brand and device picked below match this path.
        File profile = Jobs.copyAsset("MOVING HEAD.ssl2", new File(folder.getRoot(), "accounts/" + Accounts.UID + "/Acme/Spot 250.ssl2"));
        Jobs.copyAsset("RGB.ssl2", new File(folder.getRoot(), "accounts/" + Accounts.UID + "/Beam Co/Par.ssl2"));
        // Signing in after both files exist, so the cloud listing can include them.
        Accounts.signIn();
        MainActivity main = fixturesScreen();
        DASButtonGroup source = main.findViewById(R.id.button_switch_ssl_type);
        // Item 1 of the source switch is the cloud source; the wait after it holds until that item
        // is checked.
        tap(source, 1);
        Jobs.until(() -> source.getItems().get(1).isChecked());                // blinks until the list came
        main.findViewById(R.id.layout_brand).performClick();
        pick(main, "dialog_brand_fragment", "Acme");
        pick(main, "dialog_device_fragment", "Spot 250");
        // The trailing space in "Mode 2 " stops a row such as "Mode 21" from matching the prefix.
        pick(main, "dialog_mode_number", "Mode 2 ");
        // The download is expected at the same brand/file path inside the user SSL library.
        File local = new File(DJApplication.instance.getUserSslLibraryPath(), "Acme/Spot 250.ssl2");
        assertArrayEquals(Files.readAllBytes(profile.toPath()), Files.readAllBytes(local.toPath()));

        main.findViewById(R.id.button_add_fixture).performClick();
        // Index 0 is the fixture just added, since tearDown removes all fixtures after each test.
        Fixture patched = (Fixture) Fixture.getAllFixtures().get(0);
        SslLibrary library = (SslLibrary) Jobs.load(local);
        assertEquals(library.getFixtureName(), patched.getName());
        // The channel count equals the library's mode size at index 1, the mode matched by "Mode 2
        // ".
        assertEquals(library.getModeSize(1), patched.getChannels().size());
    }

    @Test
    public void signedOutTheCloudSourceOffersSignIn() throws Exception {
        MainActivity main = fixturesScreen();
        tap(main.findViewById(R.id.button_switch_ssl_type), 1);
        assertTrue(AppLauncher.answerDialog(DialogInterface.BUTTON_POSITIVE));          // Log in
        // The dialog's positive answer starts LoginWebView as the next activity.
        assertEquals(LoginWebView.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
