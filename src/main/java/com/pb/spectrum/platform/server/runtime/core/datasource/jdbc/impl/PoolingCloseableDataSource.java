package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.impl;

import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import org.apache.commons.dbcp.ConnectionFactory;
import org.apache.commons.dbcp.PoolableConnectionFactory;
import org.apache.commons.dbcp.PoolingDataSource;
import org.apache.commons.pool.impl.GenericObjectPool;

/**
 * Pooling data source over its own pool of connections from the given factory; close() closes
 * the pool.
 */
public class PoolingCloseableDataSource extends PoolingDataSource implements AutoCloseable {

    public PoolingCloseableDataSource(ConnectionFactory connectionFactory) {
        // A GenericObjectPool with its default settings; nothing here sets its limits.
        super(new GenericObjectPool());
        // registers itself as the pool's object factory
        new PoolableConnectionFactory(connectionFactory, _pool, null, null, false, true);
    }

    @Override
    public void close() throws Exception {
        // Closes the pool that this data source draws its connections from.
        _pool.close();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        // Tells callers that this source offers no java.util.logging parent logger.
        throw new SQLFeatureNotSupportedException();
    }
}
