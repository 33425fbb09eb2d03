/*
 * Integer log codes for the SDK's error families, from 0 for no exception up to 10 for the DMX
 * timer, which exception classes pass as the count of each LabeledCount they define.
 */
package logging;

/**
 * Log codes the SDK exception kinds are paired with (LabeledCount.count).
 */
public final class LogCodes {
    public static final int NO_EXCEPTION = 0;
    public static final int GENERAL = 1;
    public static final int SOCKET = 2;
    public static final int NO_INTERNET = 3;
    public static final int WRONG_SETTINGS = 4;
    public static final int RECONNECTION = 5;
    public static final int XML = 6;
    public static final int FILE = 7;
    public static final int SSL = 8;
    public static final int CRYPTO = 9;
    public static final int DMX_TIMER = 10;

    /**
     * Private, so the class is only a holder for its constants.
     */
    private LogCodes() {
    }
}
