package com.pb.spectrum.api.metadata.model.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entity's metadata: its name and its columns in order, each with its SQL type name.
 */
public class EntityItem {

    private final String name;
    /**
     * Insertion-ordered, so columns come back in the order they were added.
     */
    private final Map<String, String> columns = new LinkedHashMap<>();

    public EntityItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Map<String, String> getColumns() {
        return columns;
    }

    public void addColumn(String columnName, String typeName) {
        // Adding a column name again replaces its type but keeps its first position.
        columns.put(columnName, typeName);
    }
}
