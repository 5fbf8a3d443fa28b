/*
 * Implements the product security API by handing each call to an injected collaborator. ACL
 * entries, roles and permission checks go to the ACL configuration provider or the ACL helper.
 * User accounts go to the account provider, and per-user role sets go to the product security
 * provider. Each collaborator is supplied through a setter and must be set before the methods that
 * use it are called, since none of the methods check for null. Most checked provider exceptions
 * are rethrown as ProductSecurityException, and login failures become
 * ProductAuthenticationException with a fixed message.
 */
package com.pb.spectrum.platform.server.runtime.core.acl.impl;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.g1.dcg.server.security.AuthenticationException;
import com.g1.dcg.server.security.SecurityHelper;
import com.g1.dcg.server.security.UserAccount;
import com.pb.spectrum.api.security.AccountInfo;
import com.pb.spectrum.api.security.IdRetrievalStrategy;
import com.pb.spectrum.api.security.ProductAuthenticationException;
import com.pb.spectrum.api.security.ProductSecurityAccessDeniedException;
import com.pb.spectrum.api.security.ProductSecurityException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.api.security.ProductSecurityPermission;
import com.pb.spectrum.api.security.ProductSecurityRole;
import com.pb.spectrum.api.security.ProductSecurityUser;
import com.pb.spectrum.platform.server.common.security.acl.AclSecurityHelper;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationException;
import com.pb.spectrum.platform.server.config.api.account.AccountConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.acl.AclConfigurationProvider;
import com.pb.spectrum.platform.server.config.api.security.ProductSecurityConfigurationProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.springframework.transaction.annotation.Transactional;

public class ProductSecurityRuntimeManager implements ProductSecurityManager {

    /**
     * All five collaborators are filled only by the setters below; a method that reaches one still
     * unset throws NullPointerException.
     */
    private AclConfigurationProvider aclConfigurationProvider;
    private AclSecurityHelper aclSecurityHelper;
    private SecurityHelper securityHelper;
    private AccountConfigurationProvider accountConfigurationProvider;
    private ProductSecurityConfigurationProvider productSecurityConfigurationProvider;

    public void setAclConfigurationProvider(AclConfigurationProvider provider)
    {
    	aclConfigurationProvider = provider;
    }

    public void setAclSecurityHelper(AclSecurityHelper helper)
    {
    	aclSecurityHelper = helper;
    }

    public void setSecurityHelper(SecurityHelper helper)
    {
    	securityHelper = helper;
    }
    
	public void setAccountConfigurationProvider(AccountConfigurationProvider provider) {
		this.accountConfigurationProvider = provider;
	}
    
    public void setProductSecurityConfigurationProvider(
    		ProductSecurityConfigurationProvider productSecurityConfigurationProvider) {
    	this.productSecurityConfigurationProvider = productSecurityConfigurationProvider;
    }
    
    
    @Override
    public void registerControlledEntityType(String type, ProductSecurityPermission... allowablePermissions)
    {
    	// The varargs permissions are converted to the provider's form with
    	// ProductSecurityPermission.convert before the type is registered.
    	aclConfigurationProvider.registerType(type, ProductSecurityPermission.convert(allowablePermissions), false);
    }

    @Override
    public void unregisterControlledEntityType(String type) throws ProductSecurityException
    {
    	// Any exception from the provider, checked or not, is rethrown with the type name in the
    	// message and the original as its cause.
    	try {
    		aclConfigurationProvider.unregisterType(type);
    	}
    	catch(Exception e) {
    		throw new ProductSecurityException("Unable to unregister type=" + type, e);
    	}
    }

    @Override
    public void createControlledEntity(String type, String id)
    {
    	// The three shorter overloads all funnel into the four-argument form, defaulting parentId
    	// to null and canHaveChildren to false, so createControlledEntity(type, id) behaves as
    	// createControlledEntity(type, id, null, false).
    	createControlledEntity(type, id, null);
    }

    @Override
    public void createControlledEntity(String type, String id, String parentId)
    {
    	createControlledEntity(type, id, parentId, false);
    }

    @Override
    public void createControlledEntity(String type, String id, boolean canHaveChildren)
    {
    	createControlledEntity(type, id, null, canHaveChildren);
    }

    @Override
    public void createControlledEntity(String type, String id, String parentId, boolean canHaveChildren)
    {
        aclConfigurationProvider.createAce(type, id, parentId, canHaveChildren);
    }

    @Override
    public void updateParent(String type, String id, String newParentId)
    {
        aclConfigurationProvider.updateParent(type, id, newParentId);
    }

    public void deleteControlledEntity(String type, String id)
    {
        aclConfigurationProvider.deleteAce(type, id);
    }

    @Override
    public void addRole(ProductSecurityRole role)
    {
    	// A role added without a flag is read-only by default; call addRole(role, false) for an
    	// editable role.
    	addRole( role, true );
    }

    @Override
    public void addRole(ProductSecurityRole role, boolean readOnly)
    {
        aclConfigurationProvider.addRole(role, readOnly);
    }

