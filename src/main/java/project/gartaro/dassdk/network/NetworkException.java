/*
 * Defines the SDK's network error kinds as shared LabeledCount constants, each pairing a readable
 * label with a LogCodes category, and an exception that carries one of them. Callers pick a
 * constant and pass it to a constructor, and handlers read it back through the inherited getType.
 * Formatting of the label and message comes unchanged from SdkException.
 */
package project.gartaro.dassdk.network;

import app.model.LabeledCount;

import project.gartaro.dassdk.resources.exceptions.SdkException;

import logging.LogCodes;

public class NetworkException extends SdkException {

    /**
     * Assigned in the static block below when the class is first initialised; the three
     * socket-related kinds share LogCodes.SOCKET, so the category alone does not tell them apart.
     */
    public static LabeledCount serverInitialisationError;
    public static LabeledCount socketError;
    public static LabeledCount ioError;
    public static LabeledCount socketNotInitialized;
    public static LabeledCount invocationTargetError;
    public static LabeledCount illegalAccessError;
    public static LabeledCount noInternetConnection;
    public static LabeledCount malformedUrl;
    public static LabeledCount wrongSettings;
    public static LabeledCount reconnectionFailed;

    static {

        serverInitialisationError = new LabeledCount("Server initialisation with bad arguments.", LogCodes.GENERAL);
        socketError = new LabeledCount("There is a problem with socket.", LogCodes.SOCKET);
        ioError = new LabeledCount("IO error.", LogCodes.SOCKET);
        socketNotInitialized = new LabeledCount("Socket is not initialized.", LogCodes.SOCKET);
        invocationTargetError = new LabeledCount("Invocation target.", LogCodes.GENERAL);
        illegalAccessError = new LabeledCount("Illegal access.", LogCodes.GENERAL);
        noInternetConnection = new LabeledCount("Internet connection is not available.", LogCodes.NO_INTERNET);
        malformedUrl = new LabeledCount("URL malformated.", LogCodes.GENERAL);
        wrongSettings = new LabeledCount("Wrong settings", LogCodes.WRONG_SETTINGS);
        reconnectionFailed = new LabeledCount("Reconnection failed", LogCodes.RECONNECTION);
    }

    /**
     * Leaves the kind as SdkException.noException with an empty message.
     */
    public NetworkException() {
    }

    /**
     * A null message is stored as an empty string, so toString on an IO failure gives "IO error. :
     * ".
     */
    public NetworkException(LabeledCount error, String message) {
        super(error, message);
    }

    /**
     * The message stays empty and is not passed to Throwable, so getMessage returns null.
     */
    public NetworkException(LabeledCount error) {
        super(error);
    }
}
