/*
 * The base for connection factories tied to one DataSourceDriver; subclasses supply
 * createConnection and resetConnection.
 */
package com.pb.spectrum.platform.server.runtime.api.connection.jdbc;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionFactory;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;

/**
 * Connection factory for the JDBC data sources of one driver.
 */
public abstract class JdbcDataSourceResourceConnectionFactory implements ResourceConnectionFactory {

    /**
     * Protected and not final, so subclasses can both read it and replace it after construction.
     */
    protected DataSourceDriver driver;

    protected JdbcDataSourceResourceConnectionFactory(DataSourceDriver driver) {
        this.driver = driver;
    }
}