    @Override
    public void addUser(ProductSecurityUser user) throws ProductSecurityException
    {
        try {

        	// The password is encrypted with the ColumnEncryptor singleton before it goes into the
        	// account, so the provider receives only the encrypted form.
        	UserAccount account = new UserAccount(
        										user.getName(),
        										ColumnEncryptor.getInstance().encrypt( user.getPassword() ),
        										user.getDescription(),
        										user.getEmailAddress(),
        										true,
        										user.getRoles()
        										);

            accountConfigurationProvider.addAccount(account);

        }
        catch(AccountConfigurationException ace) {
        	// The account failure becomes the cause of the product exception, so its stack trace
        	// is kept.
        	throw new ProductSecurityException(ace);
        }
    }

    @Override
    public Collection<String> listRoles()
    {
        return aclConfigurationProvider.listRoles();
    }

    @Override
    public boolean isRoleReadOnly(String role)
    {
        return aclConfigurationProvider.isRoleReadOnly(role);
    }

    @Override
    public boolean hasAnyRole(String... roles)
    {
        return aclSecurityHelper.hasAnyRole(roles);
    }

    @Override
    public Set<String> listUserRoles(String username) throws ProductSecurityException {
		Set<String> roles = productSecurityConfigurationProvider.listUserRoles(username);
		// A null result from the provider is reported as an error, while an empty set is returned
		// as is.
		if(roles == null)
			throw new ProductSecurityException("No roles found for " + username);
		
		return roles;
	}

    /**
     * The role update runs inside a Spring transaction when this method is invoked through a
     * Spring proxy.
     */
    @Transactional
	@Override
	public void setUserRoles(String username, Set<String> roles) throws ProductSecurityException {
		productSecurityConfigurationProvider.setUserRoles(username, roles);
	}

    @Override
    public boolean hasPermission(String id, String type, ProductSecurityPermission permission)
    {
    	// A type name containing an asterisk is checked directly against the configuration
    	// provider using the permission's bit mask. For example, "flow*" goes to the provider
    	// while "flow" goes through the ACL helper.
    	if( type.contains("*") )
    	{
            return aclConfigurationProvider.hasPermission(id, type, permission.getMask());
    	}
    	else
    	{
    		return aclSecurityHelper.hasPermission(id, type, permission);
    	}
    }

    @Override
    public void filterCollection(Collection<?> items, String type, ProductSecurityPermission permission, IdRetrievalStrategy idRetriever)
    {
        aclSecurityHelper.filterCollection(items, type, permission, idRetriever);
    }
    
    @Override
    public void checkPermission(String id, String type, ProductSecurityPermission permission) throws ProductSecurityAccessDeniedException
    {
    	// This goes through this class's hasPermission, so the same asterisk routing applies. The
    	// denial names the user taken from the static SecurityHelper singleton, not from the
    	// injected helper.
    	if( !hasPermission(id, type, permission) )
    	{
    		throw new ProductSecurityAccessDeniedException( SecurityHelper.getInstance().getLoggedInUsername(),
    														id,
    														type,
    														permission );
    	}
    }
    
    @Override
    public String getCurrentLoggedInUsername()
    {
    	return SecurityHelper.getInstance().getLoggedInUsername();
    }
    
    @Override
    public String getCurrentLoggedInToken()
    {
		return SecurityHelper.getInstance().getLoggedInToken();
    }

    @Override
	public Collection<AccountInfo> listUsers() {
        try
        {            
            List<AccountInfo> users = new ArrayList<>();
            
            // Only the name and email address are copied into each AccountInfo; no other account
            // field reaches the caller.
            for( UserAccount acct : accountConfigurationProvider.getAccounts() )
            {
            	users.add( new AccountInfo(acct.getName(), acct.getEmailAddress()) );
            }
            
            return users;
        }
        catch( AccountConfigurationException ace )
        {
        	// The checked account exception is wrapped in an unchecked one because listUsers
        	// declares no throws clause.
        	throw new RuntimeException(ace);
        }
   }

    @Override
    public void renameControlledEntity(String type, String id, String newId)
    {
    	aclConfigurationProvider.renameAce(type, id, newId);
    }

    @Override
    public void copyControlledEntity(String type, String id, String newId, String newParentId) {
    	aclConfigurationProvider.copyAce(type, id, newId, newParentId);
    }

    @Override
    public void login(String username, String password) throws ProductAuthenticationException {
    	try
    	{
    		securityHelper.login(username, password, false);
    	}
    	catch( AuthenticationException ae )
    	{
    		// The AuthenticationException is replaced by a fixed message and is not attached as a
    		// cause.
    		throw new ProductAuthenticationException("Invalid username or password.  Unable to authenticate.");
    	}
	}

    @Override
	public void changePassword(final String username, final String newPassword) throws ProductSecurityException {

        try
        {
            accountConfigurationProvider.changePassword(username, newPassword);
        }
        catch( AccountConfigurationException ace )
        {
            // Only the provider's message is carried over; the original exception is not chained
            // as a cause.
            throw new ProductSecurityException( ace.getMessage() );
        }

	}
    
    @Override
    public String getSystemToken()
    {
    	// Unlike getCurrentLoggedInToken, this reads from the injected helper rather than from
    	// SecurityHelper.getInstance().
    	return securityHelper.getSystemToken();
    }
    
}
