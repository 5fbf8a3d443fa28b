/*
 * A checked exception that carries only a message; SecurityHelper's login throws it when no
 * account matches or when the account store fails.
 */
package com.g1.dcg.server.security;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
