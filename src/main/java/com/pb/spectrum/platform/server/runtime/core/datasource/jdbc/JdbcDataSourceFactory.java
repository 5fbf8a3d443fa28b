package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc;

import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection;

import javax.sql.DataSource;

/**
 * create instance of {@link javax.sql.DataSource} from {@link com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection}
 *
 */
public interface JdbcDataSourceFactory {

    /**
     * constructs, connects, build {@link javax.sql.DataSource} instance
     * @param dataSourceConnection not null {@link com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection} instance
     * @return instance of {@link javax.sql.DataSource}
     * @throws JdbcDataSourceRuntimeException
     */
    DataSource create(JdbcDataSourceConnection dataSourceConnection) throws JdbcDataSourceRuntimeException;

    /**
     * tests, updates {@link javax.sql.DataSource} instance associated with given {@link com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection} instance
     * @param dataSourceConnection not null {@link com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection} instance
     * @throws JdbcDataSourceRuntimeException
     */
    void refurbish(JdbcDataSourceConnection dataSourceConnection)  throws JdbcDataSourceRuntimeException;

    /**
     * gets workers count, amount of worker for dowloading schema. By default it is 0
     * @return count worker threads
     */
    default int getJdbcSchemaWorkersCount() {
        // Returning 0 means no schema workers unless an implementation overrides both accessors;
        // the default setter ignores its argument.
        return 0;
    }

    /**
     * sets workers count, amount of worker for dowloading schema
     * @param jdbcSchemaWorkersCount
     */
    default void setJdbcSchemaWorkersCount(int jdbcSchemaWorkersCount) {
    }
}
