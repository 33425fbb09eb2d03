/*
 * Asks the signed-in user, once per device, whether an unregistered connected device should be
 * moved to their account, and reports the outcome in dialogs. setDevice or refresh starts
 * promptIfUnregistered. It requires a UID suffix, a supported interface, a known email and a
 * serial not already in the stored asked set before it calls checkDeviceRegistration. That remote
 * check records the serial and, if the device is unregistered, shows a Yes/No prompt held in the
 * dialog field. Yes leads through dismissDialogAndMove to moveUnregisteredDevice, whose result
 * picks a success or failure dialog. No remote call is made when the UserManager is null.
 */
package app.device;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.gartaro.djapp.core.models.User;
import com.gartaro.djapp.core.user.UserManager;
import com.gartaro.djapp.core.user.responses.DeviceRegisteredResponse;
import com.gartaro.djapp.core.user.responses.GenericResponse;
import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL_Device;
import com.gartaro.xhl.XHL_Interface;

import java.util.HashSet;
import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.device3.DeviceNames;
import app.device3.PreferencesHelper;

import rest.RestApiCallback;

public final class DeviceRegistrationHelper {
    public static final Companion companion = new Companion(null);

    /**
     * Holds no members; the marker constructor only delegates to the private one.
     */
    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    private final Context context;
    /**
     * May be null, in which case no registration check or move request is ever sent.
     */
    private final UserManager userManager;

    /**
     * The open registration prompt, or null; checked before a new prompt is built so prompts never
     * stack, and reset when the prompt is dismissed.
     */
    private Dialog dialog;

    /**
     * Last device given to setDevice; its UID decides whether a change triggers a prompt, and it
     * supplies the name shown in the prompt.
     */
    private XHL_Device device;


