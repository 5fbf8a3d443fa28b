package com.pb.spectrum.api.metadata.connection;

/**
 * Marker for the extensions that plug-ins register for connection factories.
 */
public interface ResourceConnectionFactoryExtension {
}
