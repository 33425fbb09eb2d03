package project.gartaro.dassdk.crypto;

import app.model.LabeledCount;

import project.gartaro.dassdk.resources.exceptions.SdkException;

import logging.LogCodes;

/**
 * Error kinds of the file layer that reads and writes project and library files, all logged
 * under LogCodes.CRYPTO.
 */
public class CryptographerException extends SdkException {

    public static LabeledCount nullStream;
    public static LabeledCount readFailed;
    public static LabeledCount writeFailed;

    static {
        nullStream = new LabeledCount("The stream is null.", LogCodes.CRYPTO);
        readFailed = new LabeledCount("Read failed.", LogCodes.CRYPTO);
        writeFailed = new LabeledCount("Write failed.", LogCodes.CRYPTO);
    }

    /**
     * Keeps the base defaults: noException with an empty message.
     */
    public CryptographerException() {
    }

    public CryptographerException(LabeledCount error, String message) {
        super(error, message);
    }

    public CryptographerException(LabeledCount error) {
        super(error);
    }
}
