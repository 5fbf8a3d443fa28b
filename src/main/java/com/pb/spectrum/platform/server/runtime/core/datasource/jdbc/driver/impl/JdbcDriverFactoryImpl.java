/*
 * Creates a JDBC driver by loading the registration's class name and calling its no-argument
 * constructor. Reflection failures, and classes that are not a Driver, become a
 * JdbcDriverRuntimeException.
 */
package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.impl;

import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverRegistration;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.JdbcDriverFactory;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.JdbcDriverRuntimeException;

import java.sql.Driver;

/**
 * Loads and instantiates the driver class of a registration.
 */
public class JdbcDriverFactoryImpl implements JdbcDriverFactory {

    @Override
    public Driver create(JdbcDriverRegistration registration) throws JdbcDriverRuntimeException {
        try {
            // Class.forName with one argument uses this class's own loader, so the driver class
            // must be visible to it. The cast fails when the class does not implement Driver.
            return (Driver) Class.forName(registration.getDriverClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            // The message holds the registration name and the underlying exception's text; that
            // exception is not attached as the cause.
            throw new JdbcDriverRuntimeException("Unable to create driver " + registration.getName() + ": " + e);
        }
    }
}
