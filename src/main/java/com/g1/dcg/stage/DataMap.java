/*
 * One record held as a HashMap from field name to value.
 */
package com.g1.dcg.stage;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One record: values by field name.
 */
public class DataMap implements Serializable {

    /**
     * HashMap accepts null values, so get returns null both for a missing field and for a field
     * stored as null.
     */
    private final Map<String, Object> values = new HashMap<>();

    public Object get(String name) {
        return values.get(name);
    }

    public void put(String name, Object value) {
        values.put(name, value);
    }
}
