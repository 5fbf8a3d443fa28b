/*
 * The checked base type of the product security exceptions, built from a message, a cause, or
 * both.
 */
package com.pb.spectrum.api.security;

public class ProductSecurityException extends Exception {

    public ProductSecurityException(String message) {
        super(message);
    }

    public ProductSecurityException(Throwable cause) {
        super(cause);
    }

    public ProductSecurityException(String message, Throwable cause) {
        super(message, cause);
    }
}
