package com.pb.spectrum.platform.server.runtime.api.datasource.jdbc;

import java.util.Objects;

/**
 * One node of a data source's tree: its path name, such as "/SALES/TABLE/ORDERS", and its label.
 * Items are equal by name.
 */
public class DataSourceItem {

    private final String name;
    private final String label;

    public DataSourceItem(String name, String label) {
        this.name = name;
        this.label = label;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object o) {
        // The label takes no part in equality, so items with the same name but different labels
        // collapse in sets and maps.
        return o instanceof DataSourceItem && Objects.equals(name, ((DataSourceItem) o).name);
    }

    @Override
    public int hashCode() {
        // Must stay on the same field as equals, or hash-based collections will misplace items.
        return Objects.hashCode(name);
    }
}
