/*
 * An account's name and email address only, as ProductSecurityManager.listUsers returns them; it
 * carries no password.
 */
package com.pb.spectrum.api.security;

public class AccountInfo {

    private final String name;
    private final String emailAddress;

    public AccountInfo(String name, String emailAddress) {
        this.name = name;
        this.emailAddress = emailAddress;
    }

    public String getName() {
        return name;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
