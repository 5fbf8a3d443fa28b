package com.pb.spectrum.api.metadata.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * An entity found by schema browsing: its name and properties such as its schema and type.
 */
public class EntityInfo implements Serializable {

    private final String entityName;
    /**
     * Values are typed Serializable so that the entity serializes together with them.
     */
    private final Map<String, Serializable> entityProperties = new HashMap<>();

    public EntityInfo(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    public Map<String, Serializable> getEntityProperties() {
        // The live map: changes made through it change this entity.
        return entityProperties;
    }

    public void addEntityProperty(String name, Serializable value) {
        // A second value under the same property name replaces the first.
        entityProperties.put(name, value);
    }
}
