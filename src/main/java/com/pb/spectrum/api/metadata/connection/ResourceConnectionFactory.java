package com.pb.spectrum.api.metadata.connection;

import java.io.Serializable;
import java.util.Map;

/**
 * Creates and resets the connections of one connection type.
 */
public interface ResourceConnectionFactory {

    ResourceConnection createConnection(String connectionName, Map<String, Serializable> options) throws ResourceConnectionException;

    /**
     * Takes the same connection name and options as createConnection.
     */
    void resetConnection(String connectionName, Map<String, Serializable> options) throws ResourceConnectionException;
}
