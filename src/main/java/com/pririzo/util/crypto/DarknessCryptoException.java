package com.pririzo.util.crypto;

/**
 * Checked exception that the Aes, RC4 and Rsa helpers throw when a cipher fails on its key or
 * data, usually wrapping the underlying exception.
 */
public class DarknessCryptoException extends Exception {

    private static final long serialVersionUID = -823584886340669896L;

    public DarknessCryptoException() {
        super();
    }

    public DarknessCryptoException(String detailMessage) {
        super(detailMessage);
    }

    public DarknessCryptoException(Throwable throwable) {
        super(throwable);
    }

    public DarknessCryptoException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

}
