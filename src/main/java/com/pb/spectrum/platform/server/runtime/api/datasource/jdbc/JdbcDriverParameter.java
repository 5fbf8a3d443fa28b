/*
 * A driver parameter known by name; convertRuntimeOptions keeps only the options whose key equals
 * such a name.
 */
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

public class JdbcDriverParameter {

    private final String name;

    public JdbcDriverParameter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
