/*
 * Defines the XML-handling error kinds as LabeledCount constants, all filed under LogCodes.XML,
 * plus an exception that wraps one of them with an optional message. Construction and formatting
 * are inherited from SdkException.
 */
package project.gartaro.dassdk.xml;

import app.model.LabeledCount;

import project.gartaro.dassdk.resources.exceptions.SdkException;

import logging.LogCodes;

public class XMLManagerException extends SdkException {

    /**
     * Assigned by the static block below; null and empty input strings get separate kinds.
     */
    public static LabeledCount xmlStringNull;
    public static LabeledCount xmlStringEmpty;
    public static LabeledCount taskInterrupted;
    public static LabeledCount parsingFailed;
    public static LabeledCount ioException;

    static {
        xmlStringNull = new LabeledCount("The XML string is null.", LogCodes.XML);
        xmlStringEmpty = new LabeledCount("The XML string is empty.", LogCodes.XML);
        taskInterrupted = new LabeledCount("Task has been interrupted.", LogCodes.XML);
        parsingFailed = new LabeledCount("Parsing failed.", LogCodes.XML);
        ioException = new LabeledCount("IO exception.", LogCodes.XML);
    }

    public XMLManagerException() {
    }

    /**
     * The message also reaches Throwable, so getMessage returns it; a null message becomes empty
     * only in the stored field.
     */
    public XMLManagerException(LabeledCount error, String message) {
        super(error, message);
    }

    public XMLManagerException(LabeledCount error) {
        super(error);
    }


}
