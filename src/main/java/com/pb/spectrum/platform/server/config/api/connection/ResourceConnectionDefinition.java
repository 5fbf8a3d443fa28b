/*
 * A stored connection of one type, with its options as an ordered list of name and Serializable
 * value pairs. ResourceConnectionConfigurationProvider lists these definitions and finds one by
 * type name and name.
 */
package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.io.Serializable;
import java.util.List;

/**
 * A named connection of one type with its stored options.
 */
public class ResourceConnectionDefinition {

    private final String id;
    private final String name;
    private final ResourceConnectionType resourceConnectionType;
    /**
     * Because the options are a list rather than a map, their order is kept and duplicate names
     * are not prevented; a caller that builds a map from them decides which value wins.
     */
    private final List<OptionValue> options;

    public ResourceConnectionDefinition(String id, String name, ResourceConnectionType resourceConnectionType, List<OptionValue> options) {
        this.id = id;
        this.name = name;
        this.resourceConnectionType = resourceConnectionType;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ResourceConnectionType getResourceConnectionType() {
        return resourceConnectionType;
    }

    public List<OptionValue> getOptions() {
        return options;
    }

    /**
     * One option's name and value, both set in the constructor; a mutable Serializable value can
     * still change through other references.
     */
    public static class OptionValue {

        private final String name;
        private final Serializable value;

        public OptionValue(String name, Serializable value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public Serializable getValue() {
            return value;
        }
    }
}
