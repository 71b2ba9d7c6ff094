package com.bratania.android.lockpattern.util;

/**
 * Thrown when the configured encrypter class cannot be made into an
 * {@link IEncrypter}.
 */
public class InvalidEncrypterException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public InvalidEncrypterException() {
        super("The encrypter class must be a public class implementing " + IEncrypter.class.getName()
                + " with a public no-argument constructor");
    }
}
