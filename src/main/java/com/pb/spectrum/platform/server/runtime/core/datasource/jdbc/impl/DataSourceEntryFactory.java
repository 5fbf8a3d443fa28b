/*
 * Builds pooled JDBC data sources on demand as an Ehcache CacheEntryFactory: createEntry receives
 * a DataSourceCacheEntryKey and turns its connection into a PoolingCloseableDataSource. The driver
 * registration named by the connection supplies the connection string template and parameter list.
 * The URL and connection properties are built from these, and the Driver itself comes from
 * JdbcDriverRuntimeManager. The nested key class reduces a connection to one string of its name,
 * driver and sorted option values. Equality and hashing use only that string, so connections that
 * produce the same string share one cached data source.
 */
package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.impl;

import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.DataSourceRuntimeException;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcConverterUtils;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverParameter;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverRegistration;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.JdbcDataSourceRuntimeException;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.JdbcDriverRuntimeException;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.JdbcDriverRuntimeManager;

import java.net.MalformedURLException;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

import org.apache.commons.dbcp.DriverConnectionFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSourceEntryFactory implements CacheEntryFactory {

    private static final Logger logger = LoggerFactory.getLogger(DataSourceEntryFactory.class);

    //
    // Internal Dependencies
    //
    private JdbcDriverRuntimeManager jdbcDriverRuntimeManager;

    public void setJdbcDriverRuntimeManager(JdbcDriverRuntimeManager jdbcDriverRuntimeManager) {
        this.jdbcDriverRuntimeManager = jdbcDriverRuntimeManager;
    }


    @Override
    public Object createEntry(Object entryKey) throws Exception {

        // Any other key type fails here with ClassCastException.
        DataSourceCacheEntryKey key = (DataSourceCacheEntryKey) entryKey;
        return createDataSource(key.getDsConnection());
    }

    private Object createDataSource(JdbcDataSourceConnection dataSourceConnection) throws MalformedURLException, SQLException, DataSourceRuntimeException, JdbcDriverRuntimeException, JdbcDataSourceRuntimeException {

        if (dataSourceConnection == null) {
            throw new IllegalArgumentException("dataSourceConnection cannot be null");
        }

        Map<String, String> options = dataSourceConnection.getOptions();
        // Only the registration is fetched here; the Driver is created or fetched after the URL
        // has been built and checked.
        JdbcDriverRegistration driverRegistration = jdbcDriverRuntimeManager.getDriverRegistration(dataSourceConnection.getDriverName());

        if (driverRegistration == null) {
            throw new JdbcDataSourceRuntimeException("Unable to find jdbc driver: " + dataSourceConnection.getDriverName());
        }

        String connectionStringTemplate = driverRegistration.getConnectionStringTemplate();
        String url = JdbcConverterUtils.buildUrl(connectionStringTemplate, options);

        logger.trace("url={}", url);

        List<JdbcDriverParameter> parameters = driverRegistration.getParameters();

        Properties connectionProperties = JdbcConverterUtils.buildConnectionProperties(connectionStringTemplate, JdbcConverterUtils.convertRuntimeOptions(parameters, options));

        // only property names are logged, values may hold credentials
        logger.trace("connectionProperties={}", connectionProperties != null ? connectionProperties.stringPropertyNames() : null);

        // This check comes after the properties are built, so an exception while building them is
        // raised before a null URL is reported.
        if (url == null) {
            throw new IllegalArgumentException("Cannot load driver with null connection URL");
        }

        // getDriver creates the Driver on first use and reuses it afterwards, while each new cache
        // entry gets its own pool over a DBCP DriverConnectionFactory for that driver, URL and
        // properties.
        Driver driver = jdbcDriverRuntimeManager.getDriver(driverRegistration.getName());
        return new PoolingCloseableDataSource(new DriverConnectionFactory(driver, url, connectionProperties));
    }

    public static class DataSourceCacheEntryKey {

        /**
         * String identity of the connection; equals and hashCode compare only this field, not the
         * driver name or connection object.
         */
        private String key;
        private String driverName;
        private JdbcDataSourceConnection dataSourceConnection;

        DataSourceCacheEntryKey(JdbcDataSourceConnection connect) {
            this.key = createKey(connect);
            this.dataSourceConnection = connect;
            this.driverName = extractDriver(connect);
        }

        public String getId() {
            return key;
        }

        public String getDriverName() {
            return driverName;
        }

        JdbcDataSourceConnection getDsConnection() {
            return dataSourceConnection;
        }

        private String extractDriver(JdbcDataSourceConnection connect) {
            return connect.getDriverName();
        }

        /**
         * Sorting the combined option and property names makes the key independent of map and list
         * order. Example: name sales, driver pg, options host=h and port=5432, no properties gives
         * sales|pg|options=host=h|port=5432|. Values always come from the options map, so a
         * property name missing there adds name=null, and a name present in both appears twice.
         */
        private String createKey(JdbcDataSourceConnection connection) {

            String key = connection.getName() + "|" + connection.getDriverName() + "|options=";

            List<String> parameterNames = new ArrayList<>(connection.getOptions().keySet());

            for (JdbcDriverParameter parameter : connection.getProperties()) {
                parameterNames.add(parameter.getName());
            }

            Collections.sort(parameterNames);

            for (String parameterName : parameterNames) {
                key += (parameterName + "=" + connection.getOptions().get(parameterName) + "|");
            }
            return key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DataSourceCacheEntryKey that = (DataSourceCacheEntryKey) o;

            return key != null ? key.equals(that.key) : that.key == null;

        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }
    }
}
