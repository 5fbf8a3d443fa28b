/*
 * Drains a queue of schema items shared with other workers. For each schema it lists the folders,
 * and for each folder the entities, through JdbcMetaDataProvider. It returns one EntityInfo per
 * entity, tagged with SCHEMA and TYPE properties. Several instances run at once on one queue, each
 * with its own connection and result list, and each closes its connection when call ends.
 */
package com.pb.spectrum.platform.server.runtime.core.connection.jdbc;

import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceItem;
import com.pb.spectrum.platform.server.runtime.core.connection.jdbc.metadata.JdbcMetaDataProvider;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.impl.JdbcDataSourceItemUrlParser;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCSchemaWorker implements Callable {

    /**
     * Logs under the JDBCConnectionImpl logger name, so worker messages appear alongside the
     * connection's.
     */
    private static final Logger log = LoggerFactory.getLogger(JDBCConnectionImpl.class);
    private int workerId;
    private JdbcMetaDataProvider metaDataProvider = new JdbcMetaDataProvider();
    private Connection connection;
    private BlockingQueue<DataSourceItem> schemaQueue;
    private List<EntityInfo> sourceSchema = new ArrayList<EntityInfo>();
    /**
     * Per-worker cache from folder label to the type parsed from the folder's name; the first
     * folder seen with a given label decides the type for all later folders with that label.
     */
    private Map<String, String> sourceItemTypes = new HashMap<>();

    public JDBCSchemaWorker(Connection connection, BlockingQueue<DataSourceItem> schemaQueue, int workerId) {
        this.connection = connection;
        this.schemaQueue = schemaQueue;
        this.workerId = workerId;
    }

    @Override
    public List<EntityInfo> call() throws Exception {
        try {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            // Another worker can take the last item between isEmpty and poll, so poll may return
            // null and that round is skipped. Because the queue is filled before workers start,
            // finding it empty means the work is done.
            while (!schemaQueue.isEmpty()) {
                DataSourceItem item = schemaQueue.poll();
                if (item != null) {
                    log.debug("Start: WorkerId-" + workerId + "\tSchema -> " + item.getName());
                    Set<DataSourceItem> folders = metaDataProvider.getSourceItems(databaseMetaData, item.getName(), "");
                    for (DataSourceItem folder : folders) {
                        Set<DataSourceItem> entities = metaDataProvider.getSourceItems(databaseMetaData, folder.getName(), "");
                        if (!sourceItemTypes.containsKey(folder.getLabel())) {
                            JdbcDataSourceItemUrlParser parser = new JdbcDataSourceItemUrlParser(folder.getName(), true, true, null);
                            sourceItemTypes.put(folder.getLabel(), parser.getFolder());
                        }
                        if (entities.size() > 0) {
                            log.debug("WorkerId-" + workerId + "\tSchema -> " + item.getName() + "\tFolder -> " + folder.getName() + "\tTable Count -> " + entities.size());
                        }
                        for (DataSourceItem entity : entities) {
                            EntityInfo newEntity = new EntityInfo(entity.getLabel());
                            // getQualifiedName in JDBCConnectionImpl reads SCHEMA and TYPE back
                            // and throws if either is null.
                            newEntity.addEntityProperty("SCHEMA", item.getLabel());
                            newEntity.addEntityProperty("TYPE", sourceItemTypes.get(folder.getLabel()));
                            sourceSchema.add(newEntity);
                        }
                    }
                    log.debug("End: WorkerId-" + workerId + "\tSchema -> " + item.getName());
                }
            }
            log.debug("Closing: WorkerId-" + workerId + "\tsourceItemTypes Map -> " + sourceItemTypes);
        } finally {
            // Closed however the browse ends, so a failing metadata call does not leave it open.
            connection.close();
        }
        return sourceSchema;
    }
}
