package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver;

import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverRegistration;

import java.sql.Driver;

/**
 * Creates the {@link Driver} instance of a driver registration.
 */
public interface JdbcDriverFactory {

    /**
     * Fails with JdbcDriverRuntimeException when no instance can be made.
     */
    Driver create(JdbcDriverRegistration registration) throws JdbcDriverRuntimeException;
}
