package com.pb.spectrum.platform.server.common.api;

public class ThrowableUtil {

    /**
     * Follows the cause chain to its deepest throwable; a throwable without a cause is its own
     * root.
     */
    public static Throwable getRootCause(Throwable throwable) {
        Throwable root = throwable;
        // Also stops at a throwable whose getCause returns itself, as an override may do. A null
        // argument throws NullPointerException here.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root;
    }
}
