package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.util.List;

/**
 * A JDBC driver known by name: its class, its connection-string template with ${option}
 * placeholders, and the parameters it takes as connection properties.
 */
public class JdbcDriverRegistration {

    private final String name;
    private final String driverClassName;
    /**
     * May be null; JdbcConverterUtils then builds no URL and turns every option into a property.
     */
    private final String connectionStringTemplate;
    /**
     * Options these name pass JdbcConverterUtils.convertRuntimeOptions; the rest are dropped.
     */
    private final List<JdbcDriverParameter> parameters;

    public JdbcDriverRegistration(String name, String driverClassName, String connectionStringTemplate, List<JdbcDriverParameter> parameters) {
        this.name = name;
        this.driverClassName = driverClassName;
        this.connectionStringTemplate = connectionStringTemplate;
        this.parameters = parameters;
    }

    public String getName() {
        return name;
    }

    public String getDriverClassName() {
        return driverClassName;
    }

    public String getConnectionStringTemplate() {
        return connectionStringTemplate;
    }

    public List<JdbcDriverParameter> getParameters() {
        return parameters;
    }
}
