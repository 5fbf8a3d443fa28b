/*
 * An unchecked exception with only the default constructor, so it carries no message and no cause.
 */
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

public class DataSourceRuntimeException extends RuntimeException {
}
