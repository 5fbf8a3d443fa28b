package com.pb.spectrum.platform.server.config.api.account;

import com.g1.dcg.server.security.UserAccount;

import java.util.Collection;

/**
 * Stores user accounts; handed in by the server's configuration store.
 */
public interface AccountConfigurationProvider {

    void addAccount(UserAccount account) throws AccountConfigurationException;

    /**
     * SecurityHelper.login walks this whole collection on every login attempt.
     */
    Collection<UserAccount> getAccounts() throws AccountConfigurationException;

    /**
     * Keyed by username, matching UserAccount.getName.
     */
    void changePassword(String username, String newPassword) throws AccountConfigurationException;
}
