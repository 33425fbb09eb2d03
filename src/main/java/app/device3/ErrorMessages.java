/*
 * Turns XHL_ErrorCode values into localized, user-facing messages. The constructor reads every
 * message from the Context's string resources once and stores them in a HashMap keyed by error
 * code. messageFor answers lookups from that map and falls back to the text of the code's
 * getValue() for codes with no entry. Instances come from a Context through the factory that the
 * Companion hands to its LazyValue superclass, and that factory reaches the private constructor
 * through a synthetic overload. Several codes share one resource, so distinct failures can show
 * identical text.
 */
package app.device3;

import android.content.Context;

import com.gartaro.mydmxgo.R;
import com.gartaro.xhl.XHL.XHL_ErrorCode;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorMessages {
    /**
     * The single Companion, created when the class loads; it passes the constructor-reference
     * factory to LazyValue, which is parameterised with Context as input and ErrorMessages as
     * output.
     */
    public static final Companion Companion = new Companion(null);
    /**
     * Filled completely in the constructor and only read afterwards by messageFor. Every stored
     * value passed a not-null check, so a null from get can only mean the code has no entry.
     */
    private HashMap<XHL_ErrorCode, String> messages;

    public static final class Companion extends LazyValue<Context, ErrorMessages> {

        /**
         * Kotlin function-reference object standing for the ErrorMessages constructor;
         * implementing Function1 lets it be passed wherever a one-argument function from Context
         * to ErrorMessages is expected.
         */
        static final class ErrorMessagesFactory extends FunctionReferenceImpl implements Function1 {
            /**
             * Stateless, so a single shared instance is enough.
             */
            public static final ErrorMessagesFactory INSTANCE = new ErrorMessagesFactory();

            ErrorMessagesFactory() {
                // The arguments are reflective metadata for the reference: arity 1, the owning
                // class, the name "<init>" and the JVM descriptor of a constructor taking a
                // Context and returning void.
                super(1, ErrorMessages.class, "<init>", "<init>(Landroid/content/Context;)V", 0);
            }

            /**
             * Untyped Function1 entry point: the argument is cast to Context, so a non-Context
             * value throws ClassCastException, while null passes the cast and is rejected in
             * create.
             */
            @Override
            public Object invoke(Object o) {
                return create((Context) o);
            }

            public final ErrorMessages create(Context p0) {
                // Fails fast on a null Context, naming p0 in the error, before any resource lookup
                // is attempted.
                Intrinsics.checkNotNullParameter(p0, "p0");
                // The null marker only selects the synthetic constructor, which delegates to the
                // private one.
                return new ErrorMessages(p0, null);
            }
        }

        /**
         * Private, so the static field above holds the one Companion instance.
         */
        private Companion() {
            super(ErrorMessagesFactory.INSTANCE);
        }

        /**
         * Synthetic overload that lets the enclosing class create the Companion; the marker
         * carries no data and is passed as null.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }

    /**
     * Resolves each string eagerly through context.getString, so all texts follow the resources
     * and configuration in force when the instance is built; a later language change is not
     * reflected by this instance. A missing resource id makes getString throw
     * Resources.NotFoundException, and then no instance is produced.
     */
    private ErrorMessages(Context context) {
        HashMap<XHL_ErrorCode, String> map = new HashMap<>();
        XHL_ErrorCode unknownError = XHL_ErrorCode.XHL_Error_UnknownError;
        String unknownErrorMessage = context.getString(R.string.xhl_error_unknown_error);
        // getString is a platform call, so its result is checked for null; the second argument is
        // only the expression text used in the failure message.
        Intrinsics.checkNotNullExpressionValue(unknownErrorMessage, "context.getString(R.stri\u2026.xhl_error_unknown_error)");
        map.put(unknownError, unknownErrorMessage);
        // The same unable-to-connect text is reused for internal network errors, invalid sockets,
        // refused connections, broken pipes and peer disconnects, so these failures look identical
        // to the user.
        XHL_ErrorCode internalNetworkError = XHL_ErrorCode.XHL_Error_XHL_InternalNetworkError;
        String internalNetworkErrorMessage = context.getString(R.string.xhl_error_unable_connect_device);
        Intrinsics.checkNotNullExpressionValue(internalNetworkErrorMessage, "context.getString(R.stri\u2026or_unable_connect_device)");
        map.put(internalNetworkError, internalNetworkErrorMessage);
        XHL_ErrorCode invalidSocket = XHL_ErrorCode.XHL_Error_XHL_InvalidSocket;
        String invalidSocketMessage = context.getString(R.string.xhl_error_unable_connect_device);
        Intrinsics.checkNotNullExpressionValue(invalidSocketMessage, "context.getString(R.stri\u2026or_unable_connect_device)");
        map.put(invalidSocket, invalidSocketMessage);
        XHL_ErrorCode connectionRefused = XHL_ErrorCode.XHL_Error_System_Network_ConnectionRefused;
        String connectionRefusedMessage = context.getString(R.string.xhl_error_unable_connect_device);
        Intrinsics.checkNotNullExpressionValue(connectionRefusedMessage, "context.getString(R.stri\u2026or_unable_connect_device)");
        map.put(connectionRefused, connectionRefusedMessage);
        // System network timeouts get the connection-time-out text, distinct from
        // XHL_Error_XHL_TimeOut further down, which uses the generic time-out resource.
        XHL_ErrorCode networkTimeOut = XHL_ErrorCode.XHL_Error_System_Network_TimeOut;
        String networkTimeOutMessage = context.getString(R.string.xhl_error_connection_time_out);
        Intrinsics.checkNotNullExpressionValue(networkTimeOutMessage, "context.getString(R.stri\u2026rror_connection_time_out)");
        map.put(networkTimeOut, networkTimeOutMessage);
        XHL_ErrorCode brokenPipe = XHL_ErrorCode.XHL_Error_System_BrokenPipe;
        String brokenPipeMessage = context.getString(R.string.xhl_error_unable_connect_device);
        Intrinsics.checkNotNullExpressionValue(brokenPipeMessage, "context.getString(R.stri\u2026or_unable_connect_device)");
        map.put(brokenPipe, brokenPipeMessage);
        XHL_ErrorCode permissionDenied = XHL_ErrorCode.XHL_Error_Regalade_PermissionDenied;
        String permissionDeniedMessage = context.getString(R.string.xhl_error_unable_connect_device);
        Intrinsics.checkNotNullExpressionValue(permissionDeniedMessage, "context.getString(R.stri\u2026or_unable_connect_device)");
        // This entry is temporary: the last put in the constructor stores the not-authorized text
        // under the same key, and HashMap.put replaces the value, so the unable-to-connect text
        // here is never returned for this code.
        map.put(permissionDenied, permissionDeniedMessage);
        XHL_ErrorCode outOfMemory = XHL_ErrorCode.XHL_Error_System_OutOfMemory;
        String outOfMemoryMessage = context.getString(R.string.xhl_error_out_memory);
        Intrinsics.checkNotNullExpressionValue(outOfMemoryMessage, "context.getString(R.string.xhl_error_out_memory)");
        map.put(outOfMemory, outOfMemoryMessage);
        XHL_ErrorCode disconnectByPeer = XHL_ErrorCode.XHL_Error_System_Network_ConnectionDisconnectByPeer;
        String disconnectByPeerMessage = context.getString(R.string.xhl_error_unable_connect_device);
        Intrinsics.checkNotNullExpressionValue(disconnectByPeerMessage, "context.getString(R.stri\u2026or_unable_connect_device)");
        map.put(disconnectByPeer, disconnectByPeerMessage);
        // Device disconnection and invalid USB transfer each have their own resource rather than
        // sharing the unable-to-connect text used for socket-level failures.
        XHL_ErrorCode deviceDisconnected = XHL_ErrorCode.XHL_Error_XHL_DeviceDisconnected;
        String deviceDisconnectedMessage = context.getString(R.string.xhl_error_disconnection);
        Intrinsics.checkNotNullExpressionValue(deviceDisconnectedMessage, "context.getString(R.stri\u2026.xhl_error_disconnection)");
        map.put(deviceDisconnected, deviceDisconnectedMessage);
        XHL_ErrorCode invalidUsbTransfer = XHL_ErrorCode.XHL_Error_XHL_InvalidUsbTransfer;
        String invalidUsbTransferMessage = context.getString(R.string.xhl_error_connection_error);
        Intrinsics.checkNotNullExpressionValue(invalidUsbTransferMessage, "context.getString(R.stri\u2026l_error_connection_error)");
        map.put(invalidUsbTransfer, invalidUsbTransferMessage);
        // Already-used and, further down, already-open devices share the device-in-use text.
        XHL_ErrorCode deviceAlreadyUsed = XHL_ErrorCode.XHL_Error_XHL_DeviceAlreadyUsed;
        String deviceAlreadyUsedMessage = context.getString(R.string.xhl_error_device_use);
        Intrinsics.checkNotNullExpressionValue(deviceAlreadyUsedMessage, "context.getString(R.string.xhl_error_device_use)");
        map.put(deviceAlreadyUsed, deviceAlreadyUsedMessage);
        XHL_ErrorCode timeOut = XHL_ErrorCode.XHL_Error_XHL_TimeOut;
        String timeOutMessage = context.getString(R.string.xhl_error_time_out);
        Intrinsics.checkNotNullExpressionValue(timeOutMessage, "context.getString(R.string.xhl_error_time_out)");
        map.put(timeOut, timeOutMessage);
        XHL_ErrorCode internalUsbError = XHL_ErrorCode.XHL_Error_XHL_InternalUsbError;
        String internalUsbErrorMessage = context.getString(R.string.xhl_error_usb_problem);
        Intrinsics.checkNotNullExpressionValue(internalUsbErrorMessage, "context.getString(R.string.xhl_error_usb_problem)");
        map.put(internalUsbError, internalUsbErrorMessage);
        // Show capacity limits for size, scenes, time triggers, zones and pages each get an entry
        // in the table.
        XHL_ErrorCode showTooBig = XHL_ErrorCode.XHL_Error_XHL_ShowSizeIsTooBig;
        String showTooBigMessage = context.getString(R.string.xhl_error_show_too_large);
        Intrinsics.checkNotNullExpressionValue(showTooBigMessage, "context.getString(R.stri\u2026xhl_error_show_too_large)");
        map.put(showTooBig, showTooBigMessage);
        XHL_ErrorCode tooManyScenes = XHL_ErrorCode.XHL_Error_XHL_ShowContainsTooMuchScenes;
        String tooManyScenesMessage = context.getString(R.string.xhl_error_too_many_scenes);
        Intrinsics.checkNotNullExpressionValue(tooManyScenesMessage, "context.getString(R.stri\u2026hl_error_too_many_scenes)");
        map.put(tooManyScenes, tooManyScenesMessage);
        XHL_ErrorCode tooManyTimeTriggers = XHL_ErrorCode.XHL_Error_XHL_ShowContainsTooMuchTimeTriggers;
        String tooManyTimeTriggersMessage = context.getString(R.string.xhl_error_show_too_many_triggers);
        Intrinsics.checkNotNullExpressionValue(tooManyTimeTriggersMessage, "context.getString(R.stri\u2026r_show_too_many_triggers)");
        map.put(tooManyTimeTriggers, tooManyTimeTriggersMessage);
        // The dongle limitation shares the device-unregistered text with
        // XHL_Error_InterfaceNotRegistered.
        XHL_ErrorCode dongleLimitation = XHL_ErrorCode.XHL_Error_XHL_DongleLimitation;
        String dongleLimitationMessage = context.getString(R.string.xhl_error_device_unregistered);
        Intrinsics.checkNotNullExpressionValue(dongleLimitationMessage, "context.getString(R.stri\u2026rror_device_unregistered)");
        map.put(dongleLimitation, dongleLimitationMessage);
        XHL_ErrorCode badShowVersion = XHL_ErrorCode.XHL_Error_XHL_BadShowVersion;
        String badShowVersionMessage = context.getString(R.string.xhl_error_show_unsupported);
        Intrinsics.checkNotNullExpressionValue(badShowVersionMessage, "context.getString(R.stri\u2026l_error_show_unsupported)");
        map.put(badShowVersion, badShowVersionMessage);
        XHL_ErrorCode unableToLoadShow = XHL_ErrorCode.XHL_Error_XHL_UnableToLoadShow;
        String unableToLoadShowMessage = context.getString(R.string.xhl_error_load_error);
        Intrinsics.checkNotNullExpressionValue(unableToLoadShowMessage, "context.getString(R.string.xhl_error_load_error)");
        map.put(unableToLoadShow, unableToLoadShowMessage);
        XHL_ErrorCode deviceAlreadyOpen = XHL_ErrorCode.XHL_Error_XHL_DeviceAlreadyOpen;
        String deviceAlreadyOpenMessage = context.getString(R.string.xhl_error_device_use);
        Intrinsics.checkNotNullExpressionValue(deviceAlreadyOpenMessage, "context.getString(R.string.xhl_error_device_use)");
        map.put(deviceAlreadyOpen, deviceAlreadyOpenMessage);
        XHL_ErrorCode firmwareTooOld = XHL_ErrorCode.XHL_Error_XHL_FirmwareTooOld;
        String firmwareTooOldMessage = context.getString(R.string.xhl_error_firmware_too_old);
        Intrinsics.checkNotNullExpressionValue(firmwareTooOldMessage, "context.getString(R.stri\u2026l_error_firmware_too_old)");
        map.put(firmwareTooOld, firmwareTooOldMessage);
        XHL_ErrorCode usbErrorPipe = XHL_ErrorCode.XHL_Error_XHL_InternalUsbErrorPipe;
        String usbErrorPipeMessage = context.getString(R.string.xhl_error_usb_connection_error);
        Intrinsics.checkNotNullExpressionValue(usbErrorPipeMessage, "context.getString(R.stri\u2026ror_usb_connection_error)");
        map.put(usbErrorPipe, usbErrorPipeMessage);
        XHL_ErrorCode wrongThread = XHL_ErrorCode.XHL_Error_XHL_OperationCannotBePerformedFromThisThread;
        String wrongThreadMessage = context.getString(R.string.xhl_error_operation_cannot_be_performed);
        Intrinsics.checkNotNullExpressionValue(wrongThreadMessage, "context.getString(R.stri\u2026tion_cannot_be_performed)");
        map.put(wrongThread, wrongThreadMessage);
        XHL_ErrorCode tooManyZones = XHL_ErrorCode.XHL_Error_XHL_ShowContainsTooMuchZones;
        String tooManyZonesMessage = context.getString(R.string.xhl_error_too_many_zones);
        Intrinsics.checkNotNullExpressionValue(tooManyZonesMessage, "context.getString(R.stri\u2026xhl_error_too_many_zones)");
        map.put(tooManyZones, tooManyZonesMessage);
        // Pages reuse the scenes resource, so a show with too many pages reports too many scenes.
        XHL_ErrorCode tooManyPages = XHL_ErrorCode.XHL_Error_XHL_ShowContainsTooMuchPages;
        String tooManyPagesMessage = context.getString(R.string.xhl_error_too_many_scenes);
        Intrinsics.checkNotNullExpressionValue(tooManyPagesMessage, "context.getString(R.stri\u2026hl_error_too_many_scenes)");
        map.put(tooManyPages, tooManyPagesMessage);
        XHL_ErrorCode missingFont = XHL_ErrorCode.XHL_Error_XHL_MissingFont;
        String missingFontMessage = context.getString(R.string.xhl_error_font);
        Intrinsics.checkNotNullExpressionValue(missingFontMessage, "context.getString(R.string.xhl_error_font)");
        map.put(missingFont, missingFontMessage);
        XHL_ErrorCode invalidClock = XHL_ErrorCode.XHL_Error_InvalidLocalPcClock;
        String invalidClockMessage = context.getString(R.string.xhl_error_clock);
        Intrinsics.checkNotNullExpressionValue(invalidClockMessage, "context.getString(R.string.xhl_error_clock)");
        map.put(invalidClock, invalidClockMessage);
        // Invalid and empty license data share the license-not-valid text; only the out-of-time
        // case gets the license-expired message.
        XHL_ErrorCode invalidGfs = XHL_ErrorCode.XHL_Error_InvalidGFS;
        String invalidGfsMessage = context.getString(R.string.xhl_error_license_not_valid);
        Intrinsics.checkNotNullExpressionValue(invalidGfsMessage, "context.getString(R.stri\u2026_error_license_not_valid)");
        map.put(invalidGfs, invalidGfsMessage);
        XHL_ErrorCode emptyTgfs = XHL_ErrorCode.XHL_Error_EmptyTGFS;
        String emptyTgfsMessage = context.getString(R.string.xhl_error_license_not_valid);
        Intrinsics.checkNotNullExpressionValue(emptyTgfsMessage, "context.getString(R.stri\u2026_error_license_not_valid)");
        map.put(emptyTgfs, emptyTgfsMessage);
        XHL_ErrorCode outOfTimeGfs = XHL_ErrorCode.XHL_Error_OutOfTimeGfs;
        String outOfTimeGfsMessage = context.getString(R.string.xhl_error_license_expired);
        Intrinsics.checkNotNullExpressionValue(outOfTimeGfsMessage, "context.getString(R.stri\u2026hl_error_license_expired)");
        map.put(outOfTimeGfs, outOfTimeGfsMessage);
        XHL_ErrorCode interfaceNotRegistered = XHL_ErrorCode.XHL_Error_InterfaceNotRegistered;
        String interfaceNotRegisteredMessage = context.getString(R.string.xhl_error_device_unregistered);
        Intrinsics.checkNotNullExpressionValue(interfaceNotRegisteredMessage, "context.getString(R.stri\u2026rror_device_unregistered)");
        map.put(interfaceNotRegistered, interfaceNotRegisteredMessage);
        // Registration and login failures for the card, the password, the interface and the serial
        // number each map to their own resource.
        XHL_ErrorCode unregisteredCard = XHL_ErrorCode.XHL_Error_Regalade_UnregisteredCard;
        String unregisteredCardMessage = context.getString(R.string.xhl_error_card_unregistered);
        Intrinsics.checkNotNullExpressionValue(unregisteredCardMessage, "context.getString(R.stri\u2026_error_card_unregistered)");
        map.put(unregisteredCard, unregisteredCardMessage);
        XHL_ErrorCode invalidLoginPassword = XHL_ErrorCode.XHL_Error_InvalidLoginPassword;
        String invalidLoginPasswordMessage = context.getString(R.string.xhl_error_wrong_password);
        Intrinsics.checkNotNullExpressionValue(invalidLoginPasswordMessage, "context.getString(R.stri\u2026xhl_error_wrong_password)");
        map.put(invalidLoginPassword, invalidLoginPasswordMessage);
        XHL_ErrorCode interfaceAlreadyRegistered = XHL_ErrorCode.XHL_Error_Regalade_InterfaceAlreadyRegistered;
        String interfaceAlreadyRegisteredMessage = context.getString(R.string.xhl_error_device_registered);
        Intrinsics.checkNotNullExpressionValue(interfaceAlreadyRegisteredMessage, "context.getString(R.stri\u2026_error_device_registered)");
        map.put(interfaceAlreadyRegistered, interfaceAlreadyRegisteredMessage);
        XHL_ErrorCode invalidSnKey = XHL_ErrorCode.XHL_Error_Regalade_InvalidSnKey;
        String invalidSnKeyMessage = context.getString(R.string.xhl_error_invalid_serial_number);
        Intrinsics.checkNotNullExpressionValue(invalidSnKeyMessage, "context.getString(R.stri\u2026or_invalid_serial_number)");
        map.put(invalidSnKey, invalidSnKeyMessage);
        XHL_ErrorCode snKeyAlreadyRegistered = XHL_ErrorCode.XHL_Error_Regalade_SnKeyAlreadyRegistered;
        String snKeyAlreadyRegisteredMessage = context.getString(R.string.xhl_error_serial_number_registered);
        Intrinsics.checkNotNullExpressionValue(snKeyAlreadyRegisteredMessage, "context.getString(R.stri\u2026serial_number_registered)");
        map.put(snKeyAlreadyRegistered, snKeyAlreadyRegisteredMessage);
        // Replaces the earlier mapping for a denied permission.
        String notAuthorizedMessage = context.getString(R.string.xhl_error_not_authorized);
        Intrinsics.checkNotNullExpressionValue(notAuthorizedMessage, "context.getString(R.stri\u2026xhl_error_not_authorized)");
        // This put must stay after the first put for the same key; if the order were swapped, the
        // unable-to-connect text would win.
        map.put(permissionDenied, notAuthorizedMessage);
        // The field is assigned once, after the whole table is built, so a failure in any lookup
        // above leaves no instance with a partial map.
        this.messages = map;
    }

    /**
     * Looks up the text for a code in the table. Codes with no entry get String.valueOf of the
     * code's getValue() instead, so the method never returns null.
     */
    public final String messageFor(XHL_ErrorCode errorCode) {
        // A null code is rejected before the lookup, so the fallback never calls getValue on null.
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        String message = this.messages.get(errorCode);
        // Null here means the code is absent, since only non-null strings were stored.
        if (message != null) {
            return message;
        }
        return String.valueOf(errorCode.getValue());
    }

    /**
     * Public synthetic overload used by the factory's create; the marker is ignored and
     * construction is delegated to the private constructor.
     */
    public /* synthetic */ ErrorMessages(Context context, DefaultConstructorMarker constructorMarker) {
        this(context);
    }
}
