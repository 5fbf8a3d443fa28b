/*
 * Takes permissions as int bit masks such as ProductSecurityPermission.convert builds; for
 * example, VIEW and EXECUTE give 1 | 16 = 17.
 */
package com.pb.spectrum.platform.server.config.api.acl;

import com.pb.spectrum.api.security.ProductSecurityRole;

import java.util.Collection;

/**
 * Stores controlled-entity types, their access control entries and roles; handed in by the
 * server's configuration store.
 */
public interface AclConfigurationProvider {

    void registerType(String type, int mask, boolean readOnly);

    void unregisterType(String type);

    /**
     * Creates an access control entry keyed by type and id, optionally under parentId;
     * canHaveChildren states whether the entry may have children.
     */
    void createAce(String type, String id, String parentId, boolean canHaveChildren);

    void updateParent(String type, String id, String newParentId);

    void deleteAce(String type, String id);

    void addRole(ProductSecurityRole role, boolean readOnly);

    Collection<String> listRoles();

    boolean isRoleReadOnly(String role);

    boolean hasPermission(String id, String type, int mask);

    void renameAce(String type, String id, String newId);

    void copyAce(String type, String id, String newId, String newParentId);
}
