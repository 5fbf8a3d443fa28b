/*
 * Presents a JDBC data source through the metadata connection interface. The constructor opens one
 * long-lived connection, which the quoting, schema-listing and entity-metadata calls share; test
 * and getTranslator each open and close their own connection from the same factory.
 * getEntitySchema lists top-level items on the shared connection and queues them. It then fans
 * them out to JDBCSchemaWorker tasks, each with its own connection, and joins their results.
 * getEntityMetadata takes those EntityInfo objects back, rebuilds a path from their SCHEMA and
 * TYPE properties and asks JdbcMetaDataProvider for each entity's details.
 */
package com.pb.spectrum.platform.server.runtime.core.connection.jdbc;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.metadataconnection.JDBCConnection;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataFactoryExtension;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.api.metadata.model.entity.EntityItem;
import com.pb.spectrum.platform.server.common.api.ThrowableUtil;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceItem;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcConverterUtils;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverRegistration;
import com.pb.spectrum.platform.server.runtime.core.connection.jdbc.metadata.JdbcMetaDataProvider;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.JdbcDataSourceFactory;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.JdbcDataSourceRuntimeException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

import javax.resource.ResourceException;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.ResultSetInfo;
import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JDBCConnectionImpl implements JDBCConnection {
    private static final Logger log = LoggerFactory.getLogger(JDBCConnectionImpl.class);
    private static final String DEFAULT_TRANSLATOR = "org.teiid.translator.jdbc.JDBCExecutionFactory";
    private JdbcDataSourceConnection jdbcDataSourceConnection;
    private JdbcDriverRegistration jdbcDriverRegistration;
    private JdbcDataSourceFactory jdbcDataSourceFactory;
    /**
     * Caller options kept as given; only the "url" entry is read, and only by test to build an
     * error message.
     */
    private Map<String, Serializable> options;
    /**
     * May be null, in which case getTranslator returns DEFAULT_TRANSLATOR without touching the
     * database.
     */
    private MetaDataFactoryExtension extension;
    private JdbcMetaDataProvider metaDataProvider = new JdbcMetaDataProvider();
    /**
     * Opened by the constructor and held until close; the methods that read it check for null
     * first and return empty or null results when it is absent.
     */
    private Connection connection;

    public static final int defaultJdbcSchemaWorkers = 5;   // Default number of JDBC schema browser workers
    /**
     * Caps only a managed worker count; the default path is capped at defaultJdbcSchemaWorkers
     * instead.
     */
    public static final int maxJdbcSchemaWorkersAllowed = 50;   // Maximum Number of JDBC schema browser workers allowed
    public static final int schemaBatchSize = 20;   // Number of schemas that will be handled by one JDBC schema browser worker

    public JDBCConnectionImpl(JdbcDataSourceConnection jdbcDataSourceConnection,
                              JdbcDriverRegistration jdbcDriverRegistration,
                              JdbcDataSourceFactory jdbcDataSourceFactory,
                              Map<String, Serializable> options,
                              MetaDataFactoryExtension extension) throws ResourceConnectionException {
        this.jdbcDataSourceConnection = jdbcDataSourceConnection;
        this.jdbcDriverRegistration = jdbcDriverRegistration;
        this.jdbcDataSourceFactory = jdbcDataSourceFactory;
        this.options = options;
        this.extension = extension;
        try {
            // Opened eagerly, so construction fails with ResourceConnectionException when the
            // database cannot be reached.
            this.connection = getDataSource().getConnection();
        } catch (SQLException e) {
            throw new ResourceConnectionException(e);
        }
    }

    /**
     * Opens its own connection and closes it in every case. A null connection is reported with the
     * "url" option, or, if that is absent, a URL built from the driver's template and the
     * connection options. That exception is caught by the catch below like any other, so every
     * failure leaves as a ResourceConnectionException around what ThrowableUtil.getRootCause
     * returns. Returns true only when a non-null connection was obtained.
     */
    public boolean test() throws ResourceConnectionException {
        Connection connection = null;
        try {
            DataSource dataSource = jdbcDataSourceFactory.create(jdbcDataSourceConnection);
            connection = dataSource.getConnection();
            if (connection == null) {
                String connectionStringTemplate = jdbcDriverRegistration.getConnectionStringTemplate();
                String jdbcUrl = (String) options.get("url");
                if (connectionStringTemplate == null && jdbcUrl == null) {
                    throw new ResourceConnectionException("Connection string is null");
                }
                if (jdbcUrl == null) {
                    jdbcUrl = JdbcConverterUtils.buildUrl(connectionStringTemplate, jdbcDataSourceConnection.getOptions());
                }
                throw new ResourceConnectionException("Could not get connection for connection string: " + jdbcUrl);
            }
        } catch (Exception e) {
            Throwable t = ThrowableUtil.getRootCause(e);
            log.debug("Exception while trying to connect to DataSource: " + t);
            throw new ResourceConnectionException(t);
        } finally {
            DbUtils.closeQuietly(connection);
        }
        return true;
    }

    /**
     * Goes to the factory on every call, including once per schema worker, and converts factory
     * runtime errors into ResourceConnectionException.
     */
    public DataSource getDataSource() throws ResourceConnectionException {
        try {
            return jdbcDataSourceFactory.create(jdbcDataSourceConnection);
        } catch (JdbcDataSourceRuntimeException e) {
            throw new ResourceConnectionException(e);
        }
    }

    /**
     * Reads the quote string from the shared connection's metadata; returns null when there is no
     * connection.
     */
    public String getQuoteIdentifier() throws ResourceConnectionException {
        try {
            return connection != null ? connection.getMetaData().getIdentifierQuoteString() : null;
        } catch (SQLException e) {
            throw new ResourceConnectionException(e);
        }
    }

    /**
     * Never throws. It returns the default translator when there is no extension, connection or
     * metadata, when the extension maps the product name to null, or on an exception, which is
     * logged. Otherwise it returns the extension's translator for the driver's database product
     * name.
     */
    public String getTranslator() {
        String result = DEFAULT_TRANSLATOR;
        if (extension == null) return result;

        Connection connection = null;
        try {
            DataSource dataSource = getDataSource();
            connection = dataSource.getConnection();
            if (connection == null)
                return result;

            DatabaseMetaData databaseMetaData = connection.getMetaData();
            if (databaseMetaData == null)
                return result;


            String productName = databaseMetaData.getDatabaseProductName();
            log.debug("JDBC product name = " + productName);
            result = extension.getTranslatorName(productName);
            log.debug("Translator name = " + result);
            if (result == null)
                result = DEFAULT_TRANSLATOR;

        } catch (Exception e) {
            Throwable t = ThrowableUtil.getRootCause(e);
            log.error("Exception while trying to get Translator from DataSource: " + t);
        } finally {
            DbUtils.closeQuietly(connection);
        }
        return result;
    }

    /**
     * Returns an empty list when there is no shared connection or no items. A worker's failure
     * surfaces through Future.get, and every failure is rewrapped as ResourceConnectionException;
     * the pool is shut down on every path.
     */
    public List<EntityInfo> getEntitySchema() throws ResourceConnectionException {
        log.debug("START - JDBCConnectionImpl.getEntitySchema()");
        List<EntityInfo> entityInfoList = new ArrayList<>();
        ExecutorService executorService = null;
        List<Future<List<EntityInfo>>> futures = new ArrayList<Future<List<EntityInfo>>>();
        try {
            if (connection != null) {
                // Called with empty name arguments; each returned item is later passed by name to
                // a worker, which lists the folders beneath it.
                Set<DataSourceItem> items = metaDataProvider.getSourceItems(connection.getMetaData(), "", "");
                log.debug("Total number of schemas to be browsed-> " + items.size());
                if (items.isEmpty()) {
                    return entityInfoList;
                }

                // Getting all the schemas and queueing them for browser workers to browse them
                BlockingQueue<DataSourceItem> schemaQueue = new LinkedBlockingQueue<DataSourceItem>(items.size());
                // The queue is sized to the item count, so no put has to wait for a consumer.
                // Waiting on this future ensures the queue is full before any worker starts, which
                // matters because workers stop as soon as they find it empty.
                Future enqueueSchemaFuture = enqueueSchemaItemsForBrowsing(items, schemaQueue);

                // Wait till all the queueing work has been finished
                enqueueSchemaFuture.get();

                // Create the correct number of JDBC schema workers
                int jdbcSchemaWorkersCount = determineJDBCSchemaWorkersCount(items.size());
                log.debug("jdbcSchemaWorkers that will be initiated -> " + jdbcSchemaWorkersCount);

                executorService = Executors.newFixedThreadPool(jdbcSchemaWorkersCount);

                for (int i = 0; i < jdbcSchemaWorkersCount; i++) {
                    // Each worker gets a fresh connection because a JDBC connection is not shared
                    // between threads here; the worker closes it when it finishes.
                    JDBCSchemaWorker schemaWorker = new JDBCSchemaWorker(getDataSource().getConnection(), schemaQueue, i+1);
                    futures.add(executorService.submit(schemaWorker));
                }

                // Results are joined in submission order, so worker 1's entities come first; which
                // schemas each worker handled depends on polling.
                for (Future<List<EntityInfo>> future : futures) {
                    entityInfoList.addAll(future.get());
                }
            }
        } catch (Exception e) {
            throw new ResourceConnectionException(e);
        } finally {
            if (executorService != null) {
                executorService.shutdown();
                log.debug("Executor Service for Schema browsing has been shut down");
            }
        }
        log.debug("Total Number of Entities(Tables) being returned back -> " + entityInfoList.size());
        log.debug("END - JDBCConnectionImpl.getEntitySchema()");
        return entityInfoList;
    }

    /**
     * For each entity, builds its path via getQualifiedName and fetches its details from the
     * shared connection's metadata, keyed by the same EntityInfo instance. Returns an empty map
     * with no connection or metadata. An entity lacking SCHEMA or TYPE aborts the whole call.
     */
    public Map<EntityInfo, EntityItem> getEntityMetadata(List<EntityInfo> entitySchemaList)
            throws ResourceConnectionException {
        Map<EntityInfo, EntityItem> result = new HashMap<EntityInfo, EntityItem>();
        try {
            if (connection == null)
                return result;

            DatabaseMetaData databaseMetaData = connection.getMetaData();
            if (databaseMetaData != null) {

                for (EntityInfo info : entitySchemaList) {
                    String tableName = getQualifiedName(info);
                    EntityItem item = metaDataProvider.getSourceEntityMetaData(databaseMetaData, tableName, extension, false);
                    result.put(info, item);
                }
            }
        } catch (SQLException e) {
            throw new ResourceConnectionException("Unable to retrieve entity metadata from database", e);
        }
        return result;
    }

    // Determines the correct number of workers
    private int determineJDBCSchemaWorkersCount(int numOfSchemas) {
        // A managed count above defaultJdbcSchemaWorkers wins, capped at
        // maxJdbcSchemaWorkersAllowed and then at the schema count: managed 8 with 3 schemas gives
        // 3, and managed 60 gives 50. A managed count of 5 or less is ignored, and the count is
        // one worker per schemaBatchSize schemas, rounded up and capped at 5: 45 schemas give
        // ceil(2.25) = 3, and 150 give 8, capped to 5. The caller passes at least one schema, so
        // the result is at least 1, as newFixedThreadPool requires.
        int jdbcSchemaWorkersCount = 0;
        int managedJdbcSchemaWorkersCount = jdbcDataSourceFactory.getJdbcSchemaWorkersCount();
        if (managedJdbcSchemaWorkersCount > defaultJdbcSchemaWorkers) { // If a managed value is present, then it overrides the defaults schemaBatchSize and defaultJdbcSchemaWorkers
            if (managedJdbcSchemaWorkersCount > maxJdbcSchemaWorkersAllowed) {
                jdbcSchemaWorkersCount = maxJdbcSchemaWorkersAllowed;
            } else if (managedJdbcSchemaWorkersCount > numOfSchemas) {
                jdbcSchemaWorkersCount = numOfSchemas;
            } else {
                jdbcSchemaWorkersCount = managedJdbcSchemaWorkersCount;
            }
        } else {
            int requiredJdbcWorkers = (int) Math.ceil(numOfSchemas / (double)schemaBatchSize);
            jdbcSchemaWorkersCount = (requiredJdbcWorkers > defaultJdbcSchemaWorkers) ? defaultJdbcSchemaWorkers : requiredJdbcWorkers;
        }
        return jdbcSchemaWorkersCount;
    }

    /**
     * This method starts a new thread that basically queues all the schemas in a queue which will be executed by means
     * of a JDBC-schema workers
     */
    private Future enqueueSchemaItemsForBrowsing(Set<DataSourceItem> schemaItems, BlockingQueue<DataSourceItem> schemaQueue) {
        // Runs on its own single-thread executor, shut down once the task is submitted so its
        // thread ends with the task; the caller waits on the returned future before starting
        // workers.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future future = executor.submit(() -> {
            schemaItems.forEach(item -> {
                try {
                    // An interrupt skips only this item, which is logged and not retried; the
                    // remaining items are still queued.
                    schemaQueue.put(item);
                } catch (InterruptedException e) {
                    log.error("Internal Error in queueing schemas to fetch the entities");
                }
            });
            // The value is discarded by the caller; returning one makes the lambda a Callable, so
            // its failures reach the caller's get.
            return 1;
        });
        executor.shutdown();
        return future;
    }

    /**
     * Joins the properties that JDBCSchemaWorker sets into a path: SCHEMA "S1", TYPE "T1" and
     * entity "E1" give "/S1/T1/E1". A missing property throws.
     */
    private String getQualifiedName(EntityInfo info) throws ResourceConnectionException {
        // Load Schema Entity Properties and Append that information to the entity
        String schema = (String) info.getEntityProperties().get("SCHEMA");
        String folderType = (String) info.getEntityProperties().get("TYPE");

        if (schema != null && folderType != null) {
            return '/' + schema + '/' + folderType + '/' + info.getEntityName();
        } else {
            throw new ResourceConnectionException("Missing entity schema information");
        }
    }


    /**
     * Only metadata browsing is offered: the CCI interaction, metadata and result-set calls throw,
     * and getLocalTransaction returns null.
     */
    public Interaction createInteraction() throws ResourceException {
        throw new ResourceException("This operation not supported");
    }

    public LocalTransaction getLocalTransaction() throws ResourceException {
        return null;
    }

    public ConnectionMetaData getMetaData() throws ResourceException {
        throw new ResourceException("This operation not supported");
    }

    public ResultSetInfo getResultSetInfo() throws ResourceException {
        throw new ResourceException("This operation not supported");
    }

    /**
     * Closes only the shared connection; closeQuietly ignores null and swallows close errors.
     * Other connections are closed where they are opened.
     */
    public void close() throws ResourceException {
        DbUtils.closeQuietly(connection);
    }
}
