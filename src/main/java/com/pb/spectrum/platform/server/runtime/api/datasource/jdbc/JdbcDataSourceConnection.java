/*
 * The options and driver parameters match the argument types of JdbcConverterUtils. buildUrl fills
 * a template's ${name} placeholders from the options, buildConnectionProperties turns the options
 * the template does not use into connection properties, and convertRuntimeOptions keeps only the
 * options named by getProperties.
 */
package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.util.List;
import java.util.Map;

/**
 * A named connection to a JDBC data source through a registered driver, with its options.
 */
public class JdbcDataSourceConnection {

    private final String name;
    private final Map<String, String> options;
    private final List<JdbcDriverParameter> properties;
    /**
     * Names the driver as a string rather than holding a driver object.
     */
    private final String driverName;

    public JdbcDataSourceConnection(String name, Map<String, String> options, List<JdbcDriverParameter> properties, String driverName) {
        this.name = name;
        this.options = options;
        this.properties = properties;
        this.driverName = driverName;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getOptions() {
        return options;
    }

    public List<JdbcDriverParameter> getProperties() {
        return properties;
    }

    public String getDriverName() {
        return driverName;
    }
}
