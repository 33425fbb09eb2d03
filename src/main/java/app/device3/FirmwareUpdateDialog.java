/*
 * Shows at most one firmware-update prompt at a time, with the static updateDialogShown flag as
 * the guard. checkFirmwareUpdate asks AppStoreHelper for a launch intent of a fixed package and
 * builds one of two non-cancelable dialogs: with an intent, Launch starts it; without one, Install
 * opens that package's store page. Each of the four prompt button handlers clears the flag so a
 * later check can prompt again. Install uses AppStore.AMAZON_APPSTORE when the installer is that
 * store or Build.MODEL is a KindleModel code, else AppStore.GOOGLE_PLAY; failing to open it shows
 * a one-button error dialog.
 */
package app.device3;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import com.gartaro.mydmxgo.R;

import app.device3.AppStoreHelper.AppStore;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FirmwareUpdateDialog
{
    /**
     * True from the moment a prompt is shown until one of its buttons is pressed; while true,
     * checkFirmwareUpdate returns at once, so repeated checks don't stack prompts.
     */
    private static boolean updateDialogShown;
    /**
     * Created once in the static block; the static click handlers reach setShown and
     * showMessageDialog through it.
     */
    public static final FirmwareUpdateDialog INSTANCE;

    /**
     * Reports a failed store launch with a resource title and button and an already formatted
     * message. The button's handler does nothing, since an AlertDialog closes itself when a button
     * is pressed, and this dialog leaves updateDialogShown untouched.
     */
    private final void showMessageDialog( Context context, int title, String message, int button_title )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( title );
        builder.setMessage( message );
        builder.setPositiveButton( button_title, new DialogInterface.OnClickListener()
        {
            public final void onClick( DialogInterface dialog, int
                    which )
            {

                FirmwareUpdateDialog.ignore( dialog, which );
            }
        } );
        builder.show();
    }

    /**
     * Handler for the error dialog's only button; it has no body because the dialog closes by
     * itself.
     */
    private static final void ignore( DialogInterface dialog, int which )
    {

    }

    /**
     * Runs for the Launch button: starts the launch intent that checkFirmwareUpdate found, then
     * clears the flag so a later check can prompt again.
     */
    private static final void onLaunchClicked( Context $context, Intent $launchIntent, DialogInterface dialog, int which )
    {
        Intrinsics.checkNotNullParameter( $context, "$context" );
        $context.startActivity( $launchIntent );
        INSTANCE.setShown( false );
    }

    /**
     * Cancel on the Launch variant only clears the flag; the dialog closes itself.
     */
    private static final void onCancelClicked( DialogInterface dialog, int which )
    {
        INSTANCE.setShown( false );
    }

    /**
     * Runs for the Install button: dismisses the prompt, picks a store from the installer and the
     * device model, opens the fixed package's page there, and clears the flag whether or not the
     * store opened.
     */
    private static final void onInstallClicked( Context $context, String applicationId, DialogInterface dialog, int which )
    {
        Intrinsics.checkNotNullParameter( $context, "$context" );
        Intrinsics.checkNotNullParameter( applicationId, "$applicationId" );
        dialog.dismiss();
        AppStoreHelper helper = AppStoreHelper.instance;
        // applicationId is the value checkFirmwareUpdate was given, passed through the Install
        // button's listener.
        AppStore installer_Store = helper.getInstallerStore( $context, applicationId );
        String model = Build.MODEL;
        // Google Play only when not installed from Amazon and not running on a Kindle device
        boolean useGooglePlay = false;
        if( installer_Store != AppStore.AMAZON_APPSTORE )
        {
            KindleModel.Companion companion = KindleModel.COMPANION;
            Intrinsics.checkNotNullExpressionValue( model, "model" );
            // findByModel needs an exact, case-sensitive match, so a model string that merely
            // starts with one of the codes still leads to AppStore.GOOGLE_PLAY.
            if( companion.findByModel( model ) == null )
            {
                useGooglePlay = true;
            }
        }

        if( useGooglePlay )
        {
            try
            {
                // Any Throwable from openStorePage is caught, so a failure is shown in a dialog
                // instead of escaping the click handler.
                AppStore.GOOGLE_PLAY.openStorePage( $context, "com.gartaro.hardwaretools" );
            }
            catch( Throwable throwable )
            {
                FirmwareUpdateDialog updateDialog = INSTANCE;
                // The throwable's message is the format argument of the string resource;
                // getMessage can return null.
                String message = $context.getString( R.string.mobileappkit_unable_google_play_message, new Object[] {throwable.getMessage()} );
                Intrinsics.checkNotNullExpressionValue( message, "context.getString( R.str…sage, throwable.message )" );
                updateDialog.showMessageDialog( $context, R.string.mobileappkit_unable_google_play_title, message, R.string.mobileappkit_Cancel );
            }
        }
        else
        {
            try
            {
                AppStore.AMAZON_APPSTORE.openStorePage( $context, "com.gartaro.hardwaretools" );
            }
            catch( Throwable throwable )
            {
                FirmwareUpdateDialog updateDialog = INSTANCE;
                String message = $context.getString( R.string.mobileappkit_unable_amazon_appstore_message, new Object[] {throwable.getMessage()} );
                Intrinsics.checkNotNullExpressionValue( message, "context.getString( R.str…sage, throwable.message )" );
                updateDialog.showMessageDialog( $context, R.string.mobileappkit_unable_amazon_appstore_title, message, R.string.mobileappkit_Cancel );
            }
        }

        // Reached after either branch, error paths included, so the flag is cleared even when no
        // store opened.
        INSTANCE.setShown( false );
    }

    private static final void onDismissClicked( DialogInterface dialog, int which )
    {
        INSTANCE.setShown( false );
    }

    private final void setShown( boolean shown )
    {
        updateDialogShown = shown;
    }

    /**
     * Does nothing while a prompt is open; otherwise shows exactly one prompt and sets the flag.
     * Both variants share the title and a message made of the common text, a blank line, then the
     * variant's text.
     */
    public final void checkFirmwareUpdate( Context context, String applicationId )
    {
        Intrinsics.checkNotNullParameter( context, "context" );
        Intrinsics.checkNotNullParameter( applicationId, "applicationId" );
        if( !updateDialogShown )
        {

            AppStoreHelper helper = AppStoreHelper.instance;
            // A non-null intent selects the Launch variant; null selects the Install variant
            // below.
            Intent launch_intent = helper.getLaunchIntent( context, "com.gartaro.hardwaretools" );
            String message;

            AlertDialog.Builder builder;
            if( launch_intent != null )
            {
                builder = new AlertDialog.Builder( context );
                builder.setTitle( R.string.mobileappkit_firmware_update_title );
                message = context.getString( R.string.mobileappkit_firmware_update_message_common ) + "\n\n" +
                        context.getString( R.string.mobileappkit_firmware_update_message_with_hardware_tools );
                builder.setMessage( message );
                builder.setPositiveButton( R.string.mobileappkit_Launch, new DialogInterface.OnClickListener()
                {
                    public final void onClick( DialogInterface dialog, int
                            which )
                    {

                        FirmwareUpdateDialog.onLaunchClicked( context, launch_intent, dialog, which );
                    }
                } );
                builder.setNegativeButton( R.string.mobileappkit_Cancel, new DialogInterface.OnClickListener()
                {
                    public final void onClick( DialogInterface dialog, int
                            which )
                    {

                        FirmwareUpdateDialog.onCancelClicked( dialog, which );
                    }
                } );
                // Non-cancelable so the prompt can only close through a button, whose handler
                // clears updateDialogShown; a back press or outside touch would otherwise leave
                // the flag set and block every later prompt.
                builder.setCancelable( false );
                builder.show();
                // Set after show(), so if showing throws, the flag stays false and the next call
                // tries again.
                setShown( true );
            }
            else
            {
                builder = new AlertDialog.Builder( context );
                builder.setTitle( R.string.mobileappkit_firmware_update_title );
                message = context.getString( R.string.mobileappkit_firmware_update_message_common ) + "\n\n" +
                        context.getString( R.string.mobileappkit_firmware_update_message_without_hardware_tools );
                builder.setMessage( message );
                builder.setPositiveButton( R.string.mobileappkit_Install, new DialogInterface.OnClickListener()
                {
                    public final void onClick( DialogInterface dialog, int
                            which )
                    {

                        FirmwareUpdateDialog.onInstallClicked( context, applicationId, dialog, which );
                    }
                } );
                builder.setNegativeButton( R.string.mobileappkit_Cancel, new DialogInterface.OnClickListener()
                {
                    public final void onClick( DialogInterface dialog, int
                            which )
                    {

                        FirmwareUpdateDialog.onDismissClicked( dialog, which );
                    }
                } );
                // As in the Launch variant, only the buttons may close it, keeping the flag in
                // step.
                builder.setCancelable( false );
                builder.show();
                setShown( true );
            }
        }
    }

    private FirmwareUpdateDialog()
    {

    }


    static
    {
        FirmwareUpdateDialog dialog = new FirmwareUpdateDialog();
        INSTANCE = dialog;
    }

    /**
     * Table of device model codes; only the code is read, compared with Build.MODEL by findByModel
     * to steer Install toward AppStore.AMAZON_APPSTORE.
     */
    public static enum KindleModel
    {
        KINDLE_FIRE_HDX_8_9_4TH_GEN_WAN( "KFSAWA" ),
        KINDLE_FIRE_HDX_8_9_4TH_GEN_WIFI( "KFSAWI" ),
        KINDLE_FIRE_HDX_8_9_3RD_GEN_WAN( "KFAPWA" ),
        KINDLE_FIRE_HDX_8_9_3RD_GEN_WIFI( "KFAPWI" ),
        KINDLE_FIRE_HDX_7_3RD_GEN_WAN( "KFTHWA" ),
        KINDLE_FIRE_HDX_7_3RD_GEN_WIFI( "KFTHWI" ),
        KINDLE_FIRE_HD_8_10TH_GEN( "KFONWI" ),
        KINDLE_FIRE_HD_10_9TH_GEN( "KFMAWI" ),
        KINDLE_FIRE_HD_8_8TH_GEN( "KFKAWI" ),
        KINDLE_FIRE_HD_10_7TH_GEN( "KFSUWI" ),
        KINDLE_FIRE_HD_8_7TH_GEN( "KFDOWI" ),
        KINDLE_FIRE_HD_8_6TH_GEN( "KFGIWI" ),
        KINDLE_FIRE_HD_10_5TH_GEN( "KFTBWI" ),
        KINDLE_FIRE_HD_8_5TH_GEN( "KFMEWI" ),
        KINDLE_FIRE_HD_7_4TH_GEN( "KFASWI" ),
        KINDLE_FIRE_HD_6_4TH_GEN( "KFARWI" ),
        KINDLE_FIRE_HD_7_3RD_GEN( "KFSOWI" ),
        KINDLE_FIRE_HD_8_9_2ND_GEN_WAN( "KFJWA" ),
        KINDLE_FIRE_HD_8_9_2ND_GEN_WIFI( "KFJWI" ),
        KINDLE_FIRE_HD_7_2ND_GEN( "KFTT" ),
        KINDLE_FIRE_7_9TH_GEN( "KFMUWI" ),
        KINDLE_FIRE_7_7TH_GEN( "KFAUWI" ),
        KINDLE_FIRE_5TH_GEN( "KFFOWI" ),
        KINDLE_FIRE_2ND_GEN( "KFOT" ),
        KINDLE_FIRE_1ST_GEN( "Kindle Fire" );

        /**
         * Holds findByModel; the null argument only selects the public Companion constructor.
         */
        public static final FirmwareUpdateDialog.KindleModel.Companion COMPANION = new FirmwareUpdateDialog.KindleModel.Companion( null );
        private final String model;

        KindleModel( String model )
        {
            this.model = model;
        }

        public final String getCode()
        {
            return this.model;
        }

        public static final class Companion
        {
            /**
             * Scans values() in declaration order and returns the first constant whose code equals
             * soughtModel, or null when none does. The codes are all different, so the order never
             * changes the result.
             */
            public final FirmwareUpdateDialog.KindleModel findByModel( String soughtModel )
            {
                Intrinsics.checkNotNullParameter( soughtModel, "soughtModel" );
                FirmwareUpdateDialog.KindleModel[] models = FirmwareUpdateDialog.KindleModel.values();
                int index = 0;

                for( int length = models.length; index < length; ++index )
                {
                    FirmwareUpdateDialog.KindleModel kindleModel = models[index];
                    if( Intrinsics.areEqual( kindleModel.getCode(), soughtModel ) )
                    {
                        return kindleModel;
                    }
                }

                return null;
            }
            private Companion()
            {

            }

            public Companion( DefaultConstructorMarker marker )
            {
                this();
            }
        }
    }
}
