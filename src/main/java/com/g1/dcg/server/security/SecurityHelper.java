package com.g1.dcg.server.security;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationProvider;

import java.util.UUID;

/**
 * Authenticates against the accounts of the account store and remembers, per thread, who logged
 * in and the token issued to them.
 */
public class SecurityHelper {

    private static final SecurityHelper INSTANCE = new SecurityHelper();

    /**
     * Fixed for the life of this instance and the same on every thread, unlike the per-login
     * tokens.
     */
    private final String systemToken = UUID.randomUUID().toString();
    /**
     * Per thread: a login is visible only to the thread that made it. Both values stay null on
     * threads that never logged in.
     */
    private final ThreadLocal<String> loggedInUsername = new ThreadLocal<>();
    private final ThreadLocal<String> loggedInToken = new ThreadLocal<>();
    private AccountConfigurationProvider accountConfigurationProvider;

    public static SecurityHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Must be set before login; until then login throws NullPointerException.
     */
    public void setAccountConfigurationProvider(AccountConfigurationProvider provider) {
        this.accountConfigurationProvider = provider;
    }

    /**
     * Compares the encryption of the given password with the stored one; the boolean is passed
     * through by callers and not read here.
     */
    public void login(String username, String password, boolean ignored) throws AuthenticationException {
        try {
            // Stored passwords are compared in encrypted form. This works only because the
            // encryption gives the same text for the same input.
            String encrypted = ColumnEncryptor.getInstance().encrypt(password);
            for (UserAccount account : accountConfigurationProvider.getAccounts()) {
                // Names must match exactly, case included. The first account whose name and
                // password both match wins.
                if (account.getName().equals(username) && account.getPassword().equals(encrypted)) {
                    loggedInUsername.set(username);
                    // A fresh token for each successful login, replacing this thread's previous
                    // one.
                    loggedInToken.set(UUID.randomUUID().toString());
                    return;
                }
            }
        } catch (AccountConfigurationException e) {
            // Only the message is carried over; the store's exception is not kept as the cause.
            throw new AuthenticationException(e.getMessage());
        }
        // A failed login leaves this thread's earlier username and token in place.
        throw new AuthenticationException("Authentication failed for " + username);
    }

    public String getLoggedInUsername() {
        return loggedInUsername.get();
    }

    public String getLoggedInToken() {
        return loggedInToken.get();
    }

    public String getSystemToken() {
        return systemToken;
    }
}
