/*
 * Produces display text for an XHL_Device. displayName picks a readable label from the device's
 * own name or from its dongle interface's product name. uidSuffix cuts the device UID at its first
 * colon. Both methods are static, share no state, and treat a null device as a normal input rather
 * than an error.
 */
package app.device3;

import com.gartaro.xhl.XHL_Device;
import com.gartaro.xhl.XHL_DongleInterface;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class DeviceNames {
    // Prefers the device name unless it is blank or a placeholder ("no name", "default"),
    // then the dongle's product name, then the placeholder device name itself.
    public static final String displayName(XHL_Device device) {
        // A null device yields the literal "(null)" instead of an exception.
        if (device == null) {
            return "(null)";
        }
        String deviceName = device.getDeviceName();
        XHL_DongleInterface interface_Dongle = device.getInterface_Dongle();
        // Without a dongle interface there is no product name, and the method then behaves as if
        // the product name were blank.
        String productName = interface_Dongle != null ? interface_Dongle.getProductName() : null;
        boolean deviceNameBlank = false;
        boolean nameMissing;
        if (deviceName == null || StringsKt.isBlank(deviceName)) {
            nameMissing = true;
        } else {
            nameMissing = false;
        }
        if (!nameMissing) {
            Intrinsics.checkNotNullExpressionValue(deviceName, "deviceName");
            // Lowercasing with Locale.ROOT makes the placeholder check case-insensitive and
            // independent of the user's locale, so "No Name" or "DEFAULT" also fall through to the
            // product name.
            Locale locale = Locale.ROOT;
            String lowerCase = deviceName.toLowerCase(locale);
            Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
            if (!Intrinsics.areEqual(lowerCase, "no name")) {
                String lowerCaseForDefault = deviceName.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCaseForDefault, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                if (!Intrinsics.areEqual(lowerCaseForDefault, "default")) {
                    return deviceName;
                }
            }
        }
        boolean productMissing;
        if (productName == null || StringsKt.isBlank(productName)) {
            productMissing = true;
        } else {
            productMissing = false;
        }
        if (!productMissing) {
            return productName;
        }
        // Reached only when the device name is blank or a placeholder and the product name is
        // blank too: name "Default" with no product gives "Default", while a blank name gives
        // "(Unknown)".
        if (deviceName == null || StringsKt.isBlank(deviceName)) {
            deviceNameBlank = true;
        }
        if (deviceNameBlank) {
            return "(Unknown)";
        }
        Intrinsics.checkNotNullExpressionValue(deviceName, "deviceName");
        return deviceName;
    }

    // Part of the UID after the first ':', or null when the UID has none.
    public static final String uidSuffix(XHL_Device device) {
        if (device == null) {
            return null;
        }
        String uid = device.getUID();
        String suffix = null;
        boolean hasUid;
        if (uid != null) {
            hasUid = true;
        } else {
            hasUid = false;
        }
        // The indexOf guard means substringAfter's fallback argument is never used; "usb:12:3"
        // gives "12:3" because only the first colon splits, and a UID without a colon gives null.
        if (hasUid && StringsKt.indexOf(uid, ":", 0, false) >= 0) {
            suffix = StringsKt.substringAfter(uid, ":", uid);
        }
        return suffix;
    }
}
