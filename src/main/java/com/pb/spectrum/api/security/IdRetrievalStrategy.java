package com.pb.spectrum.api.security;

/**
 * Gives the controlled-entity id of an item, for filtering collections by permission.
 */
public interface IdRetrievalStrategy {

    /**
     * Items arrive as Object, so implementations cast to the element type of the collection being
     * filtered.
     */
    String getId(Object item);
}
