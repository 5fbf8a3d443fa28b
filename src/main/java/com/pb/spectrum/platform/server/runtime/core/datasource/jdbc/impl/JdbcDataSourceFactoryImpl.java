/*
 * Serves each connection's data source from an Ehcache keyed by a DataSourceCacheEntryKey built
 * from the connection, so connections with equal keys share one cached pool. create reads through
 * the cache. refurbish closes and removes the current entry, then fetches it again so it is
 * rebuilt. Both methods turn failures into a JdbcDataSourceRuntimeException that carries the root
 * cause's message. The cache must be set before either method is called, and the schema-worker
 * count is only stored here for callers to read.
 */
package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.impl;

import com.pb.spectrum.platform.server.common.api.ThrowableUtil;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.JdbcDataSourceFactory;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.JdbcDataSourceRuntimeException;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.impl.DataSourceEntryFactory.DataSourceCacheEntryKey;

import javax.sql.DataSource;

import net.sf.ehcache.CacheException;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

/**
 * Hands out the pooled data source of each connection from the data-source cache, a
 * SelfPopulatingCache that builds missing entries with {@link DataSourceEntryFactory}.
 */
public class JdbcDataSourceFactoryImpl implements JdbcDataSourceFactory {

    /**
     * Must be set before create or refurbish, because both methods dereference it.
     */
    private Ehcache dataSourceCache;
    /**
     * Only stored and returned; nothing in this class uses the count.
     */
    private int jdbcSchemaWorkersCount;

    public void setDataSourceCache(Ehcache dataSourceCache) {
        this.dataSourceCache = dataSourceCache;
    }

    @Override
    public DataSource create(JdbcDataSourceConnection dataSourceConnection) throws JdbcDataSourceRuntimeException {
        try {
            // On a self-populating cache, get builds a missing entry instead of returning null. A
            // failure while building it arrives as a CacheException.
            return (DataSource) dataSourceCache.get(new DataSourceCacheEntryKey(dataSourceConnection)).getObjectValue();
        } catch (CacheException e) {
            throw cacheFailure(e);
        }
    }

    /**
     * Drops the cached data source, closing its pool, and builds it again.
     */
    @Override
    public void refurbish(JdbcDataSourceConnection dataSourceConnection) throws JdbcDataSourceRuntimeException {
        DataSourceCacheEntryKey key = new DataSourceCacheEntryKey(dataSourceConnection);
        try {
            // Peeks at the current entry without building one when it is absent.
            Element element = dataSourceCache.getQuiet(key);
            // The pool is closed only when this call did the removal, so if another caller removed
            // the entry first, this call does not close it again. The cast requires every cached
            // value to be a PoolingCloseableDataSource.
            if (element != null && dataSourceCache.remove(key)) {
                ((PoolingCloseableDataSource) element.getObjectValue()).close();
            }
            // Fetching the key again makes the cache build a fresh data source; the returned
            // element is not needed here.
            dataSourceCache.get(key);
        } catch (Exception e) {
            // Catches every exception, including a failing close of the old pool, not only cache
            // errors.
            throw cacheFailure(e);
        }
    }

    private static JdbcDataSourceRuntimeException cacheFailure(Exception e) {
        // Uses the message of the innermost cause, so the wrapper's own text is dropped. A root
        // cause with no message gives a null message.
        return new JdbcDataSourceRuntimeException(ThrowableUtil.getRootCause(e).getMessage());
    }

    @Override
    public int getJdbcSchemaWorkersCount() {
        return jdbcSchemaWorkersCount;
    }

    @Override
    public void setJdbcSchemaWorkersCount(int jdbcSchemaWorkersCount) {
        this.jdbcSchemaWorkersCount = jdbcSchemaWorkersCount;
    }
}
