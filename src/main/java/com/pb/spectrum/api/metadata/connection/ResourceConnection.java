/*
 * A connection that can check itself and reports the outcome as a boolean.
 */
package com.pb.spectrum.api.metadata.connection;

public interface ResourceConnection {

    boolean test() throws ResourceConnectionException;
}
