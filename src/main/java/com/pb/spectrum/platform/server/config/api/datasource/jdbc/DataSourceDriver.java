package com.pb.spectrum.platform.server.config.api.datasource.jdbc;

/**
 * A configured JDBC driver, known by its registration name.
 */
public class DataSourceDriver {

    private final String name;

    /**
     * No equals, so compare drivers through getName.
     */
    public DataSourceDriver(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
