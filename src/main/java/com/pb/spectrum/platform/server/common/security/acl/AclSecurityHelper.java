package com.pb.spectrum.platform.server.common.security.acl;

import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductSecurityPermission;

import java.util.Collection;

/**
 * Evaluates the logged-in user's roles and ACL permissions; handed in by the server.
 */
public interface AclSecurityHelper {

    boolean hasAnyRole(String... roles);

    /**
     * Takes the permission as an enum, whereas AclConfigurationProvider.hasPermission takes the
     * int mask.
     */
    boolean hasPermission(String id, String type, ProductSecurityPermission permission);

    void filterCollection(Collection<?> items, String type, ProductSecurityPermission permission, IdRetrievalStrategy idRetriever);
}
