/*
 * Defines a DMX timer exception whose error kind is a static LabeledCount, built once in the
 * static block and handed to SdkException with or without a detail message.
 */
package project.gartaro.dassdk.core;

import app.model.LabeledCount;

import project.gartaro.dassdk.resources.exceptions.SdkException;

import logging.LogCodes;

/**
 * Error kinds of the DMX timer, all logged under LogCodes.DMX_TIMER.
 */
public class DMXTimerException extends SdkException {

    public static LabeledCount NOT_RUNNING;

    static {
        // The kind exists once the class is initialized, before any constructor can receive it.
        NOT_RUNNING = new LabeledCount("The DMX timer is not running.", LogCodes.DMX_TIMER);
    }

    public DMXTimerException() {
    }

    public DMXTimerException(LabeledCount error, String message) {
        super(error, message);
    }

    public DMXTimerException(LabeledCount error) {
        super(error);
    }
}
