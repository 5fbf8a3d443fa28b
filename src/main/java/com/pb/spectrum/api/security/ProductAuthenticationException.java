/*
 * A product security exception with only a message; ProductSecurityManager.login declares it.
 */
package com.pb.spectrum.api.security;

public class ProductAuthenticationException extends ProductSecurityException {

    public ProductAuthenticationException(String message) {
        super(message);
    }
}
