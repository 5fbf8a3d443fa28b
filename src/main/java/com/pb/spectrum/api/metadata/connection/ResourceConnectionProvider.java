/*
 * Every operation names a connection type and a stored connection definition and passes an options
 * map of Serializable values. createConnection opens a connection, and its typed form returns it
 * as the requested ResourceConnection subtype. resetConnection resets that connection.
 * getSchemaEntity lists the connection's entities, and getSchemaEntityMetadata maps an EntityInfo
 * to its EntityItem. Plug-ins register factory extensions by name so that connection factories can
 * use them.
 */
package com.pb.spectrum.api.metadata.connection;

import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Creates resource connections by connection type and definition name, and browses their schema.
 */
public interface ResourceConnectionProvider {

    /**
     * Stores the extension under the given name;
     * RuntimeExtensionFactoryProvider.getFactoryExtension looks up an extension by that name.
     */
    void registerFactoryExtension(String name, ResourceConnectionFactoryExtension factoryExtension);

    Collection<String> listConnectionNames(String resourceConnectionTypeName);

    Collection<ResourceConnectionType> getConnectionTypes(String connectionName);

    ResourceConnectionType getConnectionType(String resourceConnectionTypeName);

    ResourceConnection createConnection(String resourceConnectionTypeName, String connectionDefName, Map<String, Serializable> options) throws ResourceConnectionException;

    <T extends ResourceConnection> T createConnection(String resourceConnectionTypeName, String connectionDefName, Map<String, Serializable> options, Class<T> type) throws ResourceConnectionException;

    void resetConnection(String resourceConnectionTypeName, String connectionName, Map<String, Serializable> options) throws ResourceConnectionException;

    /**
     * Each EntityInfo has the entity's name and properties such as its schema and type.
     */
    List<EntityInfo> getSchemaEntity(String resourceConnectionTypeName, String connectionDefName, Map<String, Serializable> options) throws ResourceConnectionException;

    /**
     * Takes an EntityInfo as returned by getSchemaEntity and returns a map from EntityInfo to an
     * EntityItem that holds its columns in order, each with its SQL type name.
     */
    Map<EntityInfo, EntityItem> getSchemaEntityMetadata(String resourceConnectionTypeName, String connectionDefName, Map<String, Serializable> options, EntityInfo entityInfo) throws ResourceConnectionException;
}
