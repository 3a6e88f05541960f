package com.bravalio.platform.android.exception;

/** The login view can't be shown. */
public class XinydLoginException extends Exception {
    public XinydLoginException(String message) {
        super(message);
    }
}
