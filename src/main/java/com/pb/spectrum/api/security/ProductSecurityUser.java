/*
 * A user to add through ProductSecurityManager.addUser, with name, password, description, email
 * address and role names all fixed in the constructor.
 */
package com.pb.spectrum.api.security;

import java.util.Set;

public class ProductSecurityUser {

    private final String name;
    private final String password;
    private final String description;
    private final String emailAddress;
    /**
     * The set is kept as passed, without a copy, so later changes made through the caller's set
     * show through getRoles.
     */
    private final Set<String> roles;

    public ProductSecurityUser(String name, String password, String description, String emailAddress, Set<String> roles) {
        this.name = name;
        this.password = password;
        this.description = description;
        this.emailAddress = emailAddress;
        this.roles = roles;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public String getDescription() {
        return description;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public Set<String> getRoles() {
        return roles;
    }
}
