/*
 * A registration must be registered before getResourceConnectionRegistration can return it for its
 * type; the lookup key is a ResourceConnectionType, which defines no equals of its own.
 */
package com.pb.spectrum.platform.server.runtime.core.connection;

import com.pb.spectrum.api.metadata.connection.ResourceConnectionType;
import com.pb.spectrum.platform.server.runtime.api.resource.ResourceConnectionRegistration;

/**
 * Holds the connection factory registered for each connection type.
 */
public interface ResourceConnectionRuntimeManager {

    void registerResourceConnection(ResourceConnectionRegistration registration);

    ResourceConnectionRegistration getResourceConnectionRegistration(ResourceConnectionType type);
}
