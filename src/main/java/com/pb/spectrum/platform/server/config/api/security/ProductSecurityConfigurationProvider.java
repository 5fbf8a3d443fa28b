package com.pb.spectrum.platform.server.config.api.security;

import java.util.Set;

/**
 * Stores the roles of each user; handed in by the server's configuration store.
 */
public interface ProductSecurityConfigurationProvider {

    /**
     * Roles are plain name strings, keyed by username.
     */
    Set<String> listUserRoles(String username);

    void setUserRoles(String username, Set<String> roles);
}
