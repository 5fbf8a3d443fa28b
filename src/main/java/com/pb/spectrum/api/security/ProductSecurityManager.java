/*
 * A controlled-entity type is registered with the permissions it allows. Entities of that type are
 * then created by type and id, optionally under a parent and optionally able to have children, and
 * later reparented, renamed or copied. Checks take ProductSecurityPermission values: hasPermission
 * returns a boolean, checkPermission throws ProductSecurityAccessDeniedException, and
 * filterCollection applies a permission to a whole collection. Roles, users, login, password
 * changes and the current user's name and token are handled through the same interface.
 */
package com.pb.spectrum.api.security;

import java.util.Collection;
import java.util.Set;

/**
 * Product security API: controlled entities, roles, accounts, permission checks and login.
 */
public interface ProductSecurityManager {

    void registerControlledEntityType(String type, ProductSecurityPermission... allowablePermissions);

    void unregisterControlledEntityType(String type) throws ProductSecurityException;

    void createControlledEntity(String type, String id);

    void createControlledEntity(String type, String id, String parentId);

    void createControlledEntity(String type, String id, boolean canHaveChildren);

    /**
     * The fullest overload; the shorter ones leave out parentId, canHaveChildren, or both.
     */
    void createControlledEntity(String type, String id, String parentId, boolean canHaveChildren);

    void updateParent(String type, String id, String newParentId);

    void addRole(ProductSecurityRole role);

    void addRole(ProductSecurityRole role, boolean readOnly);

    void addUser(ProductSecurityUser user) throws ProductSecurityException;

    Collection<String> listRoles();

    boolean isRoleReadOnly(String role);

    boolean hasAnyRole(String... roles);

    Set<String> listUserRoles(String username) throws ProductSecurityException;

    void setUserRoles(String username, Set<String> roles) throws ProductSecurityException;

    boolean hasPermission(String id, String type, ProductSecurityPermission permission);

    /**
     * idRetriever gives the controlled-entity id for each item, so that any item type can be
     * checked against entities of the given type.
     */
    void filterCollection(Collection<?> items, String type, ProductSecurityPermission permission, IdRetrievalStrategy idRetriever);

    void checkPermission(String id, String type, ProductSecurityPermission permission) throws ProductSecurityAccessDeniedException;

    String getCurrentLoggedInUsername();

    String getCurrentLoggedInToken();

    Collection<AccountInfo> listUsers();

    void renameControlledEntity(String type, String id, String newId);

    void copyControlledEntity(String type, String id, String newId, String newParentId);

    void login(String username, String password) throws ProductAuthenticationException;

    void changePassword(String username, String newPassword) throws ProductSecurityException;

    String getSystemToken();
}
