/*
 * Checks the navigation drawer's interface list against fake USB devices. A refresh lists and
 * opens a plugged interface, checks its item and stores its UID under PREF_DEVICE_UID. Unplugging
 * removes the device and its item but keeps the stored UID, and a later process start with the
 * same serial reopens it with a single list entry. A second test closes an interface by tapping
 * it, which blanks the stored UID. It then checks the error dialog shown for a revoked USB
 * permission and the firmware update dialog shown for an interface plugged with "0.9". Each test
 * starts as a new process and destroys the hardware layer singleton afterwards.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testutil.AppLauncher.await;

import android.content.DialogInterface;
import android.hardware.usb.UsbDevice;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.gartaro.djapp.MainActivity;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.device3.ErrorMessages;
import testutil.AppLauncher;
import testutil.Interfaces;
import testutil.NewProcess;

/** The drawer's interface list: USB interfaces found, opened, remembered, unplugged; open errors. */
@RunWith(RobolectricTestRunner.class)
public class NavDrawerHandlerTest {
    private static final String NAME = "DAS USB DMX interface";

    @Before
    public void setUp() {
        NewProcess.start();
    }

    @After
    public void tearDown() {
        XHL.destroyInstance();
    }

    private static boolean open(MainActivity main, String uid) {
        // A device counts as open only if it exists, reports isOpen and has the given UID. The
        // UIDs checked here are DASUSB: followed by the serial given to plug.
        return main.getDevice() != null && main.getDevice().isOpen() && uid.equals(main.getDevice().getUID());
    }

    private static String remembered() {
        // Reads the default shared preferences directly, since they persist across the simulated
        // restart; returns null when nothing was stored.
        return PreferenceManager.getDefaultSharedPreferences(AppLauncher.app()).getString("PREF_DEVICE_UID", null);
    }

    private static String text(AlertDialog dialog, int id) {
        // Looks up a view by id inside the dialog; used for the appcompat title view and the
        // standard message view.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshListsOpensAndRemembersAPluggedInterfaceWhichReopensAtTheNextStart() throws Exception {
        ActivityController<MainActivity> controller = AppLauncher.startMain();
        MainActivity main = controller.get();
        // Waits for the first enumeration to finish before asserting that the list holds no
        // interface.
        assertTrue(await(() -> Interfaces.settled(main)));
        assertNull(Interfaces.item(main, NAME));

        UsbDevice usb = Interfaces.plug("A1", "2.1");
        Interfaces.tap(main, R.id.menu_item_refresh);
        // The refresh both lists and opens the new interface, with no tap needed.
        assertTrue(await(() -> open(main, "DASUSB:A1")));
        assertTrue(await(() -> Interfaces.item(main, NAME) != null && Interfaces.item(main, NAME).isChecked()));
        assertEquals("DASUSB:A1", remembered());

        Interfaces.unplug(usb);
        assertTrue(await(() -> main.getDevice() == null && Interfaces.item(main, NAME) == null));
        // The remembered UID survives the unplug, and the next start relies on it.
        assertEquals("DASUSB:A1", remembered());

        // Takes the activity through its lifecycle to destruction before simulating a new process.
        controller.pause().stop().destroy();
        XHL.destroyInstance();                                      // a new process: a fresh hardware layer
        NewProcess.start();
        // Plugged before the activity starts, so the remembered UID must be matched at startup
        // without a refresh.
        Interfaces.plug("A1", "2.1");
        MainActivity next = AppLauncher.startMain().get();
        assertTrue(await(() -> open(next, "DASUSB:A1") && Interfaces.item(next, NAME).isChecked()));
        assertTrue(await(() -> Interfaces.settled(next)));
        int listed = 0;
        for (int i = 0; i < Interfaces.list(next).size(); i++) {
            // contentEquals compares the item's CharSequence title with NAME, whatever its
            // concrete type.
            if (NAME.contentEquals(Interfaces.list(next).getItem(i).getTitle())) listed++;
        }
        assertEquals(1, listed);                                    // one start, one enumeration
    }

    @Test
    public void aFailedOpenShowsItsMessageAndATooOldFirmwareOffersTheUpdate() throws Exception {
        MainActivity main = AppLauncher.startMain().get();
        assertTrue(await(() -> Interfaces.settled(main)));
        UsbDevice usb = Interfaces.plug("B2", "2.0");
        Interfaces.tap(main, R.id.menu_item_refresh);
        assertTrue(await(() -> open(main, "DASUSB:B2")));
        Interfaces.tap(main, Interfaces.item(main, NAME).getItemId());
        // Tapping the open interface closes it, and closing blanks the remembered UID.
        assertTrue(await(() -> main.getDevice() == null));
        assertEquals("", remembered());

        // With the permission revoked, the next open fails with the system permission-denied
        // error.
        shadowOf(Interfaces.usb()).revokePermission(usb, main.getPackageName());
        Interfaces.tap(main, Interfaces.item(main, NAME).getItemId());
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // The error dialog reuses the download-error title, and its message comes from
        // ErrorMessages for the same XHL error code.
        assertEquals(main.getString(R.string.alert_download_error_title), text(error, androidx.appcompat.R.id.alertTitle));
        assertEquals(ErrorMessages.Companion.getOrCreate(main).messageFor(XHL.XHL_ErrorCode.XHL_Error_System_PermissionDenied),
                text(error, android.R.id.message));
        // The failed open leaves no device.
        assertNull(main.getDevice());
        AppLauncher.answerDialog(DialogInterface.BUTTON_NEGATIVE);

        Interfaces.unplug(usb);
        assertTrue(await(() -> Interfaces.item(main, NAME) == null));
        // Serial C3 is plugged with "0.9" rather than the "2.x" used above, so the refresh shows
        // the update dialog instead of opening the interface.
        Interfaces.plug("C3", "0.9");
        Interfaces.tap(main, R.id.menu_item_refresh);
        // Comparing with error keeps the dismissed permission dialog from satisfying the wait.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.mobileappkit_firmware_update_title), text(update, androidx.appcompat.R.id.alertTitle));
        // Only the start of the message is compared, against the common update text.
        assertTrue(text(update, android.R.id.message).startsWith(main.getString(R.string.mobileappkit_firmware_update_message_common)));
        assertNull(main.getDevice());
        AppLauncher.answerDialog(DialogInterface.BUTTON_NEGATIVE);
    }
}
