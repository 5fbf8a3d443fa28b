/*
 * Tests the resource connection provider built by JdbcConnectionExample. A recording factory
 * registered for type REC logs each create and reset call with the name and options it receives,
 * and three definitions give the provider entries to look up. The tests check that stored options
 * are used unless the caller passes its own, and that unknown names fail with a fixed message.
 * They also check that lookups by id, type and name answer from the definitions, and that a typed
 * JDBC proxy forwards calls and passes the connection's own exceptions through.
 */
package com.pb.spectrum.platform.server.runtime.core.connection.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.pb.spectrum.api.metadata.connection.ResourceConnection;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionException;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionFactory;
import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.api.metadata.connection.config.ResourceConnectionInfo;
import com.pb.spectrum.api.metadata.connection.metadataconnection.JDBCConnection;
import com.pb.spectrum.platform.server.runtime.api.resource.ResourceConnectionRegistration;
import com.pb.spectrum.platform.server.runtime.example.JdbcConnectionExample;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.resource.ResourceException;

import org.junit.jupiter.api.Test;

class ResourceConnectionFactoryProviderImplTest {

    private final JdbcConnectionExample example = new JdbcConnectionExample();
    /**
     * The provider and the managers come from one example, so registrations and definitions made
     * through that example are what this provider sees.
     */
    private final ResourceConnectionFactoryProviderImpl provider = example.provider;
    /**
     * Each entry is [action, name, options] for one factory call.
     */
    private final List<List<Object>> factoryCalls = new ArrayList<>();
    /**
     * The options the rec definition is expected to store: the database and password given to
     * define, plus the user sa.
     */
    private final Map<String, Serializable> stored = Map.of("database", "recdb", "user", "sa", "password", "pw");

    ResourceConnectionFactoryProviderImplTest() {
        // The factory returns no connection, because only the calls are checked.
        example.connections.registerResourceConnection(new ResourceConnectionRegistration(new ResourceConnectionType("REC"),
                new ResourceConnectionFactory() {
                    public ResourceConnection createConnection(String name, Map<String, Serializable> options) {
                        factoryCalls.add(Arrays.asList("create", name, options));
                        return null;
                    }

                    public void resetConnection(String name, Map<String, Serializable> options) {
                        factoryCalls.add(Arrays.asList("reset", name, options));
                    }
                }));
        // The name rec appears under two types, and REC holds two names, so lookups by type and by
        // name each return more than one result.
        example.define("REC", "rec", "recdb", "pw");
        example.define("REC", "other", "otherdb", "");
        example.define("OTHER", "rec", "x", "");
    }

    @Test
    void createsAndResetsWithStoredOptionsUnlessTheCallerGivesSome() throws Exception {
        Map<String, Serializable> given = Map.of("database", "given");
        // Null options mean the stored options are used, while a given map is passed on unchanged.
        // Reset follows the same rule.
        provider.createConnection("REC", "rec", null);
        provider.createConnection("REC", "rec", given);
        provider.resetConnection("REC", "rec", null);
        assertEquals(List.of(List.of("create", "rec", stored), List.of("create", "rec", given), List.of("reset", "rec", stored)),
                factoryCalls);
    }

    @Test
    void rejectsAnUnknownNameOrNoNameWithoutOptions() {
        // The message includes the name as given, which prints as null when no name is passed.
        assertEquals("No connection found with name nope",
                assertThrows(ResourceConnectionException.class, () -> provider.createConnection("REC", "nope", null)).getMessage());
        assertEquals("No connection found with name null",
                assertThrows(ResourceConnectionException.class, () -> provider.createConnection("REC", null, null)).getMessage());
        assertEquals("No connection found with name nope",
                assertThrows(ResourceConnectionException.class, () -> provider.resetConnection("REC", "nope", null)).getMessage());
    }

    @Test
    void answersLookupsFromTheDefinitions() throws Exception {
        // Relies on the rec definition having the id rec-id.
        ResourceConnectionInfo info = provider.getConnectionById("rec-id");
        assertEquals(List.of("rec", "REC", stored), List.of(info.getName(), info.getType().getName(), info.getOptions()));
        assertEquals("No connection found with id nope",
                assertThrows(ResourceConnectionException.class, () -> provider.getConnectionById("nope")).getMessage());

        // The list compare also checks order: names come back in the order they were defined.
        assertEquals(List.of("rec", "other"), provider.listConnectionNames("REC"));
        assertEquals(List.of("REC", "OTHER"), provider.getConnectionTypes("rec").stream().map(ResourceConnectionType::getName).toList());
        assertEquals("OTHER", provider.getConnectionType("OTHER").getName());
        // An unknown type gives null rather than an exception.
        assertNull(provider.getConnectionType("NONE"));
    }

    @Test
    void typedProxyForwardsCallsAndRethrowsTheConnectionsOwnException() throws Exception {
        // A JDBC-backed type, so the typed overload below returns a working JDBCConnection.
        example.registerH2("PROXY");
        example.define("PROXY", "proxy", "proxy", "");
        // Passing an interface returns a proxy of that interface over the created connection.
        JDBCConnection jdbc = provider.createConnection("PROXY", "proxy", null, JDBCConnection.class);
        try {
            assertEquals("\"", jdbc.getQuoteIdentifier());
            // A ResourceException thrown by the connection comes out of the proxy as the same
            // type, with its message kept.
            assertEquals("This operation not supported", assertThrows(ResourceException.class, jdbc::createInteraction).getMessage());
        } finally {
            // Closing in finally releases the connection even when an assertion fails.
            jdbc.close();
        }
    }
}
