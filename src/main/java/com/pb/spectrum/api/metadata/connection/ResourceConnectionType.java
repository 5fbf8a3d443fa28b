/*
 * Names a connection type; it defines no equals, so two instances with the same name are still
 * different objects.
 */
package com.pb.spectrum.api.metadata.connection;

public class ResourceConnectionType {

    private final String name;

    public ResourceConnectionType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
