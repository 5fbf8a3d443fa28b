/*
 * Stores connection factory registrations in a concurrent map keyed by the name of the
 * registration's connection type, so any type object with the same name finds it.
 */
package com.pb.spectrum.platform.server.runtime.core.connection.impl;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.platform.server.runtime.api.resource.ResourceConnectionRegistration;
import com.pb.spectrum.platform.server.runtime.core.connection.ResourceConnectionRuntimeManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the connection factory registrations by connection type name; registering a type again
 * replaces its registration.
 */
public class ResourceConnectionRuntimeManagerImpl implements ResourceConnectionRuntimeManager {

    /**
     * ConcurrentHashMap rejects null keys and values, so a registration whose type has no name
     * cannot be stored.
     */
    private final Map<String, ResourceConnectionRegistration> registrations = new ConcurrentHashMap<>();

    @Override
    public void registerResourceConnection(ResourceConnectionRegistration registration) {
        // The key is taken from the registration's own type, so the last registration for a name
        // wins.
        registrations.put(registration.getType().getName(), registration);
    }

    @Override
    public ResourceConnectionRegistration getResourceConnectionRegistration(ResourceConnectionType type) {
        // Returns null when no registration has this type's name.
        return registrations.get(type.getName());
    }
}
