/*
 * Creates JDBCConnectionImpl instances for one driver. Option values are copied into a string map
 * and wrapped, with a connection name and the driver name, in a JdbcDataSourceConnection. That is
 * combined with the driver's registration and the metadata extension. resetConnection builds the
 * same kind of JdbcDataSourceConnection but passes it to the data source factory's refurbish
 * instead of opening a connection.
 */
package com.pb.spectrum.platform.server.runtime.core.connection.jdbc;

import com.pb.spectrum.api.metadata.connection.ResourceConnection;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.metadataconnection.MetaDataFactoryExtension;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;
import com.pb.spectrum.platform.server.runtime.api.connection.jdbc.JdbcDataSourceResourceConnectionFactory;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverRegistration;
import com.pb.spectrum.platform.server.runtime.core.connection.RuntimeExtensionFactoryProvider;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.JdbcDataSourceFactory;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.JdbcDataSourceRuntimeException;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.JdbcDriverRuntimeManager;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * JDBC resource connection factory
 */
public class JdbcDataSourceResourceConnectionFactoryImpl extends JdbcDataSourceResourceConnectionFactory {
    private JdbcDataSourceFactory jdbcDataSourceFactory;
    private JdbcDriverRuntimeManager jdbcDriverRuntimeManager;
    private RuntimeExtensionFactoryProvider runtimeExtensionFactoryProvider;

    public JdbcDataSourceResourceConnectionFactoryImpl(DataSourceDriver driver,
                                                JdbcDataSourceFactory jdbcDataSourceFactory,
                                                JdbcDriverRuntimeManager jdbcDriverRuntimeManager,
                                                RuntimeExtensionFactoryProvider runtimeExtensionFactoryProvider) {
        super(driver);
        this.jdbcDataSourceFactory = jdbcDataSourceFactory;
        this.jdbcDriverRuntimeManager = jdbcDriverRuntimeManager;
        this.runtimeExtensionFactoryProvider = runtimeExtensionFactoryProvider;
    }

    public ResourceConnection createConnection(Map<String, Serializable> options) throws ResourceConnectionException {
        // Without a caller-supplied name, a fresh random UUID string names the connection.
        return createConnection(UUID.randomUUID().toString(), options);
    }

    @Override
    public ResourceConnection createConnection(String connectionName, Map<String, Serializable> options) throws ResourceConnectionException {
        // Looked up by a fixed key; if the provider returns null, the connection falls back to the
        // default translator.
        MetaDataFactoryExtension extension = (MetaDataFactoryExtension) runtimeExtensionFactoryProvider.
                getFactoryExtension("Platform.JdbcDataSourceResourceConnectionFactory");
        Map<String, String> connectionOptions = new HashMap<>();
        // Every option value must be a String or null; any other type throws ClassCastException,
        // and a null map throws NullPointerException.
        options.forEach((key, value) -> connectionOptions.put(key, (String) value));
        // A null or blank name becomes "no_name", so all unnamed connections share that name.
        JdbcDataSourceConnection jdbcDataSourceConnection =
                new JdbcDataSourceConnection(
                        connectionName != null && !connectionName.trim().isEmpty() ? connectionName : "no_name",
                        connectionOptions,
                        Collections.emptyList(),
                        driver.getName());

        JdbcDriverRegistration jdbcDriverRegistration = jdbcDriverRuntimeManager.
                getDriverRegistration(driver.getName());
        // The original options map is passed too, for the "url" lookup in test. The constructor
        // opens a connection, so this call fails with ResourceConnectionException when the
        // database is unreachable.
        return new JDBCConnectionImpl(jdbcDataSourceConnection,
                jdbcDriverRegistration,
                jdbcDataSourceFactory,options, extension);
    }

    /**
     * Builds the JdbcDataSourceConnection exactly as createConnection does, including the
     * "no_name" fallback. Only JdbcDataSourceRuntimeException from refurbish is converted; a
     * non-String option value still escapes as ClassCastException.
     */
    @Override
    public void resetConnection(String connectionName, Map<String, Serializable> options) throws ResourceConnectionException {
        try {
            Map<String, String> connectionOptions = new HashMap<>();
            options.forEach((key, value) -> connectionOptions.put(key, (String) value));
            JdbcDataSourceConnection jdbcDataSourceConnection =
                    new JdbcDataSourceConnection(
                            connectionName != null && !connectionName.trim().isEmpty() ? connectionName : "no_name",
                            connectionOptions,
                            Collections.emptyList(),
                            driver.getName());
            jdbcDataSourceFactory.refurbish(jdbcDataSourceConnection);
        } catch (JdbcDataSourceRuntimeException e) {
             throw new ResourceConnectionException(e);
        }
    }
}
