/*
 * A checked exception for connection operations, built from a message, a cause, or both; the
 * cause-only form takes its message from the cause's toString.
 */
package com.pb.spectrum.api.metadata.connection;

public class ResourceConnectionException extends Exception {

    public ResourceConnectionException(String message) {
        super(message);
    }

    public ResourceConnectionException(Throwable cause) {
        super(cause);
    }

    public ResourceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
