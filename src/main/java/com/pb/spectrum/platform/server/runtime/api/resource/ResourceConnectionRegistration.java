/*
 * Pairs a connection type with the factory that serves it; ResourceConnectionRuntimeManager stores
 * these registrations and returns one for a given type.
 */
package com.pb.spectrum.platform.server.runtime.api.resource;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionFactory;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

/**
 * The factory that serves one connection type.
 */
public class ResourceConnectionRegistration {

    /**
     * ResourceConnectionType defines no equals, so comparing registrations by this field compares
     * object identity, not type names.
     */
    private final ResourceConnectionType type;
    private final ResourceConnectionFactory factory;

    public ResourceConnectionRegistration(ResourceConnectionType type, ResourceConnectionFactory factory) {
        this.type = type;
        this.factory = factory;
    }

    public ResourceConnectionType getType() {
        return type;
    }

    public ResourceConnectionFactory getFactory() {
        return factory;
    }
}
