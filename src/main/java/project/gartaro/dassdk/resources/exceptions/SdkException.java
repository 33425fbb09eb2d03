package project.gartaro.dassdk.resources.exceptions;

import app.model.LabeledCount;

import logging.LogCodes;

/**
 * Every constructor leaves message non-null, so the formatted strings never show "null" for it.
 */
public class SdkException extends Exception {

    /**
     * This is initialised inline and declared first, so it is set before the static block runs.
     * The no-arg constructor uses it as the default error.
     */
    public static LabeledCount noException = new LabeledCount("No Exception.", LogCodes.NO_EXCEPTION);
    public static LabeledCount exceptionOccurred;
    public static LabeledCount threadInterrupted;
    public static LabeledCount instantiatedWithoutParameters;
    public static LabeledCount abstractInstantiation;
    public static LabeledCount methodNotFound;
    public static LabeledCount classNotFound;
    public static LabeledCount OPERATION_FAILED;

    // Attributes

    /**
     * Error type
     */
    protected LabeledCount error;

    /**
     * Message associated with error
     */
    protected String message;

    /**
     * Initialises default values
     */
    public SdkException() {
        this.error =  noException;
        this.message = "";
    }



    static {
        exceptionOccurred = new LabeledCount("Exception occured", LogCodes.GENERAL);
        threadInterrupted = new LabeledCount("Thread is interrupted.", LogCodes.GENERAL);
        instantiatedWithoutParameters = new LabeledCount("Sdk exception is instancied without parameters.", LogCodes.GENERAL);
        abstractInstantiation = new LabeledCount("You can't create an instance of sdk exception, create a subclass.", LogCodes.GENERAL);
        methodNotFound = new LabeledCount("Method not found.", LogCodes.GENERAL);
        classNotFound = new LabeledCount("Class not found", LogCodes.GENERAL);
        OPERATION_FAILED = new LabeledCount("Operation failed.", LogCodes.GENERAL);

    }

    public LabeledCount getType() {
        return error;
    }

    /**
     * @see java.lang.Throwable#getLocalizedMessage()
     */
    @Override
    public String getLocalizedMessage() {
        // Only the (error, message) constructor passes its message to Throwable; the others end
        // in " : null", e.g. "project.gartaro.dassdk.network.NetworkException - IO error. -  : null".
        return this.getClass().getName()
                + " - "
                + error.label
                + " - "
                + message
                + " : "
                + super.getLocalizedMessage();
    }

    /**
     * @see java.lang.Throwable#toString()
     */
    @Override
    public String toString() {
        // This omits the class name and Throwable's message. With an empty message it gives "IO
        // error. : ".
        return error.label
                + " : "
                + message;
    }

    /**
     * Instantiates an object
     *
     * @param error LabeledCount of the error
     */
    public SdkException(LabeledCount error) {
        this.error = error;
        message = "";

    }

    /**
     * Instantiates an object
     *
     * @param error LabeledCount of the error
     * @param message    Message associated with error (Exception message, ...)
     */
    public SdkException(LabeledCount error, String message) {
        super(message);
        this.error = error;
        this.message = message;
        // A null message is stored as "".
        if (message == null) {
            this.message = "";
        }
    }
}
