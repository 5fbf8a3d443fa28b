package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver;

import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverRegistration;

import java.sql.Driver;

/**
 * Keeps the registered JDBC drivers by name and the driver instances made from them.
 */
public interface JdbcDriverRuntimeManager {

    /**
     * Throws for a name with no driver, as the tests expect for "NEVER".
     */
    Driver getDriver(String name) throws JdbcDriverRuntimeException;

    JdbcDriverRegistration getDriverRegistration(String name);

    void registerDriver(JdbcDriverRegistration registration);

    void unregisterDriver(String name);

    boolean isExisting(String driverName);
}
