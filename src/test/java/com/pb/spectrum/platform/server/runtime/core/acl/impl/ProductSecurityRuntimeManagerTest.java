/*
 * Tests the product security manager against an in-memory account store and recording proxies that
 * stand in for its ACL and security configuration collaborators. The store keeps accounts in a
 * map, and every write fails once storeFailure is set. Each proxy logs every call as text into
 * calls and answers from answers, so each test can assert both the results and the exact calls
 * that were forwarded. JUnit builds a new instance for each test method, so these fields start
 * empty each time. The SecurityHelper singleton, however, is shared and gets its store replaced in
 * setUp.
 */
package com.pb.spectrum.platform.server.runtime.core.acl.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.security.AccountInfo;
import com.pb.spectrum.api.security.ProductAuthenticationException;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityException;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.api.security.ProductSecurityRole;
import com.pb.spectrum.api.security.ProductSecurityUser;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityHelper;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.acl.AclConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.security.ProductSecurityConfigurationProvider;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ProductSecurityRuntimeManagerTest {

    /**
     * Every proxied call in order, formatted as Type.method[args]. Tests compare this list with
     * exact expected lists.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Return values keyed by method name. A missing name yields null, or false for methods that
     * return a primitive boolean.
     */
    private final Map<String, Object> answers = new HashMap<>();
    /**
     * Accounts added through the store, keyed by name. getAccounts returns the live values view of
     * this map.
     */
    private final Map<String, UserAccount> accounts = new HashMap<>();
    /**
     * When non-null, addAccount and changePassword throw an AccountConfigurationException with
     * this text.
     */
    private String storeFailure;
    private final ProductSecurityRuntimeManager manager = new ProductSecurityRuntimeManager();

    @BeforeEach
    void setUp() {
        // An anonymous class must implement every abstract method, so these three cover all the
        // abstract methods the interface declares.
        AccountConfigurationProvider accountStore = new AccountConfigurationProvider() {
            public void addAccount(UserAccount account) throws AccountConfigurationException {
                // The check runs before the put, so a failing add leaves the map unchanged.
                failIfAsked();
                accounts.put(account.getName(), account);
            }

            public Collection<UserAccount> getAccounts() {
                return accounts.values();
            }

            // Stores nothing; only its failure path matters to these tests.
            public void changePassword(String username, String newPassword) throws AccountConfigurationException {
                failIfAsked();
            }
        };
        // The singleton's state outlives each test instance, so every test points it at this
        // test's store again.
        SecurityHelper.getInstance().setAccountConfigurationProvider(accountStore);
        manager.setSecurityHelper(SecurityHelper.getInstance());
        manager.setAccountConfigurationProvider(accountStore);
        // The three collaborators below are recording proxies, so their calls land in calls.
        manager.setAclConfigurationProvider(recorder(AclConfigurationProvider.class));
        manager.setAclSecurityHelper(recorder(AclSecurityHelper.class));
        manager.setProductSecurityConfigurationProvider(recorder(ProductSecurityConfigurationProvider.class));
    }

    private void failIfAsked() throws AccountConfigurationException {
        if (storeFailure != null) {
            throw new AccountConfigurationException(storeFailure);
        }
    }

    /** Records each call as "interface.method[args]" and answers from the answers map by method name. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Arrays.deepToString prints arguments as [a, b], and prints null when the method has
            // no arguments. For example, the entry AclSecurityHelper.hasPermission[f1, Flow,
            // MODIFY] is recorded.
            calls.add(type.getSimpleName() + "." + method.getName() + Arrays.deepToString(args));
            // A proxy handler that returns null for a primitive return type causes a
            // NullPointerException, so boolean methods default to false. Other methods get the
            // mapped value or null.
            return method.getReturnType() == boolean.class ? answers.getOrDefault(method.getName(), false) : answers.get(method.getName());
        }));
    }

    /**
     * Adding a user stores its password in encrypted form, login accepts the plain password, and a
     * wrong password and an unknown user fail with the same message.
     */
    @Test
    void logsInWithThePasswordOfAnAddedUser() throws Exception {
        manager.addUser(new ProductSecurityUser("ann", "secret", "Ann", "ann@example.org", Set.of("admin")));
        // Compares with a fresh encryption of the same text, which holds only if the encryptor
        // gives the same output every time.
        assertEquals(ColumnEncryptor.getInstance().encrypt("secret"), accounts.get("ann").getPassword());
        assertNotEquals("secret", accounts.get("ann").getPassword());
        // Only one account exists, so the first listed entry is that user.
        AccountInfo listed = manager.listUsers().iterator().next();
        assertEquals("ann ann@example.org", listed.getName() + " " + listed.getEmailAddress());

        manager.login("ann", "secret");
        // After login, the current user's name is set and both the user token and the system token
        // are present.
        assertEquals("ann", manager.getCurrentLoggedInUsername());
        assertNotNull(manager.getCurrentLoggedInToken());
        assertNotNull(manager.getSystemToken());

        // The two failing pairs are a wrong password and an unknown name. Both must give the same
        // message, including its double space.
        for (String[] credentials : new String[][] {{"ann", "wrong"}, {"bob", "secret"}}) {
            ProductAuthenticationException e = assertThrows(ProductAuthenticationException.class,
                    () -> manager.login(credentials[0], credentials[1]));
            assertEquals("Invalid username or password.  Unable to authenticate.", e.getMessage());
        }
    }

    /**
     * With storeFailure set, addUser keeps the store's exception as its cause, and
     * changePassword's exception repeats the store's message.
     */
    @Test
    void wrapsAccountStoreFailures() {
        storeFailure = "store down";
        ProductSecurityException added = assertThrows(ProductSecurityException.class,
                () -> manager.addUser(new ProductSecurityUser("cy", "pw", null, null, Set.of())));
        assertTrue(added.getCause() instanceof AccountConfigurationException);
        ProductSecurityException changed = assertThrows(ProductSecurityException.class, () -> manager.changePassword("cy", "new"));
        assertEquals("store down", changed.getMessage());
    }

    /**
     * A permission type ending in * goes to the ACL configuration provider with the permission as
     * a number. For example, MODIFY reaches the provider as 2. Other types go to the ACL helper
     * with the enum value, and the recorded calls tell the two paths apart.
     */
    @Test
    void checksWildcardTypesByMaskAndOthersThroughTheAclHelper() throws Exception {
        // Both proxies now answer true, so both checks succeed.
        answers.put("hasPermission", true);
        assertTrue(manager.hasPermission("f1", "Flow*", ProductSecurityPermission.MODIFY));
        assertTrue(manager.hasPermission("f1", "Flow", ProductSecurityPermission.MODIFY));
        assertEquals(List.of("AclConfigurationProvider.hasPermission[f1, Flow*, 2]",
                "AclSecurityHelper.hasPermission[f1, Flow, MODIFY]"), calls);

        // Logs a user in so the denial message has a current user to name.
        manager.addUser(new ProductSecurityUser("dee", "pw", null, null, Set.of()));
        manager.login("dee", "pw");
        // With the answer switched to false, the helper denies, and checkPermission must throw.
        answers.put("hasPermission", false);
        ProductSecurityAccessDeniedException denied = assertThrows(ProductSecurityAccessDeniedException.class,
                () -> manager.checkPermission("f1", "Flow", ProductSecurityPermission.DELETE));
        // The message doubles as the failure text, so a failing check shows what was actually
        // produced.
        assertTrue(denied.getMessage().contains("dee"), denied.getMessage());
    }

    /**
     * No listUserRoles answer is set yet, so the recording provider would return null, and a
     * ProductSecurityException is expected. Once an empty set is the answer, the call returns it.
     */
    @Test
    void listsUserRolesAndRejectsAnUnknownUser() throws Exception {
        assertThrows(ProductSecurityException.class, () -> manager.listUserRoles("nobody"));
        answers.put("listUserRoles", Set.of());
        assertEquals(Set.of(), manager.listUserRoles("ann"));
        manager.setUserRoles("ann", Set.of("admin"));
        // Only the last recorded call is checked, so it must be the forwarded setUserRoles.
        assertEquals("ProductSecurityConfigurationProvider.setUserRoles[ann, [admin]]", calls.get(calls.size() - 1));
    }

    /**
     * Each ACL method reaches AclConfigurationProvider exactly once and in order, with omitted
     * arguments filled in. A missing parent becomes null and a missing read-only flag becomes
     * false. addRole without a flag passes true, and VIEW with EXECUTE arrive as the single value
     * 17.
     */
    @Test
    void reachesTheAclProviderWithTheFilesDefaults() {
        ProductSecurityRole role = new ProductSecurityRole("admin");
        manager.registerControlledEntityType("Flow", ProductSecurityPermission.VIEW, ProductSecurityPermission.EXECUTE);
        manager.createControlledEntity("Flow", "a");
        manager.createControlledEntity("Flow", "b", "a");
        manager.createControlledEntity("Flow", "c", true);
        manager.updateParent("Flow", "b", "c");
        manager.renameControlledEntity("Flow", "b", "b2");
        manager.copyControlledEntity("Flow", "b2", "b3", "a");
        manager.deleteControlledEntity("Flow", "b3");
        manager.addRole(role);
        manager.addRole(role, false);
        // The proxy answers true, so the manager must return the provider's answer as it is.
        answers.put("isRoleReadOnly", true);
        assertTrue(manager.isRoleReadOnly("admin"));
        // The role appears through its toString, since the proxy prints its arguments with
        // deepToString.
        assertEquals(List.of("AclConfigurationProvider.registerType[Flow, 17, false]",
                "AclConfigurationProvider.createAce[Flow, a, null, false]",
                "AclConfigurationProvider.createAce[Flow, b, a, false]",
                "AclConfigurationProvider.createAce[Flow, c, null, true]",
                "AclConfigurationProvider.updateParent[Flow, b, c]",
                "AclConfigurationProvider.renameAce[Flow, b, b2]",
                "AclConfigurationProvider.copyAce[Flow, b2, b3, a]",
                "AclConfigurationProvider.deleteAce[Flow, b3]",
                "AclConfigurationProvider.addRole[" + role + ", true]",
                "AclConfigurationProvider.addRole[" + role + ", false]",
                "AclConfigurationProvider.isRoleReadOnly[admin]"), calls);
    }
}
