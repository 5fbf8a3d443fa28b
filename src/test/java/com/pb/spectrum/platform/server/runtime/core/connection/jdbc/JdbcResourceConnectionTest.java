/*
 * Tests JDBC resource connections end to end over in-memory databases set up through
 * JdbcConnectionExample. It covers browsing schema entities and their columns, and failures for an
 * unregistered driver and for a rejected login. It also checks that unregistering a driver evicts
 * only the data sources that use it. The browse test additionally checks that executor threads
 * started while browsing end afterwards.
 */
package com.pb.spectrum.platform.server.runtime.core.connection.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.metadataconnection.JDBCConnection;
import com.pb.spectrum.api.metadata.model.EntityInfo;
import com.pb.spectrum.platform.server.runtime.api.datasource.jdbc.JdbcDataSourceConnection;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.JdbcDataSourceRuntimeException;
import com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.driver.JdbcDriverRuntimeException;
import com.pb.spectrum.platform.server.runtime.example.JdbcConnectionExample;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.Test;

class JdbcResourceConnectionTest {

    /**
     * JUnit makes a new instance for each test, so every test starts with its own example.
     */
    private final JdbcConnectionExample example = new JdbcConnectionExample();

    @Test
    void browsesEntitiesAndTheirColumns() throws Exception {
        example.registerH2("BROWSE");
        example.define("BROWSE", "shop", "shop", "");
        JDBCConnection jdbc = example.provider.createConnection("BROWSE", "shop", null, JDBCConnection.class);
        // Creates a schema holding one table and one view over it, then closes the connection, so
        // the browse must open its own.
        try (Connection connection = jdbc.getDataSource().getConnection(); Statement statement = connection.createStatement()) {
            statement.execute("CREATE SCHEMA SHOP");
            statement.execute("CREATE TABLE SHOP.ITEMS (ID INT, LABEL VARCHAR(20))");
            statement.execute("CREATE VIEW SHOP.LABELS AS SELECT LABEL FROM SHOP.ITEMS");
        } finally {
            jdbc.close();
        }

        // The count is taken before browsing, so threads left over from earlier work are not
        // attributed to the browse.
        long threadsBefore = poolThreads();
        // Keeps only entities in SHOP, since the browse also lists entities of other schemas.
        List<EntityInfo> entities = example.provider.getSchemaEntity("BROWSE", "shop", null).stream()
                .filter(e -> "SHOP".equals(e.getEntityProperties().get("SCHEMA"))).collect(Collectors.toList());
        // Sorting makes the check independent of browse order; each entry is the name plus its
        // TYPE property.
        assertEquals(List.of("ITEMS BASE TABLE", "LABELS VIEW"), entities.stream()
                .map(e -> e.getEntityName() + " " + e.getEntityProperties().get("TYPE")).sorted().collect(Collectors.toList()));

        EntityInfo items = entities.stream().filter(e -> e.getEntityName().equals("ITEMS")).findFirst().get();
        // Columns come back under the database's type names, with INT as INTEGER and VARCHAR as
        // CHARACTER VARYING. The result map is keyed by the entity that was asked for.
        assertEquals(Map.of("ID", "INTEGER", "LABEL", "CHARACTER VARYING"),
                example.provider.getSchemaEntityMetadata("BROWSE", "shop", null, items).get(items).getColumns());

        // the browse's executors end their threads once it returns
        for (int i = 0; i < 50 && poolThreads() > threadsBefore; i++) {
            // Waits at most 50 times 100 ms, which is 5 seconds, for the count to fall back.
            Thread.sleep(100);
        }
        assertEquals(threadsBefore, poolThreads());
    }

    /**
     * Threads from the default executor thread factory are named pool-N-thread-M, so this prefix
     * counts them, and only live ones are counted.
     */
    private static long poolThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("pool-")).count();
    }

    @Test
    void failsForAnUnknownDriverAndARefusedConnection() throws Exception {
        example.registerH2("GONE");
        // Unregistering right after registering leaves the definition naming a driver that no
        // longer exists.
        example.drivers.unregisterDriver("GONE");
        example.define("GONE", "gone", "gone", "");
        ResourceConnectionException unknown = assertThrows(ResourceConnectionException.class,
                () -> example.provider.createConnection("GONE", "gone", null));
        // The message doubles as the failure text, so a mismatch shows the actual message.
        assertTrue(unknown.getMessage().contains("Unable to find jdbc driver: GONE"), unknown.getMessage());

        example.registerH2("REFUSE");
        example.define("REFUSE", "refuse", "refuse", "");
        JDBCConnection jdbc = example.provider.createConnection("REFUSE", "refuse", null, JDBCConnection.class);
        // Connects straight through DriverManager to the same in-memory database and changes the
        // SA password, so the connection's stored credentials no longer work.
        try (Connection admin = DriverManager.getConnection("jdbc:h2:mem:refuse", "sa", "");
             Statement statement = admin.createStatement()) {
            statement.execute("ALTER USER SA SET PASSWORD 'changed'");
        }
        // test() must now report the refused login as a ResourceConnectionException.
        assertThrows(ResourceConnectionException.class, jdbc::test);
        jdbc.close();
    }

    @Test
    void unregisteringADriverEvictsOnlyItsDataSources() {
        // An unknown driver name throws instead of returning null.
        assertThrows(JdbcDriverRuntimeException.class, () -> example.drivers.getDriver("NEVER"));

        example.registerH2("KEEP");
        example.registerH2("DROP");
        // Each connection refers to one of the two registered drivers by name.
        JdbcDataSourceConnection keep = new JdbcDataSourceConnection("keep", Map.of("database", "keep"), List.of(), "KEEP");
        JdbcDataSourceConnection drop = new JdbcDataSourceConnection("drop", Map.of("database", "drop"), List.of(), "DROP");
        // The first create builds and caches the data source for keep.
        DataSource kept = example.dataSources.create(keep);
        example.dataSources.create(drop);

        example.drivers.unregisterDriver("DROP");
        // The KEEP entry survived, so create returns the very same cached object.
        assertSame(kept, example.dataSources.create(keep));
        // With its driver gone, the DROP data source cannot be rebuilt, so create fails with the
        // cache error wrapped.
        assertThrows(JdbcDataSourceRuntimeException.class, () -> example.dataSources.create(drop));
    }
}