    public DeviceRegistrationHelper(Context context, UserManager userManager) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.userManager = userManager;
    }


    /**
     * Copies the stored set into a new HashSet before adding, because the set returned by
     * getStringSet must not be changed in place; apply writes asynchronously. Example: stored {A}
     * plus B stores {A, B}, while adding A again leaves {A}.
     */
    private final void storeAskedSerial(String serialNumber, SharedPreferences sharedPreferences) {
        Set<String> stringSet = sharedPreferences.getStringSet("asked_device_serial_numbers", SetsKt.emptySet());
        if (stringSet != null) {
            HashSet hashSet = new HashSet(stringSet);
            hashSet.add(serialNumber);
            sharedPreferences.edit().putStringSet("asked_device_serial_numbers", hashSet).apply();
        }
    }


    /**
     * Errors and failures from the server are ignored, so the serial is not stored and a later
     * refresh asks again.
     */
    private final void checkDeviceRegistration(final String serialNumber, final String email, final SharedPreferences sharedPreferences) {
        UserManager userManager = this.userManager;
        if (userManager != null) {
            userManager.getDeviceIsRegistered(serialNumber, new RestApiCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    Intrinsics.checkNotNullParameter(errorCode, "errorCode");
                    Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                }

                @Override
                public void onFailure(String errorMessage) {
                    Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                }

                @Override
                public void onSuccess(Object data) {
                    onRegistrationChecked((DeviceRegisteredResponse) data);
                }

                public void onRegistrationChecked(DeviceRegisteredResponse deviceRegisteredResponse) {
                    Intrinsics.checkNotNullParameter(deviceRegisteredResponse, "deviceRegisteredResponse");
                    // The serial is marked as asked before the answer is looked at, so a
                    // registered device is also not queried again while it stays in the set.
                    storeAskedSerial(serialNumber, sharedPreferences);
                    if (deviceRegisteredResponse.isRegistered()) {
                        return;
                    }
                    // Skips building a second prompt while one is still showing.
                    if (dialog == null) {
                        final DeviceRegistrationHelper deviceRegistrationHelper = DeviceRegistrationHelper.this;
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(builder.getContext().getString(R.string.device_registration));
                        Context context = builder.getContext();
                        int i = R.string.device_registration_message;
                        String displayName = DeviceNames.displayName(device);

                        // The message is filled with the device name, the serial and the email, in
                        // that order.
                        builder.setMessage(context.getString(i, displayName, serialNumber, email));
                        // Yes passes the serial on so the device is moved after the dialog closes;
                        // No passes null, which only dismisses.
                        builder.setPositiveButton(R.string.Yes, (DialogInterface.OnClickListener) (dialogInterface, which) -> {
                            Intrinsics.checkNotNullParameter(deviceRegistrationHelper, "this$0");
                            Intrinsics.checkNotNullParameter(serialNumber, "$connectedDeviceSerialNumber");
                            deviceRegistrationHelper.dismissDialogAndMove(serialNumber);
                        });
                        builder.setNegativeButton(R.string.No, (DialogInterface.OnClickListener) (dialogInterface, which) -> {
                            Intrinsics.checkNotNullParameter(deviceRegistrationHelper, "this$0");
                            deviceRegistrationHelper.dismissDialogAndMove(null);
                        });
                        // Back press and outside touches cannot close it, so it closes through Yes
                        // or No and dismissDialogAndMove resets the dialog field.
                        builder.setCancelable(false);
                        deviceRegistrationHelper.dialog = builder.show();
                    }
                }
            });
        }
    }

    /**
     * Prompts the user to register the device if it is unregistered.
     * Checks if the device is already registered or was already prompted for registration.
     * If the device is not registered, it shows a dialog to the user with Yes / No options
     * If the user selects Yes, the unregistered device is moved.
     * If the user selects No, the dialog is dismissed.
     */
    private final void promptIfUnregistered() {
        // Without a UID suffix there is nothing to check or store, so the prompt is skipped.
        String uidSuffix = DeviceNames.uidSuffix(device);
        if (uidSuffix == null) {
            return;
        }
        XHL_Device xhlDevice = device;
        boolean isInterfaceSupported = true;
        // A null device counts as unsupported, so no check is made for it.
        if (xhlDevice == null || !xhlDevice.isInterfaceSupported(XHL_Interface.InterfaceType.XHL_IT_Sushi)) {
            isInterfaceSupported = false;
        }
        if (isInterfaceSupported) {
            UserManager userManager = this.userManager;
            User currentUser = userManager != null ? userManager.getCurrentUser() : null;
            String email = currentUser != null ? currentUser.getEmail() : null;
            // The prompt text needs the email, so with no signed-in user or no email nothing
            // happens.
            if (email == null) {
                return;
            }
            SharedPreferences defaultPrefs = PreferencesHelper.instance.getDefaultPrefs(this.context);
            Set<String> stringSet = defaultPrefs.getStringSet("asked_device_serial_numbers", SetsKt.emptySet());
            boolean alreadyAsked = false;
            // The UID suffix is the key in the asked set; a suffix found there is not checked
            // again.
            if (stringSet != null && stringSet.contains(uidSuffix)) {
                alreadyAsked = true;
            }
            if (alreadyAsked) {
                return;
            }
            checkDeviceRegistration(uidSuffix, email, defaultPrefs);
        }
    }

    /**
     * Single-button result dialogs; they are not kept in the dialog field, so they never block a
     * later prompt.
     */
    private final void showRegistrationSuccess() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(builder.getContext().getString(R.string.device_registration));
        builder.setMessage(builder.getContext().getString(R.string.device_registration_successful_message));
        builder.setPositiveButton(R.string.OK, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.show();
    }

    private final void showRegistrationFailure() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(builder.getContext().getString(R.string.device_registration));
        builder.setMessage(builder.getContext().getString(R.string.device_registration_unsuccessful_message));
        builder.setPositiveButton(R.string.Dismiss, (dialogInterface, i) -> {
            dialogInterface.dismiss();
        });
        builder.show();
    }


    /**
     * Clears the field after dismissing so the next unregistered device can show its own prompt.
     */
    private final void dismissDialogAndMove(String serialNumber) {
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
            this.dialog = null;
        }
        if (serialNumber != null) {
            moveUnregisteredDevice(serialNumber);
        }
    }

    /**
     * An error, a failure or a success response carrying errors all show the failure dialog; only
     * an empty error list counts as success.
     */
    private final void moveUnregisteredDevice(String serialNumber) {
        UserManager userManager = this.userManager;
        if (userManager != null) {
            userManager.moveUnregisteredDevice(serialNumber, new RestApiCallback() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    Intrinsics.checkNotNullParameter(errorCode, "errorCode");
                    Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                    showRegistrationFailure();
                }

                @Override
                public void onFailure(String errorMessage) {
                    Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
                    showRegistrationFailure();
                }

                @Override
                public void onSuccess(Object data) {
                    onMoveResponse((GenericResponse) data);
                }

                public void onMoveResponse(GenericResponse genericResponse) {
                    Intrinsics.checkNotNullParameter(genericResponse, "genericResponse");
                    if (genericResponse.getErrors().isEmpty()) {
                        showRegistrationSuccess();
                    } else {
                        showRegistrationFailure();
                    }
                }
            });
        }
    }

    /**
     * Compares UIDs with null-safe equality and prompts only on a change. Example: setting the
     * same device twice prompts once, switching from UID X to Y prompts for Y, and null followed
     * by null does nothing.
     */
    public final void setDevice(XHL_Device xhlDevice) {
        String uid = xhlDevice != null ? xhlDevice.getUID() : null;
        XHL_Device currentDevice = this.device;
        if (!Intrinsics.areEqual(uid, currentDevice != null ? currentDevice.getUID() : null)) {
            this.device = xhlDevice;
            promptIfUnregistered();
        }
    }

    /**
     * Repeats the checks for the current device without needing a UID change, so a device skipped
     * earlier (no email yet, or a failed check) can be tried again.
     */
    public final void refresh() {
        promptIfUnregistered();
    }
}
