/*
 * Drives the main activity through a signed-in session to check the offer to register an interface
 * with the account. The first interface, S1, is offered, declined, then closed and reopened
 * without a new offer. A second interface, S2, is offered and accepted, and the account stub then
 * records the signed-in UID as its owner. Each test starts the account stubs in its own temporary
 * folder. Teardown drains posted jobs before closing the stubs and destroying the hardware layer
 * singleton.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.TextView;

import com.gartaro.djapp.MainActivity;
import com.gartaro.djapp.core.user.Accounts;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.ServiceStubs;
import testing.Jobs;
import testutil.AppLauncher;
import testutil.Interfaces;

/** A DMX interface opened while signed in is offered once for registration with the user's account. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRegistrationHelperTest {
    private static final String NAME = "DAS USB DMX interface";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private ServiceStubs stubs;

    @Before
    public void setUp() throws Exception {
        // The folder comes from the TemporaryFolder rule and is fresh for each test, so no account
        // state carries from one test to the next.
        stubs = Accounts.start(folder.newFolder("accounts"));
    }

    @After
    public void tearDown() {
        Jobs.idle();                    // a click's debounce (ButterKnife) ends through a post
        stubs.close();
        // XHL is held as a singleton; destroying it stops one test's hardware layer from being
        // reused by the next.
        XHL.destroyInstance();
    }

    /** The dialog the app shows next; its message. */
    private static String nextDialog(Dialog before) {
        // Waits until the latest dialog differs from before and is showing. Comparing against
        // before keeps an older dialog that is still showing from satisfying the wait.
        Jobs.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        // Reads the standard android.R.id.message view, where an alert dialog places its message
        // text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void toggle(MainActivity main, boolean open) {
        // Tapping the interface's item toggles it, opening it when closed and closing it when
        // open.
        Interfaces.tap(main, Interfaces.item(main, NAME).getItemId());
        // A non-null getDevice() counts as open, so the helper returns only once the device state
        // matches the requested one.
        Jobs.until(() -> (main.getDevice() != null) == open);
    }

    @Test
    public void anInterfaceIsOfferedOnceAndYesRegistersItWithTheAccount() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        Accounts.signInFromDrawer(main);
        // Kept so that nextDialog waits for a dialog shown after sign-in, not one left over from
        // signing in.
        Dialog none = ShadowDialog.getLatestDialog();
        Interfaces.plug("S1", "2.0");
        Interfaces.tap(main, R.id.menu_item_refresh);
        // The expected message is formatted with the interface name, serial S1 and the signed-in
        // email.
        assertEquals(main.getString(R.string.device_registration_message, NAME, "S1", Accounts.EMAIL), nextDialog(none));
        Dialog offer = ShadowDialog.getLatestDialog();
        // Declining leaves S1 without an owner, as checked after the reopen.
        AppLauncher.answerDialog(DialogInterface.BUTTON_NEGATIVE);
        toggle(main, false);
        toggle(main, true);                                      // reopened: not offered again
        Jobs.idle();
        // No dialog newer than the declined offer has appeared, so the decline still holds for S1
        // after a close and reopen.
        assertSame(offer, ShadowDialog.getLatestDialog());
        assertNull(stubs.account.ownerOf("S1"));

        Interfaces.plug("S2", "2.0");                           // another interface
        Interfaces.tap(main, R.id.menu_item_refresh);
        // The refresh has enumerated S2 once the list reaches four items.
        Jobs.until(() -> Interfaces.list(main).size() == 4);
        // Taps each unchecked item in the interfaces group, which opens S2. Checked items are
        // skipped so that the open interface is not toggled closed.
        for (int i = 0; i < Interfaces.list(main).size(); i++) {
            MenuItem item = Interfaces.list(main).getItem(i);
            if (item.getGroupId() == R.id.menu_group_interfaces && !item.isChecked()) Interfaces.tap(main, item.getItemId());
        }
        // Waiting for a dialog newer than the S1 offer picks up the offer for S2.
        assertEquals(main.getString(R.string.device_registration_message, NAME, "S2", Accounts.EMAIL), nextDialog(offer));
        offer = ShadowDialog.getLatestDialog();
        AppLauncher.answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting leads to a success dialog whose message takes no arguments.
        assertEquals(main.getString(R.string.device_registration_successful_message), nextDialog(offer));
        // Registration stored the signed-in UID as the owner of S2 in the account stub.
        assertEquals(Accounts.UID, stubs.account.ownerOf("S2"));
    }
}
