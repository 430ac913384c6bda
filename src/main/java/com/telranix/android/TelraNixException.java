package com.telranix.android;

/**
 * Raised when the device payload cannot be made: the page reported an error or gave no payload
 * in time.
 */
public class TelraNixException extends Exception {

    private static final long serialVersionUID = -1766931740367785913L;

    public TelraNixException(String message) {
        super(message);
    }
}
