/*
 * Builds a working setup from JDBC driver registration, data source creation and resource
 * connection lookup, then runs it against an in-memory H2 database. The constructor links the
 * parts. The driver manager and the data source factory share one self-populating data source
 * cache. The cache's entry factory resolves drivers through that same driver manager. The
 * connection provider takes its factories from the runtime manager and its definitions from this
 * object. A driver type must be registered with registerH2 and a definition added with define
 * before the provider is asked for a connection, as main does.
 */
package com.pb.spectrum.platform.server.runtime.example;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.metadata.connection.metadataconnection.JDBCConnection;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition;
import com.pb.spectrum.platform.server.config.api.connection.ResourceConnectionDefinition.OptionValue;
import com.pb.spectrum.platform.server.config.api.datasource.jdbc.DataSourceDriver;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverParameter;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDriverRegistration;
import com.pb.spectrum.platform.server.runtime.api.resource.ResourceConnectionRegistration;
import com.pb.spectrum.platform.server.runtime.core.connection.impl.ResourceConnectionFactoryProviderImpl;
import com.pb.spectrum.platform.server.runtime.core.connection.impl.ResourceConnectionRuntimeManagerImpl;
import com.pb.spectrum.platform.server.runtime.core.connection.jdbc.JdbcDataSourceResourceConnectionFactoryImpl;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.impl.JdbcDriverFactoryImpl;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.impl.JdbcDriverRuntimeManagerImpl;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.impl.DataSourceEntryFactory;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.impl.JdbcDataSourceFactoryImpl;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;

/**
 * Joins the library's JDBC parts as a server does, over an in-memory H2 database, and keeps the
 * connection definitions itself as a small configuration provider.
 */
public class JdbcConnectionExample implements ResourceConnectionConfigurationProvider {

    public final JdbcDriverRuntimeManagerImpl drivers = new JdbcDriverRuntimeManagerImpl();
    public final JdbcDataSourceFactoryImpl dataSources = new JdbcDataSourceFactoryImpl();
    public final ResourceConnectionRuntimeManagerImpl connections = new ResourceConnectionRuntimeManagerImpl();
    public final ResourceConnectionFactoryProviderImpl provider = new ResourceConnectionFactoryProviderImpl();
    /**
     * listResourceConnectionDefinitions returns this list itself, so later define calls show up to
     * the provider without further wiring.
     */
    public final List<ResourceConnectionDefinition> definitions = new ArrayList<>();

    public JdbcConnectionExample() {
        DataSourceEntryFactory entryFactory = new DataSourceEntryFactory();
        entryFactory.setJdbcDriverRuntimeManager(drivers);
        // CacheManager.create returns the process-wide singleton that main later shuts down
        // through getInstance; entries the cache lacks are built on demand by entryFactory.
        SelfPopulatingCache cache = new SelfPopulatingCache(CacheManager.create().getEhcache("dataSourceCache"), entryFactory);
        drivers.setJdbcDriverFactory(new JdbcDriverFactoryImpl());
        drivers.setDataSourceCache(cache);
        dataSources.setDataSourceCache(cache);
        provider.setResourceConnectionRuntimeManager(connections);
        provider.setResourceConnectionConfigurationProvider(this);
    }

    /**
     * Registers the H2 driver under the given name, and a connection type of that name whose
     * factory uses it.
     */
    public void registerH2(String name) {
        // The URL keeps ${database} as a placeholder, matching the database option written by
        // define. DB_CLOSE_DELAY=-1 keeps an H2 in-memory database alive after its last connection
        // closes, so the tables made in main still exist after jdbc.close(). The user and password
        // parameters have the same names as the options in define.
        drivers.registerDriver(new JdbcDriverRegistration(name, "org.h2.Driver", "jdbc:h2:mem:${database};DB_CLOSE_DELAY=-1",
                List.of(new JdbcDriverParameter("user"), new JdbcDriverParameter("password"))));
        connections.registerResourceConnection(new ResourceConnectionRegistration(new ResourceConnectionType(name),
                new JdbcDataSourceResourceConnectionFactoryImpl(new DataSourceDriver(name), dataSources, drivers, provider)));
    }

    public void define(String typeName, String name, String database, String password) {
        // The id is the name plus "-id", the user is always sa, and the password may be empty, as
        // in main.
        definitions.add(new ResourceConnectionDefinition(name + "-id", name, new ResourceConnectionType(typeName),
                List.of(new OptionValue("database", database), new OptionValue("user", "sa"), new OptionValue("password", password))));
    }

    @Override
    public List<ResourceConnectionDefinition> listResourceConnectionDefinitions() {
        return definitions;
    }

    @Override
    public ResourceConnectionDefinition getResourceConnectionDefinitionByName(String typeName, String name) {
        // Both the type name and the connection name must match. With duplicates, the earliest
        // added definition wins; with no match the result is null.
        return definitions.stream()
                .filter(d -> d.getResourceConnectionType().getName().equals(typeName) && d.getName().equals(name))
                .findFirst().orElse(null);
    }

    @Override
    public Collection<ResourceConnectionType> getResourceConnectionTypes() {
        // One type is returned per definition, so a type repeats when several definitions share
        // it, and a type registered without any definition is absent.
        return definitions.stream().map(ResourceConnectionDefinition::getResourceConnectionType).collect(Collectors.toList());
    }

    public static void main(String[] args) throws Exception {
        JdbcConnectionExample example = new JdbcConnectionExample();
        example.registerH2("H2");
        example.define("H2", "sales", "sales", "");

        JDBCConnection jdbc = example.provider.createConnection("H2", "sales", null, JDBCConnection.class);
        // Try-with-resources closes the statement and then the connection; the database itself
        // lives on because of DB_CLOSE_DELAY.
        try (Connection connection = jdbc.getDataSource().getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA SALES");
            statement.execute("CREATE TABLE SALES.CUSTOMERS (ID INT PRIMARY KEY, NAME VARCHAR(100))");
            statement.execute("CREATE TABLE SALES.ORDERS (ID INT PRIMARY KEY, CUSTOMER_ID INT, TOTAL DECIMAL(10, 2))");
        }
        System.out.println("test: " + jdbc.test());
        jdbc.close();

        EntityInfo orders = null;
        // Entities from every schema come back, including H2's own, so only those whose SCHEMA
        // property is SALES are printed, and the ORDERS entity is kept for the metadata query.
        for (EntityInfo entity : example.provider.getSchemaEntity("H2", "sales", null)) {
            if ("SALES".equals(entity.getEntityProperties().get("SCHEMA"))) {
                System.out.println("entity: " + entity.getEntityName() + " " + entity.getEntityProperties());
                orders = "ORDERS".equals(entity.getEntityName()) ? entity : orders;
            }
        }
        System.out.println("ORDERS columns: "
                + example.provider.getSchemaEntityMetadata("H2", "sales", null, orders).get(orders).getColumns());

        example.provider.resetConnection("H2", "sales", null);
        System.out.println("reset: sales");
        // After the driver is unregistered, isExisting reports whether the name is still known to
        // the driver manager.
        example.drivers.unregisterDriver("H2");
        System.out.println("H2 driver registered: " + example.drivers.isExisting("H2"));
        // Shutting down the singleton cache manager releases the data source cache shared by the
        // driver manager and the data source factory.
        CacheManager.getInstance().shutdown();
    }
}
