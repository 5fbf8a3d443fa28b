package com.pb.spectrum.platform.server.config.api.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;

import java.util.Collection;
import java.util.List;

/**
 * Stores the named resource connection definitions and the connection types; handed in by the
 * server's configuration store.
 */
public interface ResourceConnectionConfigurationProvider {

    List<ResourceConnectionDefinition> listResourceConnectionDefinitions();

    /**
     * Looks a name up within one type, so the same name may exist under several types.
     */
    ResourceConnectionDefinition getResourceConnectionDefinitionByName(String typeName, String name);

    Collection<ResourceConnectionType> getResourceConnectionTypes();
}
