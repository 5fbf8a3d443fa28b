/*
 * Combines ResourceConnection's test with the Java EE Connector CCI Connection interface and adds
 * schema browsing.
 */
package com.pb.spectrum.api.metadata.connection.metadataconnection;

import com.pb.spectrum.api.metadata.connection.ResourceConnection;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;

import java.util.List;
import java.util.Map;

import javax.resource.cci.Connection;

/**
 * A connection whose entities and their metadata can be browsed.
 */
public interface MetaDataConnection extends ResourceConnection, Connection {

    List<EntityInfo> getEntitySchema() throws ResourceConnectionException;

    /**
     * Takes a list of EntityInfo such as getEntitySchema returns and maps each entry to an
     * EntityItem that holds its ordered columns and SQL type names.
     */
    Map<EntityInfo, EntityItem> getEntityMetadata(List<EntityInfo> entitySchemaList) throws ResourceConnectionException;
}
