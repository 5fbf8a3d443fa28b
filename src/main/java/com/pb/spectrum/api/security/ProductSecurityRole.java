/*
 * A role identified only by its name; it defines no equals, so compare roles by getName rather
 * than as objects.
 */
package com.pb.spectrum.api.security;

public class ProductSecurityRole {

    private final String name;

    public ProductSecurityRole(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
