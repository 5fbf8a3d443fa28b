/*
 * An unchecked exception that carries only a message; the data-source factory throws it when its
 * cache fails.
 */
package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc;

public class JdbcDataSourceRuntimeException extends RuntimeException {

    public JdbcDataSourceRuntimeException(String message) {
        super(message);
    }
}
