package app.logging;

/**
 * Shared SDK string constants.
 */
public abstract class SdkConstants {

    /**
     * Tag for the Log calls in the calibration code; not final, so it can be reassigned.
     */
    public static String LOG_TAG = "SDK_LOG_TAG";
    public static String VERSION = "4";

}
