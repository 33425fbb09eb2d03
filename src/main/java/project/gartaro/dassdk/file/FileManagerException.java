/*
 * Defines the file-layer error kinds as static LabeledCount values, each pairing a message with
 * LogCodes.FILE, plus an SdkException subclass whose constructors hand one of those kinds, with or
 * without an extra message, to the base class.
 */
package project.gartaro.dassdk.file;

import app.model.LabeledCount;

import project.gartaro.dassdk.resources.exceptions.SdkException;

import logging.LogCodes;

/**
 * Error kinds for file handling (storage folders, project and library files, downloads), all
 * logged under LogCodes.FILE.
 */
public class FileManagerException extends SdkException {

    /**
     * These fields are not final; the static block below assigns each one once, when the class is
     * initialized.
     */
    public static LabeledCount FILE_ERROR;
    public static LabeledCount FILE_NOT_FOUND;
    public static LabeledCount FILE_NOT_DELETED;
    public static LabeledCount FILE_NOT_CREATED;
    public static LabeledCount FILE_CREATION_FAILED;
    public static LabeledCount CREATE_DIRECTORY_ERROR;
    public static LabeledCount IO_ERROR;
    public static LabeledCount wrongFileCount;
    public static LabeledCount nullFile;
    public static LabeledCount readError;
    /**
     * Same message as FILE_NOT_FOUND but a separate instance, so an identity check with == tells
     * the two apart.
     */
    public static LabeledCount fileNotFound;
    public static LabeledCount invalidUrl;
    public static LabeledCount nullListener;

    static {
        // Every kind here shares LogCodes.FILE, so the log code alone does not distinguish them;
        // the message text or the instance does.
        FILE_ERROR = new LabeledCount("File error.", LogCodes.FILE);
        FILE_NOT_FOUND = new LabeledCount("File not found.", LogCodes.FILE);
        FILE_NOT_DELETED = new LabeledCount("File could not be deleted.", LogCodes.FILE);
        FILE_NOT_CREATED = new LabeledCount("File could not be created.", LogCodes.FILE);
        FILE_CREATION_FAILED = new LabeledCount("File creation failed.", LogCodes.FILE);
        CREATE_DIRECTORY_ERROR = new LabeledCount("Directory could not be created.", LogCodes.FILE);
        IO_ERROR = new LabeledCount("IO error.", LogCodes.FILE);
        wrongFileCount = new LabeledCount("Wrong number of files.", LogCodes.FILE);
        nullFile = new LabeledCount("The file is null.", LogCodes.FILE);
        readError = new LabeledCount("Read error.", LogCodes.FILE);
        fileNotFound = new LabeledCount("File not found.", LogCodes.FILE);
        invalidUrl = new LabeledCount("Invalid URL.", LogCodes.FILE);
        nullListener = new LabeledCount("The listener is null.", LogCodes.FILE);
    }

    /**
     * Keeps the base defaults: noException with an empty message.
     */
    public FileManagerException() {
    }

    /**
     * Passes the kind together with a caller-supplied message to SdkException.
     */
    public FileManagerException(LabeledCount error, String message) {
        super(error, message);
    }

    /**
     * Passes only the kind and leaves the message to SdkException.
     */
    public FileManagerException(LabeledCount error) {
        super(error);
    }
}
