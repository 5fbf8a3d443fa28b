package com.pb.spectrum.platform.server.runtime.core.datasource.jdbc.impl;

import java.util.Arrays;

/**
 * Splits a data-source item path such as "/SALES/TABLE/ORDERS" into its schema, folder (the
 * table type) and entity. The flags say whether the path holds a schema and a folder segment; a
 * path without a schema segment takes the default schema. Parts the path does not reach are null.
 */
public class JdbcDataSourceItemUrlParser {

    private String schema;
    private String folder;
    private String entity;

    public JdbcDataSourceItemUrlParser(String url, boolean withSchema, boolean withFolder, String defaultSchema) {
        // Empty segments are dropped, so leading, trailing or doubled slashes don't count:
        // "/SALES//TABLE/" gives SALES and TABLE.
        String[] segments = Arrays.stream(url.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
        int i = 0;
        // Without a schema segment, the first segment goes to the folder or entity, and the schema
        // is the default, which may be null.
        schema = withSchema ? (i < segments.length ? segments[i++] : null) : defaultSchema;
        if (withFolder && i < segments.length) {
            folder = segments[i++];
        }
        // Segments past the entity are ignored.
        if (i < segments.length) {
            entity = segments[i];
        }
    }

    public String getSchema() {
        return schema;
    }

    public String getFolder() {
        return folder;
    }

    public String getEntity() {
        return entity;
    }
}
