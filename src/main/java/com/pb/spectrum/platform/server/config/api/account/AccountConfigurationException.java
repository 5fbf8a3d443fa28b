/*
 * A checked exception from the account store; SecurityHelper rethrows it as an
 * AuthenticationException with the same message.
 */
package com.pb.spectrum.platform.server.config.api.account;

public class AccountConfigurationException extends Exception {

    public AccountConfigurationException(String message) {
        super(message);
    }
}
