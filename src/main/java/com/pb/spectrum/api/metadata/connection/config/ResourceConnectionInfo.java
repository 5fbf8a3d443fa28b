/*
 * Gives callers a connection definition's id, name, type and options. The fields are final, but
 * the options map is kept as passed, so changes made through the caller's reference show through
 * getOptions.
 */
package com.pb.spectrum.api.metadata.connection.config;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.io.Serializable;
import java.util.Map;

/**
 * A connection definition as handed to callers: id, name, type and options.
 */
public class ResourceConnectionInfo {

    private final String id;
    private final String name;
    private final ResourceConnectionType type;
    /**
     * Option values are Serializable, the same form that the ResourceConnectionProvider methods
     * take.
     */
    private final Map<String, Serializable> options;

    public ResourceConnectionInfo(String id, String name, ResourceConnectionType type, Map<String, Serializable> options) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ResourceConnectionType getType() {
        return type;
    }

    public Map<String, Serializable> getOptions() {
        return options;
    }
}
