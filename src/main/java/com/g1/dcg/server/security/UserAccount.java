/*
 * An account's name, password, description, email address, enabled flag and role names, all set
 * once in the constructor.
 */
package com.g1.dcg.server.security;

import java.util.Set;

/**
 * An account as the account store keeps it; the password is the stored (encrypted) form.
 */
public class UserAccount {

    private final String name;
    private final String password;
    private final String description;
    private final String emailAddress;
    private final boolean enabled;
    /**
     * The set is kept as passed, without a copy, so later changes made through the caller's
     * reference are seen here.
     */
    private final Set<String> roles;

    public UserAccount(String name, String password, String description, String emailAddress, boolean enabled, Set<String> roles) {
        this.name = name;
        this.password = password;
        this.description = description;
        this.emailAddress = emailAddress;
        this.enabled = enabled;
        this.roles = roles;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored form; SecurityHelper.login compares it with the encryption of the entered
     * password, so a plain-text value here never matches.
     */
    public String getPassword() {
        return password;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
