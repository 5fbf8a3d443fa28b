/*
 * An unchecked exception that carries only a message; the driver factory throws it when a driver
 * cannot be created.
 */
package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver;

public class JdbcDriverRuntimeException extends RuntimeException {

    public JdbcDriverRuntimeException(String message) {
        super(message);
    }
}
