package com.pb.spectrum.platform.server.runtime.core.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionFactoryExtension;

/**
 * Looks up the factory extensions that plug-ins registered by name.
 */
public interface RuntimeExtensionFactoryProvider {

    /**
     * Returns the base extension type, so callers cast, for example to MetaDataFactoryExtension.
     */
    ResourceConnectionFactoryExtension getFactoryExtension(String name);
}
