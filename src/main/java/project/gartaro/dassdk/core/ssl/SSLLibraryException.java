/*
 * Defines an SSL library exception with two static error kinds, built together in the static
 * block; the constructors pass the chosen kind, with or without a detail message, on to
 * SdkException.
 */
package project.gartaro.dassdk.core.ssl;

import app.model.LabeledCount;

import project.gartaro.dassdk.resources.exceptions.SdkException;

import logging.LogCodes;

/**
 * Error kinds for SSL fixture libraries, all logged under LogCodes.SSL.
 */
public class SSLLibraryException extends SdkException {

    public static LabeledCount modeTooHigh;
    public static LabeledCount modeNegative;

    static {
        // The two kinds split a bad mode number by side: above the allowed highest mode, or below
        // zero.
        modeTooHigh = new LabeledCount("The mode number is too high.", LogCodes.SSL);
        modeNegative = new LabeledCount("The mode number is negative.", LogCodes.SSL);
    }

    public SSLLibraryException() {
    }

    public SSLLibraryException(LabeledCount error, String message) {
        super(error, message);
    }

    public SSLLibraryException(LabeledCount error) {
        super(error);
    }
}
